/*
 * Defines six fixed fluid presets and maps a stored identifier string to one of them, using water
 * as the default.
 */
package com.lanbenix.fluidwallpaper.engine

object FluidPresets {
    /**
     * These getters have no backing fields and read the private constants only when called, so
     * declaring them above the constants is harmless.
     */
    val glitterSlime: FluidPreset
        get() = GLITTER_SLIME
    val honey: FluidPreset
        get() = HONEY
    val lava: FluidPreset
        get() = LAVA
    val mercury: FluidPreset
        get() = MERCURY
    val seaWater: FluidPreset
        get() = SEA_WATER
    val water: FluidPreset
        get() = WATER

    /**
     * Arguments follow FluidPreset's order: viscosity, buoyancy, density, decay, glow, shine.
     */
    private val WATER = FluidPreset("water", MaterialLook.WATER, 0.05f, 0.0f, 1.0f, 0.98f, 0.3f, 0.4f)
    private val HONEY = FluidPreset("honey", MaterialLook.HONEY, 0.55f, 0.2f, 0.85f, 0.8f, 0.0f, 0.35f)
    private val MERCURY = FluidPreset("mercury", MaterialLook.MERCURY, 0.01f, 1.1f, 1.4f, 0.995f, 0.15f, 0.22f)
    private val LAVA = FluidPreset("lava", MaterialLook.LAVA, 0.32f, 0.3f, 0.8f, 0.9f, 0.0f, 0.32f)
    private val GLITTER_SLIME = FluidPreset("glitter_slime", MaterialLook.GLITTER_SLIME, 0.72f, 0.7f, 0.85f, 0.6f, 0.0f, 0.33f)
    private val SEA_WATER = FluidPreset("sea_water", MaterialLook.SEA, 0.04f, 0.0f, 1.0f, 0.98f, 0.3f, 0.5f)

    /**
     * Unknown, empty or mistyped identifiers, and "water" itself, all fall to the else branch, so
     * the result is never null.
     */
    fun findPreset(id: String): FluidPreset {
        return when (id) {
            "lava" -> LAVA
            "honey" -> HONEY
            "mercury" -> MERCURY
            "sea_water" -> SEA_WATER
            "glitter_slime" -> GLITTER_SLIME
            else -> WATER
        }
    }
}
