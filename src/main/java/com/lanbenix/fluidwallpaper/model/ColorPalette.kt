package com.lanbenix.fluidwallpaper.model

// Declaration order is the colour pager's position, which the custom screen maps back by ordinal.
enum class ColorPalette {
    SATURATION,
    SINGLE,
    DOUBLE
}
