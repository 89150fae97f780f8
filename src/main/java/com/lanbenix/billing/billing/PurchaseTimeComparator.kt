package com.lanbenix.billing.billing

import com.android.billingclient.api.Purchase

/**
 * Ascending by purchaseTime; under compareValues a null sorts before any value.
 */
class PurchaseTimeComparator : Comparator<Purchase> {
    override fun compare(a: Purchase, b: Purchase): Int {
        return compareValues(a.purchaseTime, b.purchaseTime)
    }
}
