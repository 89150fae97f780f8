/*
 * Starts a suspend block and blocks the calling thread until it completes.
 */
package app.coroutines

import kotlin.coroutines.startCoroutine

fun runBlocking(block: suspend () -> Unit) {
    val completion = BlockingContinuation()
    block.startCoroutine(completion)
    completion.await()
}
