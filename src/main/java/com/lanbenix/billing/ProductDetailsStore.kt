/*
 * Holds a single shared map of ProductDetails, which is swapped by reassigning the whole map.
 */
package com.lanbenix.billing

import com.android.billingclient.api.ProductDetails

internal object ProductDetailsStore {
    var productDetails: Map<String, ProductDetails> = emptyMap()
}
