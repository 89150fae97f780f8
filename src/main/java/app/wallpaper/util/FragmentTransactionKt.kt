/*
 * Adds a fragment under a tag only if the activity's support fragment manager holds none with that
 * tag, so repeated calls keep one instance; returns the transaction for chaining.
 */
package app.wallpaper.util

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

inline fun FragmentTransaction.addFragmentIfAbsent(
    activity: FragmentActivity,
    @IdRes containerResId: Int,
    fragment: Fragment,
    tag: String
): FragmentTransaction = apply {
    val hasFragment = activity.supportFragmentManager.findFragmentByTag(tag) != null
    if (!hasFragment) {
        add(containerResId, fragment, tag)
    }
}
