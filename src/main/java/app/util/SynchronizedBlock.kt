package app.util

/** Lock object whose monitor guards [runSynchronized] blocks. */
@PublishedApi
internal class SynchronizedBlock {
    /**
     * The block runs while holding this object's monitor, which the same thread may take again.
     */
    public inline fun <T> runSynchronized(block: () -> T): T {
        return synchronized(this) { block() }
    }
}
