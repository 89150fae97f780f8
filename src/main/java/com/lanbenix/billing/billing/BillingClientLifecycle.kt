/*
 * Keeps one Google Play BillingClient connected for the app, reconnecting after a doubling delay,
 * and turns its callbacks and async queries into Rx sources and observable holders. Lifecycle
 * onCreate builds the client and schedules the first connection attempt. A successful setup
 * triggers restorePurchases, which queries in-app and subscription purchases together, sorts them
 * by state into PurchaseStore, acknowledges purchased items and publishes the result to purchases
 * and acknowledgedPurchases. New purchases from onPurchasesUpdated take the same handlePurchases
 * and acknowledgePurchases path, but they are added to the store instead of replacing it.
 * Product-detail queries, flow launch and consumption all go through the single billingClient
 * field, which stays null until startBillingConnection runs.
 */
package com.lanbenix.billing.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.k0_2
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.lanbenix.billing.PurchaseStore
import com.lanbenix.billing.SingleLiveEvent
import io.reactivex.rxjava3.disposables.a_2
import kotlin.math.min
import sa.b_2
import sa.e_2
import sa.l0_2
import sa.u0_2
import sa.x0_2

/**
 * BillingClientLifecycle - 管理 Billing Client 连接生命周期
 *
 * 这个类实现了 BillingClientStateListener 和 PurchasesUpdatedListener，
 * 处理所有与 Google Play Billing 的交互。
 */
