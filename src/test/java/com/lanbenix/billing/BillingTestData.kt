/*
 * JSON product catalogues for the billing tests, built from one phase template. Tests can write a
 * chosen set of catalogues to a temporary file named through a system property, run the main
 * looper until asynchronous work lands, and empty the shared billing caches between tests.
 */
package com.lanbenix.billing

import android.os.Looper
import com.android.billingclient.api.BillingClient
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A catalogue in the stand-in's format: the trial weekly, a direct weekly with an intro price, the yearly discount. */
object BillingTestData {
    /**
     * Returns one pricing phase in USD. A cycle count of 0 goes with mode 1 for the open-ended
     * renewal, and 1 goes with mode 2 for a single finite phase.
     */
    private fun phase(price: String, micros: Long, period: String, cycles: Int, mode: Int) =
        """{"formattedPrice": "$price", "priceAmountMicros": $micros, "priceCurrencyCode": "USD", "billingPeriod": "$period", "billingCycleCount": $cycles, "recurrenceMode": $mode}"""

    /**
     * A trial offer tagged "trial": free for 3 days, then $14.99 weekly.
     */
    val TRIAL_WEEKLY = """{"productId": "weekly_trial3d_2026", "type": "subs", "subscriptionOffers": [
        {"basePlanId": "weekly", "offerId": "trial", "offerToken": "trial-token", "offerTags": ["trial"], "pricingPhases": [
          ${phase("Free", 0, "P3D", 1, 2)}, ${phase("$14.99", 14_990_000, "P1W", 0, 1)}]}]}"""

    /**
     * A base plan at $11.99 weekly with no offer id, next to an "intro" offer that charges $1.99
     * for the first week and then $11.99.
     */
    val DIRECT_WEEKLY = """{"productId": "weekly_notrial_1_2026", "type": "subs", "subscriptionOffers": [
        {"basePlanId": "weekly", "offerToken": "base-token", "pricingPhases": [${phase("$11.99", 11_990_000, "P1W", 0, 1)}]},
        {"basePlanId": "weekly", "offerId": "intro", "offerToken": "intro-token", "pricingPhases": [
          ${phase("$1.99", 1_990_000, "P1W", 1, 2)}, ${phase("$11.99", 11_990_000, "P1W", 0, 1)}]}]}"""

    /**
     * A single yearly base plan at $29.99.
     */
    val YEARLY_DISCOUNT = """{"productId": "pro_yearly_discount_2", "type": "subs", "subscriptionOffers": [
        {"basePlanId": "yearly", "offerToken": "yearly-token", "pricingPhases": [${phase("$29.99", 29_990_000, "P1Y", 0, 1)}]}]}"""

    /**
     * Joins the given products into one JSON array. The file is deleted when the JVM exits, while
     * the property stays set until noCatalogue clears it.
     */
    fun useCatalogue(vararg products: String) {
        val file = File.createTempFile("catalogue", ".json").apply { deleteOnExit() }
        file.writeText(products.joinToString(",", "[", "]"))
        System.setProperty(BillingClient.CATALOG_PROPERTY, file.path)
    }

    fun noCatalogue() {
        System.clearProperty(BillingClient.CATALOG_PROPERTY)
    }

    /** Runs the main looper, letting the Rx io threads hand their results back, until [done]. */
    fun idleUntil(done: () -> Boolean) {
        // Tries up to 500 rounds of 10 ms (about 5 s) and never fails on its own. The last idle
        // runs even after a timeout, so that work posted late still gets delivered.
        val looper = shadowOf(Looper.getMainLooper())
        repeat(500) {
            looper.idle()
            if (done()) return
            Thread.sleep(10)
        }
        looper.idle()
    }

    /**
     * Empties the purchases, the restored and pending lists, and the product details.
     */
    fun resetCaches() {
        PurchaseCache.getInstance().replacePurchases(emptyList())
        PurchaseCache.getInstance().clearRestoredPurchases()
        PurchaseCache.getInstance().clearPendingPurchases()
        ProductDetailsStore.productDetails = emptyMap()
    }
}
