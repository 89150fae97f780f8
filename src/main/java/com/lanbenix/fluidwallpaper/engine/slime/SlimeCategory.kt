/*
 * Each gallery filter pairs a label string with an optional SlimeMaterial, and matches decides
 * which presets the filter keeps. MIST has no entry here, so MIST presets appear only under ALL.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import com.lanbenix.fluidwallpaper.R

/** Gallery filter: all presets, or those of one material. */
enum class SlimeCategory(val labelRes: Int, private val material: SlimeMaterial?) {
    ALL(R.string.slime_category_all, null),
    GLOSSY(R.string.slime_material_glossy, SlimeMaterial.GLOSSY),
    JELLY(R.string.slime_material_jelly, SlimeMaterial.JELLY),
    CLOUD(R.string.slime_material_cloud, SlimeMaterial.CLOUD),
    BUTTER(R.string.slime_material_butter, SlimeMaterial.BUTTER),
    METALLIC(R.string.slime_material_metallic, SlimeMaterial.METALLIC),
    NEON(R.string.slime_material_neon, SlimeMaterial.NEON),
    FOAM(R.string.slime_material_foam, SlimeMaterial.FOAM),
    CLAY(R.string.slime_material_clay, SlimeMaterial.CLAY),
    DOUGH(R.string.slime_material_dough, SlimeMaterial.DOUGH),
    SAND(R.string.slime_material_sand, SlimeMaterial.SAND),
    SEQUIN(R.string.slime_material_sequin, SlimeMaterial.SEQUIN);

    /**
     * A null material lets every preset through. Otherwise the preset's material must equal this
     * entry's, so CLAY keeps only CLAY presets.
     */
    fun matches(preset: SlimePreset): Boolean = material == null || preset.material == material
}
