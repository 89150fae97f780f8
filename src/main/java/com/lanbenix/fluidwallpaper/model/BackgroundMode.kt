package com.lanbenix.fluidwallpaper.model

// Declaration order is the pager position that the config screens map back by ordinal.
enum class BackgroundMode {
    DEFAULT,
    TRANSPARENT,
    COLOR,
    IMAGE
}
