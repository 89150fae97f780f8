package com.lanbenix.fluidwallpaper.model

/**
 * A theme drawn by the new (native) engine from the preset of the same name in assets/preset.
 * Presets that are not enabled are pro themes.
 */
class NewTheme(name: String, enabled: Boolean) : Theme(
    name = name,
    thumbnailName = "theme/$name.webp",
    isLocal = true,
    category = "",
    isPro = !enabled,
    density = null,
    velocity = null,
    radius = null,
    isAutoRun = null,
    isCustom = false,
    isNewEngine = true
)
