package app.result

import android.content.Context
import android.content.Intent

/**
 * Describes how to build an [Intent] for an input and how to turn the returned result
 * into an output.
 */
abstract class ResultContract<I, O> {
    /**
     * Creates an [Intent] for the input.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Turns the result code and the returned [Intent] into the output.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns a result that is known without launching an activity, or null. The default
     * implementation always returns null.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    /**
     * Wraps a result that is available without launching an activity.
     */
    class SynchronousResult<T>(val value: T)
}
