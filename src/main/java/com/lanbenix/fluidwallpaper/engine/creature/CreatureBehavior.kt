package com.lanbenix.fluidwallpaper.engine.creature

/** How a creature moves in the fluid (see FishTank). */
enum class CreatureBehavior {
    /** Rides on the surface (rubber duck). */
    FLOAT,
    /** Lies on the bottom; crabs walk along it. */
    SINK,
    /** Swims, wanders, schools, hunts or flees. */
    SWIM,
    /** Pulses and drifts with the flow (jellyfish). */
    DRIFT,
}
