package com.lanbenix.fluidwallpaper.engine.slime

/** How the colour layers are laid out; [colorCount] layers are needed. */
enum class SlimePattern(val colorCount: Int) {
    SOLID(1),
    SWIRL(3),
    OMBRE(3),
    GALAXY(3),
    LAYERS(3),
    TERRAZZO(3),
    /** Two-sided sequins: first colour lying down, second flipped up. */
    FLIP(2),
}
