/*
 * Kotlin-style adapters for java.util.Optional. A present value becomes a one-element list, set,
 * sequence or collection entry. An empty Optional falls back to null, a default, or a lazily
 * computed value.
 */
package app.optional

import java.util.Optional

fun <T> Optional<out T>.toList(): List<T> {
    return if (isPresent) listOf(get()) else emptyList()
}

fun <T> Optional<T>.getOrNull(): T? {
    return orElse(null)
}

/**
 * The lambda runs only when the Optional is empty.
 */
fun <T> Optional<out T>.getOrElse(defaultValue: () -> T): T {
    return if (isPresent) get() else defaultValue.invoke()
}

fun <T> Optional<out T>.toSet(): Set<T> {
    return if (isPresent) setOf(get()) else emptySet()
}

inline fun <T, C : MutableCollection<in T>> Optional<T>.toCollection(destination: C): C {
    if (isPresent) {
        destination.add(get())
    }
    return destination
}

inline fun <T> Optional<out T>.getOrDefault(defaultValue: T): T {
    return if (isPresent) get() else defaultValue
}

inline fun <T> Optional<out T>.toSequence(): Sequence<T> {
    return if (isPresent) sequenceOf(get()) else emptySequence()
}
