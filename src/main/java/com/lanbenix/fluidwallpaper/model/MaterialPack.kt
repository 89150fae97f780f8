/*
 * Defines the fixed set of liquid materials. Each one pairs a material key with an optional store
 * product id, title and description string resources, and a color swatch. Premium status follows
 * from whether a product id is present. The companion collects every product id for the store and
 * maps a saved key back to an entry.
 */
package com.lanbenix.fluidwallpaper.model

import android.graphics.Color
import androidx.annotation.StringRes
import com.lanbenix.fluidwallpaper.R

/**
 * The liquid materials and their product ids. Free materials (water) carry no product.
 */
enum class MaterialPack(
    val material: String,
    val productId: String?,
    @StringRes val title: Int,
    @StringRes val description: Int,
    val swatch: IntArray,
) {
    /**
     * The swatch length varies: two colors here and three in the other entries, so readers of
     * swatch must not assume a fixed size.
     */
    WATER(
        "water", null,
        R.string.material_water, R.string.material_water_desc,
        intArrayOf(Color.rgb(110, 200, 250), Color.rgb(20, 70, 170)),
    ),
    MERCURY(
        "mercury", "pack_mercury",
        R.string.material_mercury, R.string.material_mercury_desc,
        intArrayOf(Color.rgb(250, 250, 255), Color.rgb(120, 126, 138), Color.rgb(30, 32, 38)),
    ),
    LAVA(
        "lava", "pack_lava",
        R.string.material_lava, R.string.material_lava_desc,
        intArrayOf(Color.rgb(255, 230, 140), Color.rgb(240, 80, 10), Color.rgb(50, 16, 12)),
    ),
    GLITTER_SLIME(
        "glitter_slime", "pack_glitter_slime",
        R.string.material_glitter_slime, R.string.material_glitter_slime_desc,
        intArrayOf(Color.rgb(170, 255, 130), Color.rgb(40, 190, 90), Color.rgb(160, 60, 220)),
    ),
    /**
     * The product id here does not follow the material key, so code must read productId rather
     * than build it from material.
     */
    SEA_WATER(
        "sea_water", "pack_sea_life",
        R.string.material_sea_water, R.string.material_sea_water_desc,
        intArrayOf(Color.rgb(70, 215, 220), Color.rgb(20, 130, 180), Color.rgb(8, 36, 90)),
    ),
    ;

    /**
     * Computed on each access; it is false only for WATER, the one entry with a null product id.
     */
    val isPremium get() = productId != null

    companion object {
        // Product id of the bundle of all materials.
        const val BUNDLE_PRODUCT_ID = "pack_all_materials"

        // Every single-material product plus the bundle.
        val PRODUCT_IDS: List<String> = entries.mapNotNull { it.productId } + BUNDLE_PRODUCT_ID

        /**
         * An unknown key such as "honey" falls back to WATER, so a stale saved value never throws;
         * the first matching entry wins.
         */
        fun of(material: String): MaterialPack = entries.firstOrNull { it.material == material } ?: WATER
    }
}
