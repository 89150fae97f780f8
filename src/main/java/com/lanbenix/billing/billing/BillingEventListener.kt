package com.lanbenix.billing.billing

import com.android.billingclient.api.Purchase

/**
 * What a screen gives [BillingActivityLifeCycle] and hears back from it: the product ids queried
 * once billing is set up, and the billing events.
 */
interface BillingEventListener {
    fun getInAppProductIds(): List<String>

    fun getSubscriptionProductIds(): List<String>

    /**
     * Attaches the screen's [BillingActivityLifeCycle] to its lifecycle, which starts the billing
     * connection. Called once the listener is set.
     */
    fun initialize()

    /** Setup succeeded and the product details of both id lists were queried. */
    fun onProductsLoaded()

    /** Setup or the product query failed. */
    fun onBillingError(responseCode: Int, message: String)

    /** The acknowledged purchases changed. */
    fun onPurchasesLoaded(purchases: List<Purchase>)

    /** The billing service answered the setup with an error. */
    fun onServiceError()

    /** The connection to the billing service was lost; it reconnects by itself. */
    fun onServiceDisconnected()
}
