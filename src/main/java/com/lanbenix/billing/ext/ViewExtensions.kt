/*
 * Layout helpers that change a view's layout params and then assign them back so the change takes
 * effect. The inset helper turns system bar sizes into margins each time insets arrive, and the
 * ConstraintLayout helpers need the view to have ConstraintLayout.LayoutParams.
 */
package com.lanbenix.billing.ext

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Apply window insets margins to layout
 */
fun View.applyWindowInsetsMargins() = ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->
    val bar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
    // The cast throws ClassCastException if the parent's layout params do not support margins.
    val initialMargin = v.layoutParams as ViewGroup.MarginLayoutParams

    initialMargin.topMargin = bar.top
    initialMargin.bottomMargin = bar.bottom
    initialMargin.leftMargin = bar.left
    initialMargin.rightMargin = bar.right
    v.layoutParams = initialMargin

    // Returning CONSUMED stops these insets from being sent on to child views.
    WindowInsetsCompat.CONSUMED
}

internal fun View.setAspectRatio(ratio: Pair<Int, Int>) {
    val lp = this.layoutParams as ConstraintLayout.LayoutParams
    // For example, (16, 9) gives "16:9".
    lp.dimensionRatio = "${ratio.first}:${ratio.second}"
    this.layoutParams = lp
}

internal fun View.setHorizontalBias(bias: Float) {
    val lp = this.layoutParams as ConstraintLayout.LayoutParams
    lp.horizontalBias = bias
    this.layoutParams = lp
}
