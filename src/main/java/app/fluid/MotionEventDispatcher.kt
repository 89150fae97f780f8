/*
 * Turns Android touch events into MotionEventWrapper records queued for later reading, with no
 * allocation per event. A fixed pool of 1024 wrappers is made once. enqueueEvent moves one wrapper
 * from freeEvents to pendingEvents. dispatchMotionEvent calls it once per pointer, or only for the
 * pointer that changed, depending on the action. Both queues are ArrayBlockingQueues, which lock
 * internally, so producer and consumer may run on different threads.
 */
package app.fluid

import android.view.MotionEvent
import com.magicfluids.MotionEventWrapper
import java.util.concurrent.ArrayBlockingQueue

internal object MotionEventDispatcher {
    /**
     * Both queues hold at most this many, so every wrapper fits in either queue at once.
     */
    private const val MAX_MOTION_EVENTS: Int = 1024

    var freeEvents =
        ArrayBlockingQueue<MotionEventWrapper>(MAX_MOTION_EVENTS)
    var pendingEvents =
        ArrayBlockingQueue<MotionEventWrapper>(MAX_MOTION_EVENTS)

    /**
     * Fills the free pool up front; no other code here creates wrappers, they are only reused.
     */
    init {
        for (i in 0..<MAX_MOTION_EVENTS) {
            freeEvents.add(MotionEventWrapper())
        }
    }

    /**
     * Takes a wrapper from the free pool, fills it and queues it as pending. Returns false
     * if no wrapper is free or the pending queue is full.
     */
    fun enqueueEvent(x: Float, y: Float, type: Int, id: Int): Boolean {
        // poll does not block; it yields null when all 1024 wrappers are out of the free pool.
        val wrapper: MotionEventWrapper? = freeEvents.poll()
        if (wrapper == null) {
            return false
        }

        wrapper.Type = type
        wrapper.PosX = x
        wrapper.PosY = y
        wrapper.ID = id

        // Hands the wrapper back so a full pending queue does not drain it from the pool.
        if (!pendingEvents.offer(wrapper)) {
            freeEvents.offer(wrapper)
            return false
        }
        return true
    }

    fun dispatchMotionEvent(event: MotionEvent?) {
        // event!! throws NullPointerException on null. Actions not listed, such as hover, queue
        // nothing.
        when (event!!.actionMasked) {
            // A first touch reports every pointer in the event.
            MotionEvent.ACTION_DOWN -> for (i in 0..<event.pointerCount) {
                val ok: Boolean = enqueueEvent(
                    event.getX(i),
                    event.getY(i),
                    MotionEvent.ACTION_DOWN,
                    event.getPointerId(i)
                )
                // Stops at the first failure, so later pointers of this event are lost while
                // earlier ones stay queued.
                if (!ok) break
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the pointer that went down or up is queued, found through the action index.
                val index = event.getActionIndex()
                val ptDownOk: Boolean = enqueueEvent(
                    event.getX(index), event.getY(index),
                    MotionEvent.ACTION_POINTER_DOWN, event.getPointerId(index)
                )
                if (!ptDownOk) return
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val index = event.getActionIndex()
                val ptUpOk: Boolean = enqueueEvent(
                    event.getX(index), event.getY(index),
                    MotionEvent.ACTION_POINTER_UP, event.getPointerId(index)
                )
                if (!ptUpOk) return
            }

            MotionEvent.ACTION_MOVE -> for (i in 0..<event.pointerCount) {
                val ok: Boolean = enqueueEvent(
                    event.getX(i),
                    event.getY(i),
                    MotionEvent.ACTION_MOVE,
                    event.getPointerId(i)
                )
                if (!ok) break
            }

            // A cancel is queued as ACTION_UP, so readers see each pointer released.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> for (i in 0..<event.pointerCount) {
                val ok: Boolean = enqueueEvent(
                    event.getX(i),
                    event.getY(i),
                    MotionEvent.ACTION_UP,
                    event.getPointerId(i)
                )
                if (!ok) break
            }
        }
    }
}
