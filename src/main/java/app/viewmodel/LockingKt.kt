package app.viewmodel

/**
 * Runs [action] while holding [lock] and returns its result.
 */
inline fun <T> runLocked(lock: LockObject, action: () -> T): T {
    // Behaves like runSynchronized; a thrown exception still releases the lock.
    return synchronized(lock) {
        action()
    }
}
