package com.lanbenix.fluidwallpaper.model

import androidx.annotation.DrawableRes

/** One texture of the text shader list, tiled over the text. */
class TextShader(@DrawableRes val resId: Int) {
    var isSelected: Boolean = false
}
