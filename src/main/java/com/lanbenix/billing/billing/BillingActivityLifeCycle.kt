/*
 * Adapts a BillingLifecycle to an Activity's lifecycle. In onCreate it builds the
 * BillingLifecycle, registers it on the same owner, copies its LiveData references into the public
 * fields and subscribes to its events. When setup reports response code 0, the product ids from
 * eventListener are queried and onProductsLoaded fires; other codes go to onBillingError. A
 * purchase flow stores one PurchaseFlowListener, which is cleared after the next purchase result.
 * The other public methods delegate to billingClientLifecycle, so none may be called before
 * onCreate, or the lateinit access throws.
 */
package com.lanbenix.billing.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.PurchaseAccountIdTracker
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Lifecycle manager for Billing operations.
 * Wraps BillingLifecycle to provide a simplified interface for Activities/Fragments.
 *
 * Exposes LiveData observables for UI state observation and RxJava
 * operations for product and purchase handling.
 */
class BillingActivityLifeCycle(
    private val activity: Activity,
    private val application: Application
) : DefaultLifecycleObserver {

    /**
     * Assigned only in initBillingClient during onCreate; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClientLifecycle: BillingLifecycle
    /**
     * Holds the listener of the most recently launched flow. Each launch replaces it and each
     * result clears it, so one result reaches at most one listener.
     */
    private var purchaseListener: PurchaseFlowListener? = null
    /**
     * Every callback uses a safe call, so with no listener set the events are dropped and setup
     * queries empty product id lists.
     */
    var eventListener: BillingEventListener? = null

    /**
     * LiveData observables for UI state observation.
     * Taken from the BillingLifecycle instance.
     */
    var purchasesLiveData: MutableLiveData<List<Purchase>>? = null
    /**
     * Null until onCreate; then it shares the activePurchases instance of the billing lifecycle.
     */
    var purchasesFlow: LiveData<List<Purchase>>? = null
    var productDetailsLiveData: MutableLiveData<Map<String, ProductDetails>>? = null

    /**
     * Owner for the event observers, so they stop when this owner is destroyed.
     */
    private lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Listener interface for purchase flow operations.
     */
    interface PurchaseFlowListener {
        /**
         * Called when purchase result is available.
         */
        fun onPurchaseResult(billingResult: BillingResult, purchases: List<Purchase>?)

        fun onPurchaseFlowEnded()
    }

    /**
     * Launch the billing flow for a product.
     * For subscriptions the least expensive offer is used.
     */
    fun launchBillingFlow(
        productDetails: ProductDetails,
        listener: PurchaseFlowListener?
    ) {
        // A null token sends subscriptions down the cheapest-offer fallback.
        launchBillingFlowWithOffer(productDetails, null, listener)
    }

    /**
     * Launch billing flow with optional offer token for subscriptions.
     * Allows you to specify which base plan/offer to use.
     *
     * @param productDetails The product to purchase
     * @param offerToken The offer token to use (optional). If null or not offered by the product, uses the least expensive offer.
     * @param listener Callback for purchase result
     */
    fun launchBillingFlowWithOffer(
        productDetails: ProductDetails,
        offerToken: String?,
        listener: PurchaseFlowListener?
    ) {
        // Stored before any early return; the no-offer branch below clears it again.
        this.purchaseListener = listener

        // "inapp" matches the library's in-app product type; every other type, "subs" included,
        // takes the offer path.
        if (productDetails.productType == "inapp") {
            // INAPP products don't need offer token
            val billingParams = buildBillingParams(productDetails)
            billingClientLifecycle.launchBillingFlow(activity, billingParams.build())
        } else {
            // For subscriptions, use provided offer token or find the least expensive offer
            val offers = productDetails.subscriptionOfferDetails
            // The token counts only if one of this product's offers carries it exactly; a token
            // taken from another product falls back to the cheapest offer.
            val hasValidOffer = offerToken != null && offers != null && offers.any { it.offerToken == offerToken }
            val finalOfferToken = when {
                hasValidOffer -> offerToken
                // A non-null but empty offer list yields "" here, which the check below rejects.
                offers != null -> getLeastPricedOfferToken(offers)
                else -> null
            }

            // Code 4 is the library's ITEM_UNAVAILABLE response. No purchase UI opens; the result
            // goes straight to the caller's listener on this thread.
            if (finalOfferToken.isNullOrEmpty()) {
                // Create an item-unavailable BillingResult
                val billingResult = BillingResult.newBuilder()
                    .setResponseCode(4)
                    .setDebugMessage("No offer token available for product ${productDetails.productId}")
                    .build()
                // Cleared first, so a later purchaseResult event is not delivered to this listener
                // as well.
                purchaseListener = null
                listener?.onPurchaseResult(billingResult, null)
                return
            }

            val billingParams = buildBillingParamsWithOffer(productDetails, finalOfferToken)
            billingClientLifecycle.launchBillingFlow(activity, billingParams.build())
        }
    }

    /**
     * Delegates only to scheduleReconnect on the billing lifecycle.
     */
    fun endConnection() {
        billingClientLifecycle.scheduleReconnect()
    }

    /**
     * Filter subscription offers by specific tag.
     */
    fun filterOffersByTag(
        offers: List<ProductDetails.SubscriptionOfferDetails>,
        tag: String
    ): List<ProductDetails.SubscriptionOfferDetails> {
        // Keeps the offers whose offerTags contain the tag exactly, in their original order;
        // returns an empty list when none match.
        return offers.filter { tag in it.offerTags }.toMutableList()
    }

    /**
     * Apply obfuscated account ID to billing parameters.
     */
    fun applyObfuscatedAccountId(builder: BillingFlowParams.Builder): BillingFlowParams.Builder {
        // When no app instance id is available, the builder is returned unchanged and the flow
        // launches without an account id.
        PurchaseAccountIdTracker.getAppInstanceId()?.apply {
            builder.setObfuscatedAccountId(this)
        }
        return builder
    }

    // Lifecycle callbacks
    override fun onCreate(owner: LifecycleOwner) {
        // Must be set before observeBillingEvents, which registers its observers against this
        // owner.
        lifecycleOwner = owner
        // Creates billingClientLifecycle, which observeBillingEvents reads on the next line.
        initBillingClient(owner)
        observeBillingEvents()
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        // On each resume, owned purchases are queried again, but only when billing is available
        // and isPurchasesRestored reports true.
        if (billingClientLifecycle.isBillingAvailable()) {
            if (billingClientLifecycle.isPurchasesRestored()) {
                billingClientLifecycle.restorePurchases()
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Forwarded explicitly, in addition to the observer registration made in
        // initBillingClient.
        billingClientLifecycle.onDestroy(owner)
    }

    // Returns product details with RxJava
    fun getProductDetails2(productId: String, productType: String): Single<ProductDetails> {
        // The subscription's disposable joins billingClientLifecycle.disposables, so clearing that
        // container cancels a pending query. The query runs on the io scheduler and the result is
        // delivered on the main thread.
        return billingClientLifecycle.queryProductDetails(productId, productType)
            .doOnSubscribe { disposable -> billingClientLifecycle.disposables.add(disposable) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getProductDetailsList(productIds: List<String>, productType: String): Single<List<ProductDetails>> {
        // Same threading and disposal as getProductDetails2, for several ids of one product type.
        return billingClientLifecycle.queryProductDetailsList(productIds, productType)
            .doOnSubscribe { disposable -> billingClientLifecycle.disposables.add(disposable) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun isBillingServiceAvailable(): Boolean {
        // Throws until isPurchasesRestored is true, so callers must wait for setup to finish
        // first.
        if (!billingClientLifecycle.isPurchasesRestored()) {
            throw RuntimeException(
                "Cannot call isIabServiceAvailable while Billing Client Initializer not finish!"
            )
        }
        // Response code 0 is the library's OK code.
        return billingClientLifecycle.responseCode == 0
    }

    fun isBillingAvailable(): Boolean = billingClientLifecycle.isBillingAvailable()

    /**
     * Queries the owned purchases again and refills PurchaseCache, as at setup.
     */
    fun syncPurchases(): Completable = Completable.fromAction { billingClientLifecycle.restorePurchases() }

    /**
     * Hands new purchases to the billing lifecycle, which acknowledges them and adds them to
     * PurchaseCache.
     */
    fun handlePurchases(purchases: List<Purchase>): Completable =
        billingClientLifecycle.handlePurchases(purchases, true)

    fun isBillingClientReady(): Boolean {
        // Readiness is taken from isSubscriptionSupported on the billing lifecycle.
        return billingClientLifecycle.isSubscriptionSupported()
    }

    /**
     * Delegates to consumeAllPurchases; the result may be null.
     */
    fun queryPurchases(): Completable? {
        return billingClientLifecycle.consumeAllPurchases()
    }

    /**
     * Delegates to consumePurchases; the result may be null.
     */
    fun acknowledgePurchases(purchases: List<Purchase>): Completable? {
        return billingClientLifecycle.consumePurchases(purchases)
    }

    /**
     * Returns the billingPeriod of the first zero-priced phase, scanning offers and phases in
     * order. For example, a free phase "P7D" before a paid "P1M" returns "P7D". Non-subscription
     * products, or offers with no free phase, return "".
     */
    fun getFreeTrialPeriod(productDetails: ProductDetails): String {
        if (productDetails.productType == "subs") {
            val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
            if (!subscriptionOfferDetails.isNullOrEmpty()) {
                for (offerDetails in subscriptionOfferDetails) {
                    val pricingPhases = offerDetails.pricingPhases.pricingPhaseList
                    for (pricingPhase in pricingPhases) {
                        if (pricingPhase.priceAmountMicros == 0L) {
                            return pricingPhase.billingPeriod
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * Returns the formatted price of the cheapest paid phase across all offers. For phases of 0,
     * 4990000 and 2990000 micros, it returns the text of the 2990000 phase.
     */
    fun getLowestFormattedPrice(productDetails: ProductDetails): String {
        // Stays "Unavailable" when there are no offer details or every phase is free.
        var lowestFormattedPrice = "Unavailable"
        val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
        if (!subscriptionOfferDetails.isNullOrEmpty()) {
            var lowestPrice = Long.MAX_VALUE
            for (offerDetails in subscriptionOfferDetails) {
                for (pricingPhase in offerDetails.pricingPhases.pricingPhaseList) {
                    val price = pricingPhase.priceAmountMicros
                    // The range starts at 1, so free phases are skipped; it excludes lowestPrice,
                    // so on a tie the first phase seen wins.
                    if (price in 1L until lowestPrice) {
                        lowestPrice = pricingPhase.priceAmountMicros
                        lowestFormattedPrice = pricingPhase.formattedPrice
                    }
                }
            }
        }
        return lowestFormattedPrice
    }

    private fun onBillingSetupFinished(responseCode: Int, debugMessage: String) {
        if (responseCode == 0) {
            // A null listener yields empty id lists, which are still passed to queryAllProducts.
            val inapp = eventListener?.getInAppProductIds() ?: mutableListOf()
            val subs = eventListener?.getSubscriptionProductIds() ?: mutableListOf()

            // If loading fails, onBillingError receives the setup's code 0 and setup debug
            // message, not the query error.
            billingClientLifecycle.queryAllProducts(inapp, subs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(c: Disposable) {
                    }

                    override fun onComplete() {
                        eventListener?.onProductsLoaded()
                    }

                    override fun onError(e: Throwable) {
                        eventListener?.onBillingError(responseCode, debugMessage)
                    }
                })
        } else {
            eventListener?.onBillingError(responseCode, debugMessage)
        }
    }

    private fun initBillingClient(owner: LifecycleOwner) {
        // A new instance is created on each onCreate and observes the owner's lifecycle directly.
        billingClientLifecycle = BillingLifecycle(application)
        owner.lifecycle.addObserver(billingClientLifecycle)

        // These fields share the LiveData instances of the billing lifecycle; purchasesLiveData is
        // its purchaseHistory.
        purchasesLiveData = billingClientLifecycle.purchaseHistory
        purchasesFlow = billingClientLifecycle.activePurchases
        productDetailsLiveData = billingClientLifecycle.productDetailsMap
    }

    /**
     * Every observer is bound to lifecycleOwner. The handlers for purchaseResult and billingResult
     * assert non-null values with "!!", so a null emission throws.
     */
    private fun observeBillingEvents() {
        // Observe purchase result using SingleLiveEvent
        billingClientLifecycle.purchaseResult.observe(lifecycleOwner) { purchaseUpdateResponse ->
            onPurchasesUpdated(
                billingResult = purchaseUpdateResponse!!.billingResult,
                purchases = purchaseUpdateResponse.purchases
            )
        }

        // Observe purchases using SingleLiveEvent
        billingClientLifecycle.purchases.observe(lifecycleOwner) { purchases ->
            eventListener?.onPurchasesLoaded(purchases ?: mutableListOf())
        }

        // Observe setup finished event using SingleLiveEvent
        billingClientLifecycle.billingResult.observe(lifecycleOwner) { result ->
            onBillingSetupFinished(
                responseCode = result!!.responseCode,
                debugMessage = result.debugMessage
            )
        }

        // Observe service error event
        billingClientLifecycle.serviceErrorEvent.observe(lifecycleOwner) {
            eventListener?.onServiceError()
        }

        // Observe disconnect event
        billingClientLifecycle.disconnectEvent.observe(lifecycleOwner) {
            eventListener?.onServiceDisconnected()
        }
    }

    /**
     * A result that arrives with no flow launched finds a null listener and is dropped.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Notify the purchase listener if available
        purchaseListener?.onPurchaseResult(billingResult, purchases)
        // Clear listener after callback
        purchaseListener = null
    }

    private fun buildBillingParams(productDetails: ProductDetails): BillingFlowParams.Builder {
        val builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            )
        // Both builders add the account id the same way, so in-app and subscription flows carry
        // the same identifier.
        return applyObfuscatedAccountId(builder)
    }

    /**
     * Build billing params for subscription with specific offer token.
     */
    private fun buildBillingParamsWithOffer(productDetails: ProductDetails, offerToken: String): BillingFlowParams.Builder {
        val builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder() // Build ProductDetailsParam for the subscription
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
                )
            )
        return applyObfuscatedAccountId(builder)
    }

    /**
     * Find the offer token with the lowest price from available offers.
     */
    private fun getLeastPricedOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>): String {
        // Stays "" when the list is empty; launchBillingFlowWithOffer treats that as no offer.
        var offerToken = ""
        var leastPricedOffer: ProductDetails.SubscriptionOfferDetails
        var leastPrice = Long.MAX_VALUE

        if (offerDetails.isNotEmpty()) {
            for (offer in offerDetails) {
                for (price in offer.pricingPhases.pricingPhaseList) {
                    // Every phase is compared, free trial phases included, so an offer with a
                    // zero-priced phase wins. For example, offer A with phases [0, 9990000] beats
                    // offer B with [4990000], because 0 < 4990000. The strict comparison keeps the
                    // earlier offer on ties.
                    if (price.priceAmountMicros < leastPrice) {
                        leastPrice = price.priceAmountMicros
                        leastPricedOffer = offer
                        offerToken = leastPricedOffer.offerToken
                    }
                }
            }
        }
        return offerToken
    }

}
