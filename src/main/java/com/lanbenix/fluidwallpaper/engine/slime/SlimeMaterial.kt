/*
 * Each slime material bundles its simulation tuning with how it looks and sounds, so one value
 * drives both the physics and the audio. Any argument left out falls back to a smooth surface, a
 * solid one-colour pattern, elastic motion, no gloss, the WET sound family, normal pitch and the
 * default squelch spacing. Only CLOUD, FOAM, SAND and SEQUIN set a spacing, from 16 dp down to 10
 * dp.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import com.lanbenix.fluidwallpaper.R

/**
 * What a slime is made of: its motion and deformation ([physics]), how its surface takes a
 * touch ([surface]), its shine ([gloss]) and its sound family ([kind]), played at [volume] times
 * the normal pitch with a squelch every [speed] dp of drag (0 = the default spacing).
 */
enum class SlimeMaterial(
    val nameRes: Int,
    val physics: SlimePhysics,
    val surface: SlimeSurface = SlimeSurface.SMOOTH,
    val basePattern: SlimePattern = SlimePattern.SOLID,
    val usesElasticity: Boolean = true,
    val gloss: Float = 0f,
    val kind: Kind = Kind.WET,
    val volume: Float = 1f,
    val speed: Float = 0f,
) {
    /**
     * GLOSSY keeps every default except full gloss.
     */
    GLOSSY(R.string.slime_material_glossy, SlimePhysics(6f, 120f, 1.0f, 0.8f, 1.0f, 0.6f), gloss = 1f),
    JELLY(R.string.slime_material_jelly, SlimePhysics(4f, 220f, 0.4f, 1.5f, 0.9f, 0.35f), gloss = 0.8f, volume = 1.1f),
    CLOUD(
        R.string.slime_material_cloud,
        SlimePhysics(10f, 90f, 1.5f, 0.5f, 1.2f, 0.5f, plasticity = 0.1f, napRelax = 0.6f),
        surface = SlimeSurface.FUR, kind = Kind.BRUSH, volume = 1.15f, speed = 16f,
    ),
    /**
     * BUTTER, CLAY and DOUGH share the PASTE surface and the DULL sound family; of the three, only
     * BUTTER keeps elasticity.
     */
    BUTTER(
        R.string.slime_material_butter,
        SlimePhysics(12f, 70f, 2.5f, 0.3f, 1.1f, 0.7f, plasticity = 0.3f, firmness = 0.3f),
        surface = SlimeSurface.PASTE, kind = Kind.DULL, volume = 0.9f,
    ),
    METALLIC(
        R.string.slime_material_metallic,
        SlimePhysics(7f, 140f, 1.0f, 0.8f, 0.95f, 0.6f, firmness = 0.2f),
        gloss = 1f, volume = 0.95f,
    ),
    NEON(R.string.slime_material_neon, SlimePhysics(5f, 160f, 0.8f, 1.0f, 1.0f, 0.55f), gloss = 0.6f, volume = 1.05f),
    FOAM(
        R.string.slime_material_foam,
        SlimePhysics(14f, 110f, 2.0f, 0.4f, 1.0f, 0.4f, plasticity = 0.2f, firmness = 0.5f),
        kind = Kind.CRACKLY, volume = 1.1f, speed = 14f,
    ),
    /**
     * CLAY, DOUGH and SAND switch elasticity off, and they are the only materials that set repose.
     */
    CLAY(
        R.string.slime_material_clay,
        SlimePhysics(18f, 60f, 4.0f, 0.02f, 1.0f, 0.3f, plasticity = 0.6f, repose = 0.6f, firmness = 0.8f),
        surface = SlimeSurface.PASTE, usesElasticity = false, kind = Kind.DULL, volume = 0.85f,
    ),
    DOUGH(
        R.string.slime_material_dough,
        SlimePhysics(16f, 70f, 3.5f, 0.03f, 1.1f, 0.45f, plasticity = 0.5f, repose = 0.8f, firmness = 0.6f),
        surface = SlimeSurface.PASTE, usesElasticity = false, kind = Kind.DULL, volume = 0.8f,
    ),
    /**
     * The GRASS surface leaves the brushed grain where it lies; SAND keeps the normal pitch and
     * squelches every 12 dp.
     */
    SAND(
        R.string.slime_material_sand,
        SlimePhysics(20f, 50f, 5.0f, 0.03f, 1.0f, 0.1f, plasticity = 0.8f, repose = 0.4f, firmness = 0.4f),
        surface = SlimeSurface.GRASS, usesElasticity = false, kind = Kind.SANDY, speed = 12f,
    ),
    /**
     * SEQUIN is the only material whose base pattern is FLIP, which needs two colours: one lying
     * down and one flipped up.
     */
    SEQUIN(
        R.string.slime_material_sequin,
        SlimePhysics(8f, 130f, 1.0f, 0.8f, 1.0f, 0.5f),
        surface = SlimeSurface.SEQUIN, basePattern = SlimePattern.FLIP, kind = Kind.CLICKY, volume = 1.2f, speed = 10f,
    ),
    /**
     * MIST plays the BRUSH clips, as CLOUD does, at the highest pitch of any material, 1.25 times
     * normal.
     */
    MIST(R.string.slime_material_mist, SlimePhysics(9f, 80f, 1.2f, 0.9f, 1.3f, 0.3f), kind = Kind.BRUSH, volume = 1.25f);

    /** Sound family: its lower-case name is the prefix of the clips it plays. */
    enum class Kind { WET, CRACKLY, DULL, SANDY, BRUSH, CLICKY }
}
