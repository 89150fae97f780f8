package com.lanbenix.fluidwallpaper.helper

import android.content.Context
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.fluidwallpaper.model.MaterialPack

/**
 * Checks whether a material pack is available.
 *
 * - Non-premium packs are always available.
 * - Premium packs are available if the user is Pro, owns the pack product,
 *   or owns the "All Materials" bundle product (`pack_all_materials`).
 */
object MaterialPackAccess {

    /** True when the user can use [pack]. */
    fun isPackUnlocked(context: Context, pack: MaterialPack): Boolean {
        if (!pack.isPremium) return true
        val prefs = AppPrefs.create(context)
        if (prefs.isPro) return true
        val owned = prefs.ownedMaterialPacks
        // The owned set is only as fresh as the last refreshOwnedPacks call; before any refresh it
        // is empty.
        return pack.productId in owned || "pack_all_materials" in owned
    }

    /** The slug the user has selected (default: "water"). */
    fun getSavedMaterial(context: Context): String =
        AppPrefs.create(context).gravityMaterial

    /** Persists the selected material. */
    fun saveMaterial(context: Context, material: String) {
        AppPrefs.create(context).gravityMaterial = material
    }

    /**
     * Refreshes the local cache of owned material pack product IDs
     * by querying Billing's [PurchaseCache].
     */
    fun refreshOwnedPacks(context: Context) {
        val cache = PurchaseCache.getInstance()
        val prefs = AppPrefs.create(context)
        // Only IDs in PRODUCT_IDS are checked, so the bundle counts only if it is in that list.
        val owned = MaterialPack.PRODUCT_IDS.filter { cache.isProductPurchased(it) }
        // Replaces the stored set, so products no longer reported as purchased drop out.
        prefs.ownedMaterialPacks = owned.toSet()
    }
}
