package com.lanbenix.fluidwallpaper.engine.creature

/** Sizes of the procedural fish rig, in sprite pixels. */
internal object FishGeometry {
    private const val BODY_LENGTH = 160f
    private const val TAIL_LENGTH = 40f

    /** Body plus tail fin; a fin length of 1 gives the default 200. */
    fun computeTotalLength(spec: FishSpec): Float = BODY_LENGTH + TAIL_LENGTH * spec.finLength
}
