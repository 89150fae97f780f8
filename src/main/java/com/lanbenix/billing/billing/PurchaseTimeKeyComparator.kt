/*
 * Orders purchases by ascending purchaseTime, so sorting puts the oldest purchase first.
 */
package com.lanbenix.billing.billing

import com.android.billingclient.api.Purchase

class PurchaseTimeKeyComparator : Comparator<Purchase> {
    override fun compare(a: Purchase, b: Purchase): Int {
        return compareValues<Long>(a.purchaseTime, b.purchaseTime)
    }
}
