package com.lanbenix.fluidwallpaper.engine.creature

/**
 * The scenes [BackdropRenderer] paints. BackdropRenderer seeds each picture from the ordinal, so
 * the order fixes the pictures.
 */
enum class Backdrop {
    AQUARIUM,
    KOI_POND,
    JELLY_DEEP,
    OPEN_OCEAN,
    DEEP_ABYSS,
    SEABED,
    CORAL_REEF,
    TIDE_POOL,
    LAGOON,
    FLOODED_FOREST,
    BLACKWATER,
    ROCKY_LAKE,
    LAKE,
    SUNNY_POND,
    ARCTIC,
    AMAZON_RIVER,
    SWAMP,
    PLANTED_TANK,
}
