package com.lanbenix.fluidwallpaper.engine.creature

/**
 * One colored pattern overlay on a fish.
 */
internal class FishMark(
    val pattern: FishPattern,
    val color: Int,
    val intensity: Int = 3,
    val darkness: Int = 0,
)
