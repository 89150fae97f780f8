/*
 * Updates shared lifecycle state from a stored billing result and purchase list when the observed
 * source ends. onComplete and onError run identical steps in the same order: call t() on
 * setupFailedEvents, mark the lifecycle ready, publish a PurchaseResult, publish the billing
 * result alone, then set the setup-failed flag.
 */
package com.lanbenix.billing.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.n_2
import io.reactivex.rxjava3.disposables.Disposable
import sa.e_2

class PurchaseCompletionObserver(
    private val lifecycle: BillingClientLifecycle,
    private val billingResult: n_2,
    private val purchases: List<Purchase>
) : e_2 {

    override fun a(d: Disposable) {
    }

    override fun onComplete() {
        lifecycle.setupFailedEvents.t()
        lifecycle.setReady(true)
        lifecycle.purchaseResults.o(
            PurchaseResult(
                billingResult,
                purchases
            )
        )
        lifecycle.billingResults.o(billingResult)
        lifecycle.setSetupFailed(true)
    }

    /**
     * The Throwable is not passed on, so an error leaves the same published state as a normal
     * completion.
     */
    override fun onError(e: Throwable) {
        lifecycle.setupFailedEvents.t()
        lifecycle.setReady(true)
        lifecycle.purchaseResults.o(
            PurchaseResult(
                billingResult,
                purchases
            )
        )
        lifecycle.billingResults.o(billingResult)
        lifecycle.setSetupFailed(true)
    }
}