class BillingClientLifecycle(
    val application: Application
) : DefaultLifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * RxJava 3 资源管理
     */
    val disposables = a_2()

    // SingleLiveEvent 用于一次性事件
    val purchaseResults = SingleLiveEvent<PurchaseResult>()
    /**
     * Fired through call() on each service disconnect, just before the next reconnect attempt is
     * scheduled.
     */
    val disconnectEvents = SingleLiveEvent<Void>()
    /**
     * Fired when the combined purchase query in restorePurchases fails.
     */
    val setupFailedEvents = SingleLiveEvent<Void>()
    /**
     * Receives the BillingResult when setup finishes with a non-OK code, or a result built with
     * the fixed code 6 when the purchase restore fails.
     */
    val billingResults = SingleLiveEvent<BillingResult>()

    // 普通 LiveData 用于可订阅的状态
    val purchases = k0_2<List<Purchase>?>()

    /**
     * Refilled from PurchaseStore.getOwnedPurchases on every handlePurchases pass, before
     * acknowledgement of that batch finishes.
     */
    val ownedPurchases = k0_2<List<Purchase>?>()

    val productDetailsCache = k0_2<Map<String, ProductDetails>?>()

    /**
     * Receives the same list as purchases whenever an acknowledgement batch changes the purchase
     * set; see acknowledgePurchases.
     */
    var acknowledgedPurchases = SingleLiveEvent<List<Purchase>>()

    /**
     * Starts true and is set false only when setup returns a non-OK code; the restore failure
     * branch sets it to true.
     */
    var ready = true
        private set
    /**
     * Holds -1 until the first onBillingSetupFinished, then the latest setup response code.
     */
    var billingResponseCode = -1
        private set
    /**
     * Set true on a non-OK setup or a failed restore; this class never sets it back to false.
     */
    var setupFailed = false
    /**
     * Null until startBillingConnection; every ?. call on it is skipped before then, so sources
     * that wait on its callbacks emit nothing in that case.
     */
    private var billingClient: BillingClient? = null

    // 重连策略
    private var reconnectDelayMs = INITIAL_RECONNECT_DELAY_MS

    /**
     * Builds the client and schedules its first connection; onDestroy is the only other lifecycle
     * callback here that does any work.
     */
    override fun onCreate(owner: LifecycleOwner) {
        startBillingConnection()
    }

    override fun onStart(owner: LifecycleOwner) {
        // Start - no action needed
    }

    override fun onResume(owner: LifecycleOwner) {
        // Resume - no action needed
    }

    override fun onPause(owner: LifecycleOwner) {
        // Pause - no action needed
    }

    override fun onStop(owner: LifecycleOwner) {
        // Stop - no action needed
    }

    /**
     * Calls e() on the shared disposables, then ends the connection only if the client reports
     * ready.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        disposables.e()
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
        }
    }

    /**
     * Builds a new client with pending purchases enabled and this object as the purchases
     * listener, replacing any previous one. startConnection is not called here but from the
     * delayed task, so the first attempt waits for the current reconnectDelayMs.
     */
    fun startBillingConnection() {
        billingClient = BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // The connection itself is started by the delayed reconnect
        scheduleReconnect()
    }

    /**
     * Posts one connection attempt on the main looper after the current delay, then doubles the
     * delay for the next call, capped at 15 minutes. Successive calls wait 1000, 2000, 4000 …
     * 512000 ms; the next doubling, 1024000, exceeds 900000, so the delay stays at 900000 until a
     * successful setup resets it.
     */
    fun scheduleReconnect() {
        mainHandler.postDelayed({
            // Checked when the task runs, not when it is posted, so the attempt is skipped if the
            // client connected in the meantime or was never built.
            if (billingClient?.isReady != true && billingClient != null) {
                billingClient?.startConnection(this)
            }
        }, reconnectDelayMs)
        // The doubling happens after posting, so this call used the old value; min keeps the value
        // at or below 900000 ms however often it is doubled.
        reconnectDelayMs = min(reconnectDelayMs * 2, MAX_RECONNECT_DELAY_MS)
    }

    /**
     * Each disconnect notifies observers and queues another attempt with the grown delay.
     */
    override fun onBillingServiceDisconnected() {
        disconnectEvents.call()
        scheduleReconnect()
    }

    /**
     * Records the code whatever it is. OK resets the backoff to 1000 ms and restores purchases;
     * any other code marks setup as failed and forwards the result to billingResults.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        billingResponseCode = responseCode

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                reconnectDelayMs = INITIAL_RECONNECT_DELAY_MS
                restorePurchases()
            }
            else -> {
                ready = false
                billingResults.o(billingResult)
                setupFailed = true
            }
        }
    }

    /**
     * OK with a list runs handlePurchases in add mode (isAcknowledge = true) and reports to
     * purchaseResults only after that chain ends, with the same result whether it completes or
     * errors. OK with a null list, and any non-OK code, are reported at once; a non-OK code is
     * reported with whatever list the library passed.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    purchaseResults.o(PurchaseResult(billingResult, null))
                } else {
                    handlePurchases(purchases, isAcknowledge = true).b(object : e_2 {
                        override fun a(d: io.reactivex.rxjava3.disposables.d_2) {
                        }

                        override fun onComplete() {
                            purchaseResults.o(PurchaseResult(billingResult, purchases))
                        }

                        override fun onError(e: Throwable) {
                            purchaseResults.o(PurchaseResult(billingResult, purchases))
                        }
                    })
                }
            }

            else -> {
                purchaseResults.o(PurchaseResult(billingResult, purchases))
            }
        }
    }

    /**
     * Rx wrapper over the listener overload below. An OK answer is emitted and also saved in
     * PurchaseStore, and the save runs even when d() stops the emission. A non-OK answer becomes
     * an error whose message is "code: debugMessage". With no client built, the listener is never
     * called and nothing is emitted.
     */
    fun queryProductDetailsList(
        productIds: List<String>,
        productType: String
    ): u0_2<List<ProductDetails>> {
        return u0_2.S { emitter ->
            queryProductDetailsList(productIds, productType) { billingResult, productDetails ->
                when {
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                        if (!emitter.d()) {
                            emitter.onSuccess(productDetails)
                        }
                        PurchaseStore.getInstance().saveProductDetailsList(productDetails)
                    }

                    !emitter.d() -> {
                        emitter.onError(
                            Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}")
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds one Product entry per id, all with the same productType, and hands the query and the
     * listener to the client.
     */
    fun queryProductDetailsList(
        productIds: List<String>,
        productType: String,
        listener: ProductDetailsResponseListener
    ) {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                productIds.map { productId ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()
                }
            )
            .build()

        billingClient?.queryProductDetailsAsync(params, listener)
    }

    /**
     * Single-product variant: queries a one-element list and emits its first entry, also saving
     * it. An OK answer with an empty list, as for an unknown id, is still turned into an error
     * whose message carries the OK code.
     */
    fun queryProductDetail(productId: String, productType: String): u0_2<ProductDetails> {
        return u0_2.S { emitter ->
            queryProductDetailsList(listOf(productId), productType) { billingResult, productDetailsList ->
                when {
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                        if (productDetailsList.isEmpty()) {
                            emitter.onError(
                                Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}")
                            )
                        } else {
                            emitter.onSuccess(productDetailsList[0])
                            PurchaseStore.getInstance().saveProductDetails(productDetailsList[0])
                        }
                    }

                    else -> {
                        emitter.onError(
                            Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}")
                        )
                    }
                }
            }
        }
    }

    /**
     * Full resync, run after each successful setup. The combined query result goes through
     * handlePurchases in replace mode, and PurchaseCompletionObserver receives the BillingResult
     * and the list.
     */
    fun restorePurchases() {
        zipPurchases().b(object : x0_2<Pair<BillingResult, List<Purchase>>> {
            override fun a(d: io.reactivex.rxjava3.disposables.d_2) {
            }

            override fun onSuccess(purchases: Pair<BillingResult, List<Purchase>>) {
                val (billingResult, purchaseList) = purchases
                handlePurchases(purchaseList, isAcknowledge = false).b(
                    PurchaseCompletionObserver(this@BillingClientLifecycle, billingResult, purchaseList)
                )
            }

            // On failure, setup is reported as failed through setupFailedEvents and
            // billingResults, using a result built with the fixed code 6.
            override fun onError(e: Throwable) {
                val billingResult = BillingResult.newBuilder()
                    .setResponseCode(6)
                    .build()
                setupFailedEvents.call()
                ready = true
                billingResults.o(billingResult)
                setupFailed = true
            }
        })
    }

    /**
     * Sorts purchases by state. PURCHASED items go on to acknowledgement, PENDING items go to
     * PurchaseStore's pending list, and every other state goes to its unspecified list. In replace
     * mode (isAcknowledge = false) those two store lists are cleared first, so they mirror exactly
     * this query; in add mode they accumulate.
     */
    private fun handlePurchases(
        purchaseList: List<Purchase>,
        isAcknowledge: Boolean
    ): b_2 {
        if (!isAcknowledge) {
            PurchaseStore.getInstance().clearPendingPurchases()
            PurchaseStore.getInstance().clearUnspecifiedPurchases()
        }
        val unacknowledgedList = mutableListOf<Purchase>()
        val pendingPurchases = mutableListOf<Purchase>()

        purchaseList.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    unacknowledgedList.add(purchase)
                }
                Purchase.PurchaseState.PENDING -> {
                    pendingPurchases.add(purchase)
                    PurchaseStore.getInstance().addPendingPurchase(purchase)
                }
                else -> {
                    PurchaseStore.getInstance().addUnspecifiedPurchase(purchase)
                }
            }
        }

        // Published before acknowledgement runs, so it reflects the store as updated just above.
        ownedPurchases.o(PurchaseStore.getInstance().getOwnedPurchases())
        return acknowledgePurchases(unacknowledgedList, isAcknowledge)
    }

    /**
     * Each purchase becomes its own acknowledgement source and the results are combined. Every
     * acknowledged purchase is appended to acknowledgedList through d2, and errors go to
     * ErrorLogger. The W1 block then writes the outcome to the store and the holders.
     */
    fun acknowledgePurchases(
        unacknowledgedList: List<Purchase>,
        isAcknowledge: Boolean
    ): b_2 {
        // Collects the purchases whose acknowledgement succeeded
        val acknowledgedList = mutableListOf<Purchase>()

        return l0_2.s0(
            unacknowledgedList.map { purchase ->
                createAcknowledgeSingle(purchase)
            }.map { single ->
                single.s2()
                    .i5(2L)
                    .A4(l0_2.j2())
            }
        )
            .d2 { acknowledgedList.add(it) }
            .b2(ErrorLogger)
            .W1 {
                // Replace mode: the store's purchases become exactly this batch, and both holders
                // receive the batch, but only when its token set differs from the current
                // purchases value.
                if (!isAcknowledge) {
                    PurchaseStore.getInstance().setPurchases(acknowledgedList)
                    if (!isSamePurchaseList(purchases.f(), acknowledgedList)) {
                        purchases.o(acknowledgedList)
                        acknowledgedPurchases.o(acknowledgedList)
                    }
                } else {
                    // Add mode: the batch is appended to the store and the store's whole list is
                    // published; the change check compares the current value with this batch.
                    PurchaseStore.getInstance().addPurchases(acknowledgedList)
                    if (!isSamePurchaseList(purchases.f(), acknowledgedList)) {
                        purchases.o(PurchaseStore.getInstance().getPurchases())
                        acknowledgedPurchases.o(PurchaseStore.getInstance().getPurchases())
                    }
                }
            }
            .s3()
    }

    /**
     * Purchases that are already acknowledged are emitted at once with no library call. Others are
     * acknowledged by token and emitted on OK, or fail with "code: debugMessage". If billingClient
     * is null, nothing is emitted for an unacknowledged purchase.
     */
    fun createAcknowledgeSingle(purchase: Purchase): u0_2<Purchase> {
        return u0_2.S { emitter ->
            if (purchase.isAcknowledged) {
                emitter.onSuccess(purchase)
            } else {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(purchase)
                    } else {
                        emitter.onError(
                            Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}")
                        )
                    }
                }
            }
        }
    }

    /**
     * Order-insensitive comparison: both lists are sorted by purchaseToken before ==, so [A, B]
     * and [B, A] match, while [A] and [A, A] do not. Two nulls count as equal; exactly one null
     * counts as different.
     */
    fun isSamePurchaseList(list: List<Purchase>?, other: List<Purchase>?): Boolean {
        if (list == null && other == null) {
            return true
        }
        if (list == null) {
            return false
        }
        if (other == null) {
            return false
        }
        return list.sortedBy { it.purchaseToken } == other.sortedBy { it.purchaseToken }
    }

    /**
     * Runs the in-app and subscription queries and merges their two pairs into one.
     */
    fun zipPurchases(): u0_2<Pair<BillingResult, List<Purchase>>> {
        return u0_2.H2(
            queryPurchasesByType("inapp"),
            queryPurchasesByType("subs")
        ) { inAppPurchases, subsPurchases ->
            mergePurchaseResults(inAppPurchases, subsPurchases)
        }
    }

    /**
     * In-app entries come first, then subscriptions, and only the subscription query's
     * BillingResult is kept. Two in-app purchases and one subscription give a three-element list
     * paired with the subs result.
     */
    private fun mergePurchaseResults(
        inAppPurchases: Pair<BillingResult, List<Purchase>>,
        subsPurchases: Pair<BillingResult, List<Purchase>>
    ): Pair<BillingResult, List<Purchase>> {
        val mergedPurchases = mutableListOf<Purchase>()
        mergedPurchases.addAll(inAppPurchases.second)
        mergedPurchases.addAll(subsPurchases.second)
        return Pair(subsPurchases.first, mergedPurchases)
    }

    /**
     * Emits the library's result and list as they arrive, non-OK codes included, so callers must
     * inspect the BillingResult themselves.
     */
    fun queryPurchasesByType(productType: String): u0_2<Pair<BillingResult, List<Purchase>>> {
        return u0_2.S { emitter ->
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build()
            ) { billingResult, list ->
                emitter.onSuccess(Pair(billingResult, list))
            }
        }
    }

    /**
     * Same OK and error handling as queryProductDetailsList with INAPP fixed, but the result is
     * not saved in PurchaseStore.
     */
    fun queryInAppProducts(productIds: List<String>): u0_2<List<ProductDetails>> {
        return u0_2.S { emitter ->
            queryProductDetailsList(productIds, BillingClient.ProductType.INAPP) { billingResult, productDetails ->
                when {
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                        if (!emitter.d()) {
                            emitter.onSuccess(productDetails)
                        }
                    }
                    !emitter.d() -> {
                        emitter.onError(
                            Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}")
                        )
                    }
                }
            }
        }
    }

    /**
     * SUBS counterpart of queryInAppProducts, also without saving the result.
     */
    fun querySubscriptionProducts(productIds: List<String>): u0_2<List<ProductDetails>> {
        return u0_2.S { emitter ->
            queryProductDetailsList(productIds, BillingClient.ProductType.SUBS) { billingResult, productDetails ->
                when {
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                        if (!emitter.d()) {
                            emitter.onSuccess(productDetails)
                        }
                    }
                    !emitter.d() -> {
                        emitter.onError(
                            Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}")
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs both typed queries together. The shared productDetailsList and this method's emitter
     * are handed to ProductDetailsObserver, and DisposableAdder is built with this instance.
     */
    fun queryAllProducts(
        inAppProductIds: List<String>,
        subscriptionProductIds: List<String>
    ): b_2 {
        return b_2.F { emitter ->
            val productDetailsList = mutableListOf<ProductDetails>()
            l0_2.l4(
                queryInAppProducts(inAppProductIds).s2(),
                querySubscriptionProducts(subscriptionProductIds).s2()
            )
                .e2(DisposableAdder(this))
                .k6(io.reactivex.rxjava3.schedulers.b_2.e())
                .u4(qa.b_2.f(), true)
                .b(
                    ProductDetailsObserver(productDetailsList, this, emitter)
                )
        }
    }

    /**
     * Does nothing when no client has been built. A client that is not ready is logged as an
     * error, but the launch call is made either way; the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams
    ) {
        billingClient?.let {
            if (!it.isReady) {
                Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            }
            it.launchBillingFlow(activity, params)
        }
    }

    /**
     * Returns true only for OK. A SERVICE_DISCONNECTED answer also queues a reconnect with the
     * current backoff delay; a missing client or any other code returns false.
     */
    fun isSubscriptionSupported2(): Boolean {
        val billingResult = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        when (billingResult?.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                scheduleReconnect()
            }
            BillingClient.BillingResponseCode.OK -> {
                succeeded = true
            }
            else -> {
                Log.w(TAG, "isSubscriptionSupported() error: \${billingResult.debugMessage}")
            }
        }
        return succeeded
    }

    /**
     * Consumes every purchase currently held in purchases. The consume results are ignored, and
     * the emitter completes right after the requests are issued, not when they finish; a null or
     * empty value completes at once.
     */
    fun consumeAllPurchases(): b_2 {
        return b_2.F { emitter ->
            purchases.f()?.forEach { purchase ->
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.consumeAsync(consumeParams) { _, _ ->
                }
            }
            emitter.onComplete()
        }
    }

    /**
     * Same as consumeAllPurchases but for the given list, skipping null entries.
     */
    fun consumePurchases(purchases: List<Purchase?>): b_2 {
        return b_2.F { emitter ->
            purchases.forEach { purchase ->
                if (purchase != null) {
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient?.consumeAsync(consumeParams) { _, _ ->
                    }
                }
            }
            emitter.onComplete()
        }
    }

    /**
     * 公共 Companion 对象
     * 提供常量和静态方法
     */
    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * Volatile so that the double-checked lock in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: BillingClientLifecycle? = null

        /**
         * Reconnect backoff bounds: from 1 second up to 15 minutes (900000 ms).
         */
        private const val INITIAL_RECONNECT_DELAY_MS = 1000L
        private const val MAX_RECONNECT_DELAY_MS = 1000L * 60L * 15L

        /**
         * Shared main-thread handler that runs the delayed reconnect tasks.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * 获取 BillingClientLifecycle 单例实例
         */
        fun getInstance(app: Application): BillingClientLifecycle {
            // Double-checked locking: the first caller's Application builds the single instance,
            // and the app argument of later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also {
                    instance = it
                }
            }
        }
    }
}
