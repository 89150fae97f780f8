package com.lanbenix.fluidwallpaper.model

/**
 * Physical "material" presets that re-tune the fluid simulation so it
 * behaves like a different liquid.
 */
object FluidMaterial {
    const val WATER = "water"
    const val MERCURY = "mercury"
    const val HONEY = "honey"
    const val GLITTER_SLIME = "glitter_slime"
    const val LAVA = "lava"
    const val SEA_WATER = "sea_water"

    /** Selectable materials. */
    val ALL = listOf(WATER, MERCURY, HONEY)

    /** Strongest gravity setting; used by mercury. */
    const val GRAVITY_MAX = 320f

    /** Applies a material's physics to [config] (does not talk to GL). */
    fun applyTo(config: Config, material: String) {
        // The raw name is stored even when it is unknown and falls back to water physics.
        config.fluidMaterial = material
        when (material) {
            MERCURY -> {
                config.gravityStrength = GRAVITY_MAX
                // Low dissipation keeps mercury moving long after a splat, while honey's 2.50
                // stops it fast.
                config.velocityDissipation = 0.10f
                config.densityDissipation = 1.20f
                config.curl = 40f
                config.splatForce = 8000f
            }
            HONEY -> {
                config.gravityStrength = 90f
                config.velocityDissipation = 2.50f
                config.densityDissipation = 0.60f
                config.curl = 8f
                config.splatForce = 4000f
            }
            // "water" — also the default for any unknown value.
            else -> {
                config.gravityStrength = 200f
                config.velocityDissipation = 0.20f
                config.densityDissipation = 2.00f
                config.curl = 30f
                config.splatForce = 6000f
            }
        }
    }
}
