package app.viewmodel

import app.util.SynchronizedBlock

/**
 * Runs [action] while holding [lock] and returns its result.
 */
internal inline fun <T> runSynchronized(lock: SynchronizedBlock, action: () -> T): T {
    // A return inside action exits the caller, and the lock is still released.
    return synchronized(lock) {
        action()
    }
}
