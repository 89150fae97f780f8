/*
 * Appends each accepted Purchase to the list passed in, so the caller's list grows in arrival
 * order.
 */
package com.lanbenix.billing.billing

import com.android.billingclient.api.Purchase
import io.reactivex.rxjava3.functions.Consumer

class PurchaseCollector(private val purchases: MutableList<Purchase>) : Consumer<Purchase> {
    fun addPurchase(purchase: Purchase) {
        purchases.add(purchase)
    }

    override fun accept(it: Purchase) {
        addPurchase(it)
    }
}
