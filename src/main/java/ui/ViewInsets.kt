package ui

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lanbenix.fluidwallpaper.R

private val INSET_TYPES = WindowInsetsCompat.Type.systemBars() or
    WindowInsetsCompat.Type.displayCutout()

// ============================================================================
// Public API
// ============================================================================
/**
 * Apply all insets as padding and consume them.
 */
fun View.clearInsetsPadding() = applyInsetsPadding()

/**
 * Apply insets as padding, choosing whether the left inset is applied.
 */
fun View.applyLeftInset(left: Boolean) = applyInsetsPadding(left = left)

/**
 * Apply insets as padding, choosing whether the left and top insets are applied.
 */
fun View.applyLeftTopInsets(left: Boolean, top: Boolean) = applyInsetsPadding(left = left, top = top)

/**
 * Apply insets as padding, choosing whether the left, top and right insets are applied.
 */
fun View.applyLeftTopRightInsets(left: Boolean, top: Boolean, right: Boolean) = applyInsetsPadding(left = left, top = top, right = right)

/**
 * Apply insets as padding, choosing whether the left, top, right and bottom insets are applied.
 */
fun View.applyAllInsetsPadding(left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) = applyInsetsPadding(left = left, top = top, right = right, bottom = bottom)

/**
 * Apply safe area insets as padding, combining with the original view padding.
 * Works for any view type (FrameLayout, ConstraintLayout, LinearLayout, etc.).
 *
 * @param left Apply padding for left insets
 * @param top Apply padding for top insets
 * @param right Apply padding for right insets
 * @param bottom Apply padding for bottom insets (default true)
 * @param consumeInsets Consume the insets instead of passing them on (default true)
 */
fun View.applyInsetsPadding(
    left: Boolean = true,
    top: Boolean = true,
    right: Boolean = true,
    bottom: Boolean = true,
    consumeInsets: Boolean = true,
) {
    // Save original padding before anything
    val saved = getOriginalPadding()

    // Set insets listener
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(INSET_TYPES)

        // Reapply original padding + safe area padding for insets we're padding for
        view.setPadding(
            saved.left + if (left) insets.left else 0,
            saved.top + if (top) insets.top else 0,
            saved.right + if (right) insets.right else 0,
            saved.bottom + if (bottom) insets.bottom else 0,
        )

        // Consume the insets only if requested
        if (consumeInsets) {
            // Consumed insets are not passed on to this view's children.
            WindowInsetsCompat.CONSUMED
        } else {
            // Passed on unchanged, so children still receive and can pad for the same insets.
            windowInsets
        }
    }

    // Apply insets if views already attached, otherwise wait for attach
    applyInsetsWhenAttached()
}

// ============================================================================
// Helpers
// ============================================================================
private fun View.getOriginalPadding(): Rect {
    // The first recorded padding is reused on every later call. Re-reading it would include insets
    // already added: padding 16 plus a 24 inset gives 40, and a second call would then make it 64.
    val existing = getTag(R.id.original_padding) as? Rect
    if (existing != null) return existing

    // Kept in a tag on the view, so the base survives across calls and listener runs.
    return Rect(paddingLeft, paddingTop, paddingRight, paddingBottom).also { 
        setTag(R.id.original_padding, it) 
    }
}

fun View.applyInsetsWhenAttached() {
    // A view already attached gets the ViewCompat call now; otherwise it is deferred until attach.
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed first so the call happens on the first attach only, not on later
                // re-attaches.
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }
            // Detach needs no handling; the listener is already gone after the first attach.
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}
