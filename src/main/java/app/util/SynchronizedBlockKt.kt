/*
 * Runs block while holding this SynchronizedBlock's monitor and returns the block's result.
 */
package app.util

@PublishedApi
internal inline fun <T> SynchronizedBlock.runSynchronized(block: () -> T): T {
    return synchronized(this) { block() }
}
