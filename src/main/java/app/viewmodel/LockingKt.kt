package app.viewmodel

import app.util.SynchronizedBlock

/**
 * Runs [action] while holding [lock] and returns its result.
 */
internal inline fun <T> runLocked(lock: SynchronizedBlock, action: () -> T): T {
    // Behaves like runSynchronized; a thrown exception still releases the lock.
    return synchronized(lock) {
        action()
    }
}
