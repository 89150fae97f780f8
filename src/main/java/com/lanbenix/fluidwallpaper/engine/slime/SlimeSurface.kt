package com.lanbenix.fluidwallpaper.engine.slime

/** How the surface takes a touch. */
enum class SlimeSurface {
    /** Plain slime: the touch combs a light nap. */
    SMOOTH,
    /** Thick paste: pushed aside into a rim and bridged between two touches. */
    PASTE,
    /** Sequins that flip to their other side where they are brushed. */
    SEQUIN,
    /** A fluffy nap that slowly stands back up. */
    FUR,
    /** A combed grain that stays where it is brushed. */
    GRASS,
}
