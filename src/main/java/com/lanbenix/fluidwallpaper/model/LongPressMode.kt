package com.lanbenix.fluidwallpaper.model

// Declaration order is the pager position that the config screens map back by ordinal.
enum class LongPressMode {
    STREAM_SOURCE,
    TWO_WAY_BLOWER,
    ROTATING_BLOWER,
    OPPOSITE_BLOWER,
    SOURCE,
    SINK,
    SOURCE_SINK
}
