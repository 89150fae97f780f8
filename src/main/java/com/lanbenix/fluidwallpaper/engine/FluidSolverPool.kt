/*
 * Splits an index range into 64-element chunks that the calling thread and up to three daemon
 * workers claim from a shared atomic counter. runParallel publishes the task and a new generation
 * number, wakes the workers and works alongside them. It then waits until each worker has
 * decremented the pending count. A lock on the object keeps one range in flight at a time.
 */
package com.lanbenix.fluidwallpaper.engine

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.LockSupport

object FluidSolverPool {
    private const val CHUNK_SIZE = 64
    private const val MAX_THREADS = 4
    private const val PARK_NANOS = 300_000L
    private const val MIN_PARALLEL_SIZE = 128
    private const val SPIN_NANOS = 200_000L
    /**
     * Between 1 and 4. The caller counts as one, so createWorkers starts one fewer thread than
     * this.
     */
    private val WORKER_COUNT = Runtime.getRuntime().availableProcessors().coerceIn(1, MAX_THREADS)
    private val generation = AtomicInteger()
    private val nextChunk = AtomicInteger()
    private val pendingWorkers = AtomicInteger()
    /**
     * Lazy, so no threads exist until the first call large enough to run in parallel.
     */
    private val workers: List<Thread> by lazy { createWorkers() }

    @Volatile
    private var callerThread: Thread? = null
    private var currentSize = 0
    private var currentTask: RangeTask? = null

    fun interface RangeTask {
        fun run(start: Int, end: Int)
    }

    fun runParallel(size: Int, task: RangeTask) {
        if (WORKER_COUNT == 1 || size < MIN_PARALLEL_SIZE) {
            task.run(0, size)
            return
        }
        synchronized(this) {
            currentTask = task
            currentSize = size
            nextChunk.set(0)
            pendingWorkers.set(workers.size)
            callerThread = Thread.currentThread()
            // Bumped after task, size, counter and pending count are set, because workers treat a
            // changed generation as the signal to read those fields.
            generation.incrementAndGet()
            
            workers.forEach { LockSupport.unpark(it) }
            
            consumeChunks(task, size)
            
            val start = System.nanoTime()
            // Busy-waits for up to 200 microseconds, then parks. The last worker to finish unparks
            // callerThread.
            while (pendingWorkers.get() > 0) {
                if (System.nanoTime() - start > SPIN_NANOS) {
                    LockSupport.park(this)
                }
            }
            currentTask = null
        }
    }

    private fun consumeChunks(task: RangeTask, size: Int) {
        while (true) {
            // With size 200, successive claims give 0–64, 64–128, 128–192 and 192–200. The next
            // claim starts at 256 and returns.
            val start = nextChunk.getAndIncrement() * CHUNK_SIZE
            if (start >= size) return
            task.run(start, minOf(start + CHUNK_SIZE, size))
        }
    }

    private fun createWorkers(): List<Thread> {
        val list = mutableListOf<Thread>()
        for (i in 1 until WORKER_COUNT) {
            val thread = Thread({
                var lastGeneration = 0
                var lastWork = 0L
                while (true) {
                    val current = generation.get()
                    if (current != lastGeneration) {
                        currentTask?.let { consumeChunks(it, currentSize) }
                        if (pendingWorkers.decrementAndGet() == 0) {
                            LockSupport.unpark(callerThread)
                        }
                        lastWork = System.nanoTime()
                        lastGeneration = current
                    } else if (System.nanoTime() - lastWork > PARK_NANOS) {
                        LockSupport.park(this)
                    }
                }
            }, "fluid-solver-$i")
            thread.isDaemon = true
            thread.start()
            list.add(thread)
        }
        return list
    }
}
