/*
 * View extensions for a debounced click listener and for padding derived from window insets. The
 * insets listener runs again on each inset dispatch, so the padding follows changes in the bars,
 * the cutout and the keyboard.
 */
@file:JvmName("ViewExtensionsKt")

package app.wallpaper.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Một helper chung cho mọi View: tự động chống click dội (debounce 1 giây)
 * bằng cách bọc [SafeClickListener].
 */
fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    // Uses SafeClickListener's default interval, so a click that comes too soon after the last
    // accepted one is dropped.
    setOnClickListener(SafeClickListener { v -> onSafeClick(v) })
}

fun View.applyInsetsPadding(
    top: Boolean = false,
    bottom: Boolean = false,
    left: Boolean = false,
    right: Boolean = false,
    consumeIme: Boolean = false,
    consumeInsets: Boolean = false,
) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val insetMask = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        val finalInset = if (consumeIme) {
            insetMask or WindowInsetsCompat.Type.ime()
        } else {
            insetMask
        }
        // With several types in the mask, each side takes the largest of them; for example, an
        // open 800px keyboard outranks a 48px navigation bar at the bottom.
        val inset = insets.getInsets(finalInset)
        val leftPadding = if (left) inset.left else 0
        val topPadding = if (top) inset.top else 0
        val rightPadding = if (right) inset.right else 0
        val bottomPadding = if (bottom) inset.bottom else 0
        // All four sides are set, so sides that were not requested become 0 and any padding from
        // the layout is replaced; top=true with a 24px status bar gives (0, 24, 0, 0).
        v.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
        // Returning CONSUMED stops descendants from receiving these insets.
        if (consumeInsets) WindowInsetsCompat.CONSUMED else insets
    }
    ViewCompat.requestApplyInsets(this)
}
