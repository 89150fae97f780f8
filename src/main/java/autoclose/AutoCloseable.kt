package autoclose

/**
 * A utility for creating and managing [AutoCloseable] resources with cleanup logic,
 * similar to try-with-resources in Java.
 *
 * This function encapsulates the cleanup logic and returns an `AutoCloseable` object.
 * When this object is closed, the provided logic is executed.
 *
 * @param closeAction The cleanup logic to execute when the `AutoCloseable` is closed.
 * @return An `AutoCloseable` object that triggers the `closeAction` callback when closed.
 */
inline fun createAutoCloseable(crossinline closeAction: () -> Unit) = object : AutoCloseable {
    override fun close() = closeAction()
}

fun noOp() {}

/**
 * A close failure while an exception is already propagating is attached as suppressed, so the
 * original exception surfaces.
 */
fun AutoCloseable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}

    // With no earlier exception, any exception from close propagates to the caller.
    cause == null -> close()

    else -> try {
        close()
    } catch (closeException: Throwable) {
        cause.addSuppressed(closeException)
    }
}

/**
 * A null receiver runs the block and skips closing.
 */
inline fun <T : AutoCloseable?, R> T.use(block: (T) -> R): R {
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        // Record the failure before rethrowing so close can attach its own exception to it.
        throw e
    } finally {
        closeFinally(exception)
    }
}
