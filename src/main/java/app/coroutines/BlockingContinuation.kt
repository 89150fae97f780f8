/*
 * Lets a thread block until a coroutine finishes. resumeWith stores the outcome and wakes any
 * waiters. await sleeps on the same monitor until an outcome exists.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class BlockingContinuation : Continuation<Unit> {
    var result: Result<Unit>?
        get() = _result
        set(value) {
            _result = value
        }

    private var _result: Result<Unit>? = null

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    fun await() {
        synchronized(this) {
            while (true) {
                when (_result) {
                    // The loop guards against spurious wakeups. wait releases the monitor, which
                    // lets resumeWith set the result.
                    null -> (this as Object).wait()
                    else -> {
                        (_result as Result<Unit>).getOrThrow()
                        return
                    }
                }
            }
        }
    }

    override fun resumeWith(result: Result<Unit>) {
        synchronized(this) {
            _result = result
            (this as Object).notifyAll()
        }
    }
}
