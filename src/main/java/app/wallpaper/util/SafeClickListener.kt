package app.wallpaper.util

import android.os.SystemClock
import android.view.View

/**
 * SafeClickListener hỗ trợ chống double-click nhanh (default: 1000ms).
 * Đếm thời gian bằng [SystemClock.elapsedRealtime].
 */
class SafeClickListener(
    @JvmField var minIntervalMs: Int = 1000,
    @JvmField val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    @JvmField var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // Clicks less than minIntervalMs after the last accepted one are dropped. For example,
        // with 1000, clicks at 5000 and 5600 run only the first.
        if (now - lastClickTime < minIntervalMs) return
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
