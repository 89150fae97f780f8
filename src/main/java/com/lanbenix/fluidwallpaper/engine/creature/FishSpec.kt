package com.lanbenix.fluidwallpaper.engine.creature

/**
 * Parameters for one procedurally generated fish.
 */
internal class FishSpec(
    val id: Int,
    val segmentCount: Int,
    val rayCount: Int,
    val width: Float = 0.2f,
    val thickness: Float = 1f,
    val bodyTaper: Float = 0.5f,
    val body: FishBody = FishBody.STANDARD,
    val tail: FishTail = FishTail.FORKED,
    val dorsal: FishDorsal = FishDorsal.HIGH,
    val finLength: Float = 1f,
    val scaleCount: Float = 1f,
    val finDrag: Int = 215,

    val colorSeed: Int = 0,
    val marks: List<FishMark> = emptyList(),
    val travelSpeed: Float = 1f,
    val hue: Int = -15199204,
    val hueRange: Float = 0f,

    val swimBurst: Float = 0f,
    val skittish: Boolean = false,
    val belly: Boolean = false,
    val transparent: Boolean = false,
    val bioluminescent: Boolean = false,
    val predator: Boolean = false,
    val schooling: Boolean = false,
    val performer: Boolean = false,
    val scale: Boolean = false,
    val dens: Float = 1f,
) {
    /** Total body length, computed once on first use. */
    val totalLength: Float by lazy { FishGeometry.computeTotalLength(this) }
}
