/*
 * Wraps a LinkedHashMap in access order, so get and put move a key to the end of entries(). The
 * copy constructor re-puts entries oldest first, which keeps that order.
 */
package app.util

/**
 * Wrapper around an access-ordered [LinkedHashMap].
 */
internal class LruCache2<K : Any, V : Any>(capacity: Int = 16, loadFactor: Float = 0.75f) {
    private val map = LinkedHashMap<K, V>(capacity, loadFactor, true)

    constructor(original: LruCache2<out K, V>): this() {
        for ((k, v) in original.entries()) {
            put(k, v)
        }
    }

    operator fun get(key: K): V? = map[key]
    fun entries() = map.entries
    val isEmpty: Boolean get() = map.isEmpty()

    fun put(key: K, value: V): V? = map.put(key, value)

    fun remove(key: K): V? = map.remove(key)
}
