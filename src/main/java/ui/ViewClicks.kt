package ui

import android.os.SystemClock
import android.view.View

/**
 * Sets an [View.OnClickListener] on this view.
 */
fun View.setOnClick(block: View.OnClickListener) {
    setOnClickListener(block)
}

/**
 * Sets an [View.OnLongClickListener] on this view.
 * Pass `true` (default) to consume the event.
 */
fun View.setOnLongClick(consume: Boolean = true, block: () -> Unit) {
    setOnLongClickListener {
        block()
        // Tells the framework whether the long click consumed the event.
        consume
    }
}

/**
 * Sets an [View.OnClickListener] that ignores clicks within [throttle] ms of the previous one.
 */
fun View.setOnThrottledClick(
    throttle: Long = DEFAULT_THROTTLE_MS,
    listener: (View) -> Unit,
) {
    // Held by this listener only, so each call gets its own throttle window.
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        // Strictly greater: with 500 ms, a click at 1000 fires, and clicks at 1400 and 1500 are
        // ignored.
        if (now - lastClickTime > throttle) {
            lastClickTime = now
            listener(view)
        }
    }
}

private const val DEFAULT_THROTTLE_MS = 500L
