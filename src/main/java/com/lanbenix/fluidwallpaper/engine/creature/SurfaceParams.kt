package com.lanbenix.fluidwallpaper.engine.creature

/**
 * Per-creature surface-shading profile used by [CreatureReliefRenderer].
 */
class SurfaceParams(
    val height: Float,
    val detail: Float,
    val specular: Float,
    val shininess: Float,
    val rim: Float,
    val diffuse: Float = 1f,   // how strongly the directional light modulates the lit surface
)
