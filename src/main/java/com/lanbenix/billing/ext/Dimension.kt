/*
 * Converts a whole dip value to pixels using the display metrics, truncating any fraction.
 */
package com.lanbenix.billing.ext

import android.content.res.Resources
import android.util.TypedValue

fun dipToPixels(dipValue: Int, resources: Resources): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dipValue.toFloat(),
        resources.displayMetrics
    ).toInt()
}
