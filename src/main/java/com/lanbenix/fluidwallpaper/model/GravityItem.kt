package com.lanbenix.fluidwallpaper.model

import android.content.Context
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.helper.MaterialPackAccess

/** A picker item: either a material pack or a gravity preset. */
sealed class GravityItem {
    abstract val key: String
    abstract val title: Int
    abstract val isPremium: Boolean

    abstract fun isUnlocked(context: Context): Boolean

    /** A material pack item. */
    data class Material(val pack: MaterialPack) : GravityItem() {
        /**
         * Built from the enum name, so a pack named HONEY gives "material_honey".
         */
        override val key: String get() = "material_${pack.name.lowercase()}"
        override val title: Int get() = pack.title
        override val isPremium: Boolean get() = pack.isPremium
        override fun isUnlocked(context: Context): Boolean =
            MaterialPackAccess.isPackUnlocked(context, pack)
    }

    /** A gravity preset item (may be premium-locked). */
    data class Preset(val preset: GravityPreset) : GravityItem() {
        /**
         * The "preset_" and "material_" prefixes keep the two kinds of keys from colliding in
         * of().
         */
        override val key: String get() = "preset_${preset.id}"
        override val title: Int get() = preset.title
        override val isPremium: Boolean get() = preset.isPro
        override fun isUnlocked(context: Context): Boolean =
            GravityPresetStore.isUnlocked(context, preset)
    }

    companion object {
        /** Every gravity preset as a picker item. */
        val all: List<GravityItem> by lazy {
            GravityPreset.entries.map(::Preset)
        }

        /** The current selection; a saved preset takes precedence over the material. */
        fun current(context: Context): GravityItem {
            // A saved preset hides the saved material even when one is stored.
            GravityPresetStore.currentPreset(context)?.let { return Preset(it) }
            return Material(MaterialPack.of(MaterialPackAccess.getSavedMaterial(context)))
        }

        /** Looks up an item by its [key], or null. */
        fun of(key: String?): GravityItem? =
            all.firstOrNull { it.key == key }
                ?: MaterialPack.entries.firstNotNullOfOrNull { pack ->
                    Material(pack).takeIf { it.key == key }
                }
    }
}
