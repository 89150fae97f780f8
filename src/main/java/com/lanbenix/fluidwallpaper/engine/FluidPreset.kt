/*
 * Holds one fluid's identifier, its material look and six read-only tuning values.
 */
package com.lanbenix.fluidwallpaper.engine

class FluidPreset(
    val id: String,
    val look: MaterialLook,
    val viscosity: Float,
    val buoyancy: Float,
    val density: Float,
    val decay: Float,
    val glow: Float,
    val shine: Float
)
