/*
 * Kotlin extensions for running code after layout and for reordering a mutable list.
 */
package app.utils

import android.view.ViewGroup
import android.view.ViewTreeObserver

fun ViewGroup.doOnGlobalLayout(function: () -> Unit) {
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener stays registered until the view has a nonzero width or height, so
            // function also runs on earlier passes where both are still 0.
            if (width > 0 || height > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            function.invoke()
        }
    })
}

fun <T> MutableList<T>.moveItemToFront(item: T) {
    val index = this.indexOf(item)
    if (index >= 0) {
        val list = ArrayList<T>(this.size)
        list.add(this[index])
        list.addAll(subList(0, index))
        list.addAll(subList(index + 1, this.size))
        // Copies the items first because the subList views read this list. For example, moving c
        // in [a, b, c, d] gives [c, a, b, d].
        clear()
        addAll(list)
    }
}
