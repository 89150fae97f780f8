package app.viewmodel

/**
 * Runs [action] while holding [lock] and returns its result.
 */
inline fun <T> runSynchronized(lock: LockObject, action: () -> T): T {
    // A return inside action exits the caller, and the lock is still released.
    return synchronized(lock) {
        action()
    }
}
