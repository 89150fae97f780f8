/*
 * Keeps in-memory lists of purchases, restored purchases and pending purchases, plus a map of
 * product details, shared through the single instance from getInstance(). The lists are public, so
 * callers can change them directly; the map is private and filled by product id or by an explicit
 * key. Replace methods clear a list before refilling it, while add methods append without dropping
 * duplicates.
 */
package com.lanbenix.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

internal class PurchaseCache {
    companion object {
        @Volatile
        private var instance: PurchaseCache? = null

        @JvmStatic
        fun getInstance(): PurchaseCache {
            // Double-checked locking so only one cache is ever created.
            if (instance == null) {
                synchronized(PurchaseCache::class.java) {
                    if (instance == null) {
                        instance = PurchaseCache()
                    }
                }
            }
            // The value is non-null here because both null checks lead to an assignment first, and
            // the @Volatile field makes that assignment visible to other threads.
            return instance!!
        }
    }

    val purchases: MutableList<Purchase> = ArrayList()
    private var productDetailsById: MutableMap<String, ProductDetails> = HashMap()
    val restoredPurchases: MutableList<Purchase> = ArrayList()
    val pendingPurchases: MutableList<Purchase> = ArrayList()

    fun addRestoredPurchase(purchase: Purchase): Boolean = restoredPurchases.add(purchase)

    fun putProductDetail(productDetail: ProductDetails) {
        productDetailsById[productDetail.productId] = productDetail
    }

    fun putProductDetailByKey(key: String, productDetail: ProductDetails) {
        // This lets a caller store details under a key other than productId; getProductDetail then
        // needs that same key.
        productDetailsById[key] = productDetail
    }

    fun putProductDetails(data: List<ProductDetails>) {
        // A later entry with the same productId overwrites an earlier one, and an empty list
        // changes nothing.
        data.forEach { productDetailsById[it.productId] = it }
    }

    fun addPurchase(purchase: Purchase): Boolean = purchases.add(purchase)

    fun addPurchases(data: List<Purchase>): Boolean = purchases.addAll(data)

    fun addPendingPurchases(vararg data: Purchase) {
        pendingPurchases.addAll(data)
    }

    fun clearRestoredPurchases() {
        restoredPurchases.clear()
    }

    fun clearPendingPurchases() {
        pendingPurchases.clear()
    }

    fun getProductDetail(productId: String): ProductDetails? = productDetailsById[productId]

    /**
     * This is true when any restored purchase lists productId among its products, and false when
     * the list is empty.
     */
    fun isProductRestored(productId: String): Boolean = restoredPurchases.any { purchase -> productId in purchase.products }

    fun isProductPurchased(productId: String): Boolean = purchases.any { purchase -> productId in purchase.products }

    fun replaceRestoredPurchases(data: List<Purchase>) {
        restoredPurchases.clear()
        restoredPurchases.addAll(data)
    }

    fun copyProductDetails(productDetails: Map<String, ProductDetails>): MutableMap<String, ProductDetails> =
        productDetails as MutableMap<String, ProductDetails>

    fun replacePurchases(data: List<Purchase>) {
        purchases.clear()
        purchases.addAll(data)
    }

    fun replacePendingPurchases(data: List<Purchase>) {
        pendingPurchases.clear()
        pendingPurchases.addAll(data)
    }
}
