package com.lanbenix.fluidwallpaper.engine

/** How a fluid material is drawn and which extras (lava heat, sea creatures) it gets. */
enum class MaterialLook {
    WATER, HONEY, MERCURY, LAVA, GLITTER_SLIME, SEA
}
