package com.lanbenix.fluidwallpaper.engine.slime

/** How the slime sounds: full ASMR, softer and lower, bouncy clips, or silent. */
enum class SlimeSoundMode { ASMR, SOFT, BOUNCE, OFF }
