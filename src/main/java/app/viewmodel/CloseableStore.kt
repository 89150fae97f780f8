package app.viewmodel

import app.util.SynchronizedBlock
import kotlinx.coroutines.CoroutineScope

/**
 * Holds closeables, some of them under a key, and closes them when the store is cleared.
 */
class CloseableStore() {
    private val keyedCloseables = LinkedHashMap<String, AutoCloseable>()
    /**
     * A set, so adding the same closeable twice keeps and closes it once.
     */
    private val closeables = LinkedHashSet<AutoCloseable>()

    /**
     * Set once the store was cleared. Closeables added after that are closed right away
     * instead of being kept.
     */
    @Volatile
    private var isCleared = false
    private val lock = SynchronizedBlock()

    constructor(viewModelScope: CoroutineScope): this() {
        this.addKeyedCloseable(JOB_KEY, viewModelScope.asCloseable())
    }

    constructor(vararg closeables: AutoCloseable): this() {
        this.closeables.addAll(closeables)
    }

    constructor(viewModelScope: CoroutineScope, vararg closeables: AutoCloseable): this() {
        this.addKeyedCloseable(JOB_KEY, viewModelScope.asCloseable())
        this.closeables.addAll(closeables)
    }

    fun addCloseable(closeable: AutoCloseable) {
        // just in case we need to add a closeable to an already cleared store
        if (isCleared) {
            closeOrThrow(closeable)
            return
        }
        // A store cleared meanwhile closes the closeable instead of keeping it.
        val toClose = runSynchronized(lock) {
            if (isCleared) closeable else null.also { closeables.add(closeable) }
        }
        closeOrThrow(toClose)
    }

    fun addKeyedCloseable(key: String, closeable: AutoCloseable) {
        if (isCleared) {
            closeOrThrow(closeable)
            return
        }
        val oldCloseable = runSynchronized(lock) {
            if (isCleared) closeable else keyedCloseables.put(key, closeable)
        }
        // Closes whatever the key held before, outside the lock; null when the key was new. A
        // store cleared meanwhile closes the new one instead.
        closeOrThrow(oldCloseable)
    }

    fun clear() {
        if (isCleared) {
            return
        }
        // Set before closing so adds from now on close at once instead of being kept.
        isCleared = true
        runSynchronized(lock) {
            // Keyed closeables close first, then unkeyed ones, each in insertion order.
            for (closeable in keyedCloseables.values) {
                closeOrThrow(closeable)
            }
            for (closeable in closeables) {
                closeOrThrow(closeable)
            }
            closeables.clear()
        }
    }

    private fun closeOrThrow(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // Wraps checked exceptions; one failing close stops clear before the rest are closed.
            throw RuntimeException(e)
        }
    }

    /**
     * Returns the closeable stored under [key], or null if there is none.
     */
    fun <T : AutoCloseable?> getKeyedCloseable(key: String): T? {
        return runSynchronized(lock) {
            keyedCloseables[key]
        } as T?
    }
}
