package com.lanbenix.fluidwallpaper.model

import android.graphics.Typeface
import androidx.annotation.FontRes

/** One entry of the font list: its label, its font resource and the typeface loaded from it. */
class Font(val name: String, @FontRes val resId: Int) {
    var typeface: Typeface? = null
    var isSelected: Boolean = false
}
