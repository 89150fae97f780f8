package com.lanbenix.fluidwallpaper.engine.slime

/** Stretch feel of a tuned slime, for the stretch and snap sounds. */
object SlimeSpring {
    /** Spring stiffness mapped to 0..1; below 0.3 the slime is too soft to stretch. */
    fun stiffness(physics: SlimePhysics): Float = (physics.stiffness / 200f).coerceIn(0f, 1f)

    /** Drag distance in dp past which a stretched slime snaps; stickier slime stretches farther. */
    fun snapRadius(physics: SlimePhysics): Float = 60f + 140f * physics.stickiness
}
