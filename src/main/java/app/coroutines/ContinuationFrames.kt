/*
 * Continuation helpers: castCompletion narrows a completion's type parameter through an unchecked
 * cast, and the two frame functions return Unit.
 */
package app.coroutines

import kotlin.coroutines.Continuation

internal fun touchFrame(continuation: Continuation<*>) = Unit

@Suppress("UNCHECKED_CAST")
internal fun <T> castCompletion(continuation: Continuation<in T>): Continuation<T> =
    continuation as Continuation<T>

fun consumeFrame(continuation: Continuation<*>): Unit = Unit
