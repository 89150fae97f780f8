/*
 * Records which objects currently count as owners by identity hash code in a synchronized set, so
 * hasOwners reports whether any remain.
 */
package app.locale

import java.util.Collections

object OwnerTracker {
    @JvmField
    val OWNERS: MutableSet<Int> = Collections.synchronizedSet(HashSet<Int>())

    fun hasOwners() = OWNERS.isNotEmpty()

    fun setOwned(
        owner: Any,
        owned: Boolean,
    ) {
        // Repeated true calls store one entry, so a single false call clears it.
        val hashCode: Int = System.identityHashCode(owner)
        if (owned) {
            OWNERS.add(hashCode)
        } else {
            OWNERS.remove(hashCode)
        }
    }
}
