/*
 * Paywall screen built on a shared dual-weekly purchase base, which it configures with product
 * ids, a feature list and logo behaviour. Billing outcomes come back through the override
 * callbacks. A purchase result refreshes the global purchased flag, and a billing error opens a
 * blocking dialog that closes the screen. The product id lists live in the companion so the splash
 * screen can query the same products.
 */
package com.lanbenix.fluidwallpaper.ui.purchase

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.billing.ui.DualWeeklyPurchaseActivity
import com.lanbenix.billing.ui.FeatureItem
import com.lanbenix.fluidwallpaper.R

class PurchaseActivity : DualWeeklyPurchaseActivity() {

    companion object {
        /**
         * Passed to the base as extra product ids. SplashActivity reuses this list as its
         * subscription ids.
         */
        val subscriptionSkus: List<String> = listOf(
            "pro_weekly",
            "pro_weekly_9",
            "pro_weekly_14",
            "weekly_trial3d_2026",
            "weekly_notrial_1_2026",
            "weekly_notrial_2_2026",
            "weekly_notrial_3_2026",
            "pro_monthly",
            "pro_yearly",
            "pro_yearly_39",
            "pro_yearly_discount",
            "pro_yearly_discount_2",
        )

        /**
         * Used as the billing product ids here and as the in-app ids on the splash screen.
         */
        val inAppSkus: List<String> = listOf("remove_ads2")
    }

    /**
     * It cannot be cancelled, so OK, which finishes the activity, is the only way out.
     */
    fun showErrorDialog() {
        AlertDialog.Builder(this@PurchaseActivity, android.R.style.Theme_Material_Dialog_Alert)
            .setCancelable(false)
            .setTitle(R.string.purchase_error)
            .setMessage(R.string.purchase_error_note)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .create()
            .show()
    }

    override fun productIdsForBilling(): List<String> = inAppSkus

    override fun getExtraProductIds(): List<String> = subscriptionSkus

    override fun shouldSkipBilling(): Boolean = false

    override fun shouldPulseLogo(): Boolean = true

    /**
     * Six entries in order, the first built with zero resource ids.
     */
    override fun getFeatureList(): List<FeatureItem> = listOf(
        FeatureItem(0, 0, false),
        FeatureItem(R.drawable.ic_compare_2, R.string.text_compare_2, false),
        FeatureItem(R.drawable.ic_compare_3, R.string.text_compare_3, false),
        FeatureItem(R.drawable.ic_compare_1, R.string.text_compare_1, false),
        FeatureItem(R.drawable.ic_compare_led, R.string.text_compare_5, false),
        FeatureItem(R.drawable.ic_compare_4, R.string.text_compare_4, false),
    )

    override fun onBillingSetupComplete() { /* no-op */
    }

    /**
     * Derives the flag from hasAnyPurchase() rather than from the passed list, then shows the
     * success toast.
     */
    override fun onPurchaseResult(billingResult: BillingResult, list: List<Purchase>?) {
        AdsConstant.isPurchased = hasAnyPurchase()
        Toast.makeText(this@PurchaseActivity, getString(R.string.lb_subscribe_success), Toast.LENGTH_SHORT).show()
    }

    override fun onBillingError(responseCode: Int, message: String) {
        showErrorDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate with the activity as lifecycle owner. The callback is
        // enabled, so back presses on this screen do nothing.
        onBackPressedDispatcher.addCallback(this@PurchaseActivity, BackPressCallback())
    }
}
