package app.viewmodel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * A coroutine scope that cancels its context when it is closed.
 */
class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope, AutoCloseable {
    /**
     * Cancels the context's Job and its children; a context with no Job is left alone.
     */
    override fun close() {
        coroutineContext.cancel()
    }

    constructor(coroutineScope: CoroutineScope) : this(coroutineScope.coroutineContext)
}
