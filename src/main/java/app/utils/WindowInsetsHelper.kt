/*
 * Reads the screen size and keeps views clear of system bars by installing window-insets listeners
 * that turn insets into padding or margins. Each public installer registers one listener through
 * ViewCompat, and that replaces any listener set earlier on the same view. As a result, only the
 * last helper called on a view takes effect. Base padding or margins are read once at registration
 * and captured, so repeated inset dispatches add to those bases instead of stacking.
 */
package app.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object WindowInsetsHelper {
    /**
     * Returns (0, 0) when no WindowManager is available. Both branches return the full display
     * size, system bars included.
     */
    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return Point(0, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.maximumWindowMetrics.bounds
            Point(bounds.width(), bounds.height())
        } else {
            @Suppress("DEPRECATION")
            val point = Point()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealSize(point)
            point
        }
    }

    fun preserveBottomPadding(viewNeedUpdate: View) {
        // Captured once. With a 16 px base and a 48 px bottom bar, the view gets 64 px on every
        // dispatch, not 112 px on the second.
        val paddingBottom = viewNeedUpdate.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(viewNeedUpdate) { view, insets ->
            applyBottomInsetPadding(paddingBottom, view, insets)
        }
    }

    fun addInsetPadding(
        viewNeedUpdate: View,
        applyTop: Boolean = false,
        applyBottom: Boolean = false,
        applyLeft: Boolean = false,
        applyRight: Boolean = false,
        consume: Boolean = true
    ) {
        // Padding is replaced, not added to: sides not applied are set to 0, and any existing
        // padding is lost.
        ViewCompat.setOnApplyWindowInsetsListener(viewNeedUpdate) { view, insets ->
            applyInsetPadding(applyTop, applyBottom, applyLeft, applyRight, consume, view, insets)
        }
    }

    fun preserveMargins(
        viewNeedUpdate: View,
        applyTop: Boolean = false,
        applyBottom: Boolean = false,
        applyLeft: Boolean = false,
        applyRight: Boolean = false
    ) {
        // Without MarginLayoutParams no listener is installed and the call does nothing.
        val layoutParams = viewNeedUpdate.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        val topMargin = layoutParams.topMargin
        val bottomMargin = layoutParams.bottomMargin
        val leftMargin = layoutParams.leftMargin
        val rightMargin = layoutParams.rightMargin

        ViewCompat.setOnApplyWindowInsetsListener(viewNeedUpdate) { view, insets ->
            applyInsetMargins(
                top = topMargin,
                applyTop = applyTop,
                bottom = bottomMargin,
                applyBottom = applyBottom,
                left = leftMargin,
                applyLeft = applyLeft,
                right = rightMargin,
                applyRight = applyRight,
                view = view,
                windowInsets = insets
            )
        }
    }

    private fun applyInsetMargins(
        top: Int,
        applyTop: Boolean,
        bottom: Int,
        applyBottom: Boolean,
        left: Int,
        applyLeft: Boolean,
        right: Int,
        applyRight: Boolean,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val insets = getSafeInsets(windowInsets)

        // Assumes the layout params are still MarginLayoutParams, as preserveMargins checked at
        // registration.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.topMargin = top + if (applyTop) insets.top else 0
        layoutParams.bottomMargin = bottom + if (applyBottom) insets.bottom else 0

        layoutParams.leftMargin = left + if(applyLeft) insets.left else 0
        layoutParams.rightMargin = right + if(applyRight) insets.right else 0

        // Reassigning layoutParams makes the view request a new layout, so the new margins take
        // effect.
        view.layoutParams = layoutParams

        // Insets are never consumed here, so children still receive them.
        return windowInsets
    }

    private fun applyInsetPadding(
        applyTop: Boolean,
        applyBottom: Boolean,
        applyLeft: Boolean,
        applyRight: Boolean,
        consume: Boolean,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val insets = getSafeInsets(windowInsets)

        val paddingTop = if (applyTop) insets.top else 0
        val paddingBottom = if (applyBottom) insets.bottom else 0

        val paddingLeft = if(applyLeft) insets.left else 0
        val paddingRight = if(applyRight) insets.right else 0

        view.setPadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            paddingBottom
        )

        // CONSUMED, the default, stops dispatch to the view's children; pass consume = false to
        // let them apply insets too.
        return if (consume) WindowInsetsCompat.CONSUMED
        else windowInsets
    }

    /**
     * Combines system bars and display cutout, taking the larger inset on each side.
     */
    private fun getSafeInsets(windowInsets: WindowInsetsCompat) = windowInsets.getInsets(
        WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
    )

    private fun applyBottomInsetPadding(
        basePaddingBottom: Int,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Uses system bars only, so a display cutout at the bottom is not added here.
        val paddingBottom = basePaddingBottom + windowInsets
            .getInsets(WindowInsetsCompat.Type.systemBars()).bottom

        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            paddingBottom
        )
        // The insets are passed on unconsumed.
        return windowInsets
    }
}
