package com.lanbenix.billing.base

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.billing.BillingEventListener
import com.lanbenix.billing.ext.BillingPeriodParser
import com.lanbenix.billing.model.PlanOffer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class BaseBillingActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseBillingActivity"
        /**
         * Inset passes closer together than this restart the timer, so onDelayElapsed runs only
         * after they settle.
         */
        private const val DELAY_MS = 100L
    }

    /**
     * The [BillingActivityLifeCycle] manager, created in [onCreate].
     */
    var billingLifeCycle: BillingActivityLifeCycle? = null
    /**
     * Bound to the main looper, so onDelayElapsed always runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var pendingRunnable: Runnable? = null

    abstract fun createContentView(): View

    /**
     * Returns the BillingEventListener implementation for this Activity.
     * Subclasses implement this to provide their billing configuration.
     */
    abstract fun createBillingHelper(): BillingEventListener

    /**
     * Called [DELAY_MS] ms after the last window insets pass, unless the
     * activity is finishing or destroyed by then.
     */
    open fun onDelayElapsed() {}

    // ─── Transparent / System Bar helpers ──────────────────────────────

    /**
     * Makes the status bar and navigation bar transparent.
     *
     * @param lightStatusText true if status bar text should be dark, false for white
     */
    fun setTransparentSystemBars(lightStatusText: Boolean) {
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.navigationBarColor = Color.TRANSPARENT
        if (lightStatusText) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    // ─── Window inset handling ────────────────────────────────────────

    /**
     * Applies edge-to-edge window insets.
     *
     * @param rootView     The view that receives the insets; in landscape mode its
     *                     margins are set to the system bar insets
     * @param scrollView   Optional view that gets the bottom inset as margin in portrait mode
     * @param view         The view whose height is set to the scroll view's height
     *                     in portrait mode
     */
    fun applyWindowInsets(rootView: View, scrollView: View?, view: View) {
        val isPortrait = resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT

        // Orientation is read once per call; the listener chosen here stays until
        // applyWindowInsets is called again.
        if (isPortrait) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
                val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                scrollView?.let { sv ->
                    (sv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = systemBars.bottom
                    }.let { scrollView.layoutParams = it }
                }
                // Posted so the height is read after layout; a zero height means not yet measured
                // and is skipped.
                scrollView?.post {
                    val svHeight = scrollView.height
                    if (svHeight > 0) {
                        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            height = svHeight
                        }.let { view.layoutParams = it }
                    }
                }
                // Every inset pass restarts the delay, so several passes in a row lead to one
                // onDelayElapsed call.
                scheduleFinish()
                // Consumed, so child views do not also apply these insets.
                WindowInsetsCompat.CONSUMED
            }
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
                val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                (rootView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = systemBars.top
                    bottomMargin = systemBars.bottom
                    leftMargin = systemBars.left
                    rightMargin = systemBars.right
                }.let { rootView.layoutParams = it }
                scheduleFinish()
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    // ─── Activity lifecycle ───────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createContentView())
        val app = application
        billingLifeCycle = BillingActivityLifeCycle(this, app)
        billingLifeCycle?.eventListener = createBillingHelper()
        // Reads the listener back from the lifecycle instead of calling createBillingHelper again,
        // so initialize runs on the registered instance.
        billingLifeCycle?.eventListener?.initialize()
    }

    fun scheduleFinish() {
        // Cancels the earlier runnable so only the latest one is pending.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = Runnable {
            // The activity can finish or be destroyed within the delay, so the callback checks
            // first.
            if (!isFinishing && !isDestroyed) {
                onDelayElapsed()
            }
        }
        handler.postDelayed(pendingRunnable!!, DELAY_MS)
    }

    override fun onDestroy() {
        // Removes the pending callback so it cannot run after destroy or keep the activity
        // referenced through the handler.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    // ─── Public API ───────────────────────────────────────────────────

    fun isBillingConnected(): Boolean = billingLifeCycle?.isBillingClientReady() == true

    fun isBillingAvailable(): Boolean = billingLifeCycle?.isBillingAvailable() == true

    /**
     * Runs the lifecycle's purchase sync on the io scheduler; the result is ignored.
     */
    fun syncPurchases() {
        // When billingLifeCycle is null nothing runs. Errors are dropped and the subscription is
        // not kept, so it is not cancelled on destroy.
        billingLifeCycle?.syncPurchases()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {}

                override fun onComplete() {}

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Hands [purchases] to the lifecycle on the io scheduler; the result is ignored.
     */
    fun handlePurchases(purchases: List<Purchase>?) {
        // A null list is ignored.
        if (purchases != null) {
            billingLifeCycle?.handlePurchases(purchases)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}
                })
        }
    }

    /**
     * Launches the purchase flow for a product.
     *
     * @param productDetails The [ProductDetails] to purchase
     * @param callback       Called with the purchase result
     */
    fun launchPurchaseFlow(
        productDetails: ProductDetails?,
        callback: BillingActivityLifeCycle.PurchaseFlowListener?
    ) {
        // A null productDetails throws here only when billingLifeCycle is set; a null receiver
        // skips evaluating the argument.
        billingLifeCycle?.launchBillingFlow(productDetails!!, callback)
    }

    /**
     * Launches the purchase flow for a specific subscription offer.
     */
    fun launchPurchaseWithOffer(
        productDetails: ProductDetails?,
        offerToken: String?,
        callback: BillingActivityLifeCycle.PurchaseFlowListener?
    ) {
        // Unlike launchPurchaseFlow, a null productDetails is skipped; a null offerToken is still
        // passed through.
        if (productDetails != null) {
            billingLifeCycle?.launchBillingFlowWithOffer(productDetails, offerToken, callback)
        }
    }

    /**
     * Launches the purchase flow from a [PlanOffer].
     */
    fun launchPurchaseModel(
        offer: PlanOffer?,
        callback: BillingActivityLifeCycle.PurchaseFlowListener?
    ) {
        if (offer != null) {
            billingLifeCycle?.launchBillingFlowWithOffer(
                offer.productDetails, offer.offerToken, callback
            )
        }
    }

    /**
     * Queries a single product's details.
     */
    fun queryProduct(productId: String, productType: String): Single<ProductDetails>? {
        // Returns null when no billing lifecycle exists, as before onCreate.
        return billingLifeCycle?.getProductDetails2(productId, productType)
    }

    /**
     * Queries the details of several products.
     */
    fun queryProductList(
        productIds: List<String>,
        productType: String
    ): Single<List<ProductDetails>>? {
        return billingLifeCycle?.getProductDetailsList(productIds, productType)
    }

    /**
     * Returns [LiveData] with the map of product details.
     */
    fun getProductDetailsLiveData(): LiveData<Map<String, ProductDetails>>? {
        return billingLifeCycle?.productDetailsLiveData
    }

    /**
     * Returns [LiveData] with the lifecycle's purchase list.
     */
    fun getPurchaseHistoryLiveData(): LiveData<List<Purchase>>? {
        return billingLifeCycle?.purchasesLiveData
    }

    /**
     * Returns [LiveData] with the lifecycle's purchase updates.
     */
    fun getPurchaseUpdateLiveData(): LiveData<List<Purchase>>? {
        return billingLifeCycle?.purchasesFlow
    }

    /**
     * Ends the billing client connection.
     */
    fun endBillingConnection() {
        billingLifeCycle?.endConnection()
    }

    // ─── Purchase status queries ───────────────────────────────────────

    /**
     * Returns true if any of the listener's product or subscription ids is
     * marked as purchased in [PurchaseCache].
     */
    fun hasAnyPurchase(): Boolean {
        val helper = billingLifeCycle?.eventListener
        // With no listener both id lists are empty, so the result is false.
        val allIds = helper?.getInAppProductIds().orEmpty() + helper?.getSubscriptionProductIds().orEmpty()
        return allIds.any { PurchaseCache.getInstance().isProductPurchased(it) }
    }

    fun getPriceText(productDetails: ProductDetails?): String {
        // Every path that cannot find a price returns this same text.
        if (productDetails == null) return "Unavailable"

        // Check product type first — one-time purchases use oneTimePurchaseOfferDetails
        if (productDetails.productType == BillingClient.ProductType.INAPP) {
            return productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: "Unavailable"
        }

        // For subscriptions the lifecycle picks the lowest offer price; null falls through to
        // "Unavailable".
        val offerPrice = billingLifeCycle?.getLowestFormattedPrice(productDetails)
        if (offerPrice != null) return offerPrice

        return "Unavailable"
    }

    /**
     * Parses the free-trial period of [productDetails] with [BillingPeriodParser.parseDays].
     */
    fun getPriceInt(productDetails: ProductDetails?): Int {
        // A null productDetails or lifecycle passes null to parseDays.
        val freeTrialPeriod = productDetails?.let { product -> billingLifeCycle?.getFreeTrialPeriod(product) }
        return BillingPeriodParser.parseDays(freeTrialPeriod)
    }

    /**
     * Same as [getPriceInt] for the product details cached under [productId].
     */
    fun getPriceIntById(productId: String): Int {
        val cache = PurchaseCache.getInstance()
        // Reads the cached details and does not query billing; an id missing from the cache passes
        // null to parseDays.
        val product = cache.getProductDetail(productId)
        return BillingPeriodParser.parseDays(product?.let { billingLifeCycle?.getFreeTrialPeriod(it) })
    }
}
