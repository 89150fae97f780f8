package app.safe

import android.content.Context

/**
 * Runs a context-dependent operation and returns null when a class it needs is missing.
 */
object SafeContextRunner {

    fun <T> runSafely(
        context: Context,
        tag: String,
        manager: (Context) -> T?
    ): T? {
        // Only NoClassDefFoundError is caught; any other exception from manager reaches the
        // caller.
        return try {
            manager(context)
        } catch (e: NoClassDefFoundError) {
            FallbackReporter.report()
            null
        }
    }
}
