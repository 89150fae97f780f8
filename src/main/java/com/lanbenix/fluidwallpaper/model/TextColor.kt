package com.lanbenix.fluidwallpaper.model

import androidx.annotation.ColorInt

/** One plain colour of the text colour list. */
class TextColor(@ColorInt val color: Int, var isSelected: Boolean = false)
