/*
 * Wraps a Play Billing BillingClient in one shared, lifecycle-observed instance that connects with
 * a growing retry delay, restores owned purchases, acknowledges them and publishes the outcome
 * through LiveData fields. ON_CREATE builds the client and schedules the first connection attempt,
 * and onBillingSetupFinished then either restores purchases or marks billing unavailable. Restores
 * and live purchase updates both pass through processPurchases, which files purchases by state
 * into PurchaseCache and hands the PURCHASED ones to acknowledgePurchases. SKU lookups wrap the
 * client's async callbacks in RxJava Singles and Completables, caching what they receive.
 */
package com.solvenor.billing.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import helper.PurchaseCache
import helper.SingleLiveEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.PurchaseUpdate

/**
 * BillingClient lifecycle.
 */
class BillingClientLifecycle(
    val app: Application
) : LifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener {

    /**
     * Set only in acknowledgePurchases, and only when the acknowledged set differs from purchases;
     * it then carries either the newly acknowledged list or the whole cached list.
     */
    var purchaseUpdateEvent = SingleLiveEvent<List<Purchase>?>()

    /**
     * Gets a PurchaseUpdate after every onPurchasesUpdated callback, whatever its response code,
     * and after a successful restore query. The update pairs the result with the raw purchase
     * list, not only the acknowledged ones.
     */
    val purchasesUpdatedLiveData = SingleLiveEvent<PurchaseUpdate>()

    /**
     * Last published acknowledged purchases; acknowledgePurchases compares new results against it
     * to avoid re-publishing the same set, and consumeOwnedPurchasesSingle consumes from it.
     */
    val purchases = MutableLiveData<List<Purchase>?>()
    /**
     * Refreshed from PurchaseCache.getPendingPurchases() on every processPurchases run, before
     * acknowledgement finishes.
     */
    val cachedPurchases = MutableLiveData<List<Purchase>>()

    /**
     * Signals that the billing client is setup.
     */
    val billingClientSetupFinished = SingleLiveEvent<BillingResult>()

    /**
     * Signals that the service has disconnected.
     */
    val serviceDisconnected = SingleLiveEvent<Void>()

    /**
     * Signals that purchase has been restored.
     */
    val purchasesRestored = SingleLiveEvent<Void>()

    /**
     * Signals that the in-app purchases check has been done.
     */
    var billingAvailable = true
        /**
         * Becomes false when setup returns a non-OK code and true again on every restore outcome,
         * including a failed purchase query.
         */
        private set

    /**
     * The response code of the last billing setup.
     */
    var lastResponseCode: Int = -1
        /**
         * Stays -1 until the first onBillingSetupFinished call.
         */
        private set

    /**
     * The map that associates SKU with details.
     */
    val skuDetailsLiveData = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * Whether the billing setup and the purchase restore have finished.
     */
    var eligibleForPurchaseUpdate = false

    /**
     * Null until create() runs; the methods that dereference it with !! throw if called before
     * then.
     */
    private var billingClient: BillingClient? = null

    /**
     * Assigned in create(); destroy() and loadSkuDetails touch it, so create() must have run first
     * or the property access throws.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Delay for the next connection attempt; scheduleReconnect doubles it after each use and a
     * successful setup resets it to the minimum.
     */
    private var retryDelayMillis  = 1000L
    private val minRetryDelayMillis = 1000L
    /**
     * Fifteen minutes in milliseconds, 900000.
     */
    private val maxRetryDelayMillis = 15 * 60 * 1000L

    /**
     * Starts one consumeAsync call per token in purchases.value and completes as soon as the calls
     * are issued, not when they finish; their results are ignored. A null purchase list or null
     * client consumes nothing and still completes.
     */
    fun consumeOwnedPurchasesSingle(): Completable {
        return Completable.create { emitter ->
            purchases
                .value?.forEach { purchase ->
                    val params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient?.consumeAsync(params) { _, _ ->
                    }
                }

            emitter.onComplete() // Final callback when the operation completes
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        compositeDisposable = CompositeDisposable()
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        createBillingClient()
    }

    /**
     * this is registered as the purchase listener. startConnection is not called here: the first
     * attempt runs from scheduleReconnect after retryDelayMillis, on the main looper.
     */
    private fun createBillingClient() {
        billingClient = BillingClient.newBuilder(app)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        scheduleReconnect()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        compositeDisposable.j()
        // The !! throws if create() never ran; endConnection is only called on a client that
        // reports ready.
        if (billingClient!!.isReady) {
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient!!.endConnection()
        }
    }

    /**
     * Fires serviceDisconnected and schedules another connection attempt with the current delay,
     * which keeps growing until a setup succeeds.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected, thread: ${Thread.currentThread()}")
        serviceDisconnected.call()
        scheduleReconnect()
    }

    /**
     * OK with a non-null list is processed as verified, so cached purchases are added to rather
     * than cleared. The PurchaseUpdate then goes out only after acknowledgement ends; every other
     * case publishes it at once.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                Log.d(
                    TAG,
                    "onPurchasesUpdated: null purchase list, thread: ${Thread.currentThread()}"
                )
                purchasesUpdatedLiveData.value = PurchaseUpdate(billingResult, purchases)
            } else {
                // The update is published on both completion and error, so observers get one
                // result for each callback either way.
                processPurchases(purchases, true).subscribe(object :
                    CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onComplete() {
                        purchasesUpdatedLiveData.value = PurchaseUpdate(billingResult, purchases)
                    }

                    override fun onError(e: Throwable) {
                        purchasesUpdatedLiveData.value = PurchaseUpdate(billingResult, purchases)
                    }
                })
            }
        } else {
            purchasesUpdatedLiveData.value = PurchaseUpdate(billingResult, purchases)
        }
    }

    /**
     * On OK the delay is reset and a restore starts, and that restore later emits
     * billingClientSetupFinished and sets eligibleForPurchaseUpdate. On any other code both happen
     * here right away, with billingAvailable set to false.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val weekDay = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(
            TAG,
            "onBillingSetupFinished: $weekDay $debugMessage  thread: ${Thread.currentThread()}"
        )
        lastResponseCode = weekDay
        if (lastResponseCode == BillingClient.BillingResponseCode.OK) {
            retryDelayMillis = minRetryDelayMillis
            restorePurchases()
        }else {
            billingAvailable = false
            billingClientSetupFinished.value = billingResult
            eligibleForPurchaseUpdate = true
        }
    }

    /**
     * Checks the "subscriptions" feature. A null client yields a null code, which falls to the
     * else branch and returns false after logging; SERVICE_DISCONNECTED also schedules a reconnect
     * before returning false.
     */
    fun isSubscriptionSupported2(): Boolean {
        val skuSupportResult = billingClient
            ?.isFeatureSupported("subscriptions")
        val isSuccessfullySupported = skuSupportResult?.responseCode

        return when (isSuccessfullySupported) {
            BillingClient.BillingResponseCode.OK -> true
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                scheduleReconnect()
                false
            }
            else -> {
                Log.w(
                    "BillingLifecycle",
                    "isSubscriptionSupported() error: ${skuSupportResult?.debugMessage}"
                )
                false
            }
        }
    }

    /**
     * zip emits only when both queries succeed, and an error from either fails the whole Single.
     * The merged pair carries the subscription query's BillingResult.
     */
    private fun queryAllPurchases(): Single<Pair<BillingResult, List<Purchase>>> {
        // Run both calls in parallel.
        return Single.zip(
            queryPurchasesByType("inapp"),
            queryPurchasesByType("subs")
        ) { inAppList, subscriptionList -> mergePurchases(inAppList, subscriptionList) }
    }

    /**
     * Emits once, from the queryPurchasesAsync callback. With a null client no query is made and
     * the Single never emits.
     */
    fun queryPurchasesByType(type: String)
            : Single<Pair<BillingResult, List<Purchase>>> =
        Single.create { emitter ->
            billingClient?.queryPurchasesAsync(type, { billingResult: BillingResult, purchases: List<Purchase> ->
                emitter.onSuccess(Pair(billingResult, purchases))
            })
        }

    /**
     * Merges the in-app and subscription purchases, keeping the subscription query result.
     */
    fun mergePurchases(
        inAppList: Pair<BillingResult, List<Purchase>>,
        subscriptionList: Pair<BillingResult, List<Purchase>>
    ): Pair<BillingResult, List<Purchase>> {
        // In-app purchases come first, then subscriptions, and duplicates are kept. For example,
        // two in-app purchases and one subscription give a three-item list plus the subs result.
        val mergedPurchases = mutableListOf<Purchase>()
        mergedPurchases.addAll(inAppList.second)
        mergedPurchases.addAll(subscriptionList.second)

        return Pair(subscriptionList.first, mergedPurchases)
    }

    /**
     * Acknowledges the purchases and publishes the acknowledged ones.
     */
    private fun acknowledgePurchases(acknowledgePurchase: List<Purchase>, verified: Boolean)
    : Completable {
        // Filled as each purchase passes acknowledgement; concat subscribes to the inner
        // Observables one after another, so the input order is kept.
        val acknowledgedPurchase = mutableListOf<Purchase>()

        val listOfSingles = mutableListOf<Single<Purchase>>()
        for (item in acknowledgePurchase) {
            listOfSingles.add(acknowledgePurchase(item))
        }

        // Each per-purchase Single becomes one inner Observable, so concat can run the
        // acknowledgements in sequence.
        val completableList: List<Observable<Purchase>> = listOfSingles.map { it.toObservable().h5(2L).z4(Observable.i2()) }

        return Observable.concat(completableList)
            .c2 { acknowledgedPurchase.add(it) }
            .doOnError { Log.d(TAG, "onError: ${it.message}") }
            .V1 {
                // Unverified runs (restores) replace the cache's acknowledged list and publish
                // that list. Verified runs (live updates) add to the cache and publish the whole
                // cached list. Either way, publishing is skipped when purchaseListsEqual finds the
                // new acknowledged list matches purchases.value.
                if (!verified) {
                    PurchaseCache.getInstance().setAcknowledgedPurchases(acknowledgedPurchase)
                    if (!purchaseListsEqual(purchases.value, acknowledgedPurchase)) {
                        purchases.value = acknowledgedPurchase
                        purchaseUpdateEvent.value = acknowledgedPurchase
                    }
                } else {
                    PurchaseCache.getInstance().addAcknowledgedPurchases(acknowledgedPurchase)
                    if (!purchaseListsEqual(purchases.value, acknowledgedPurchase)) {
                        purchases.value = PurchaseCache.getInstance().getCachedPurchases()
                        purchaseUpdateEvent.value = PurchaseCache.getInstance().getCachedPurchases()
                    }
                }
            }.ignoreElements()
    }

    /**
     * Acknowledges the purchase if it isn't acknowledged yet and emits it.
     *
     * @param purchase the updated purchase.
     */
    private fun acknowledgePurchase(purchase: Purchase): Single<Purchase> {

        // Purchases that are already acknowledged pass straight through with no client call.
        // Others succeed only on an OK response; otherwise the error message is the response code,
        // a colon and the debug message.
        return Single.create { emitter: SingleEmitter<Purchase> ->
            if (purchase.isAcknowledged) {
                emitter.onSuccess(purchase)
            } else {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient!!.acknowledgePurchase(params) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(purchase)
                    } else {
                        emitter.onError(
                            Throwable(
                                java.lang.String.valueOf(billingResult.responseCode) + ": " + billingResult.debugMessage
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * On OK, emits the first entry and then caches it. An OK response with a null or empty list is
     * an error in the same code-and-message format as a failed response.
     */
    fun querySingleSkuDetails(sku: String, skuType: String): Single<SkuDetails> {
        return Single.create { emitter: SingleEmitter<SkuDetails> ->
            val params = SkuDetailsParams
                .newBuilder()
                .setType(skuType)
                .setSkusList(listOf(sku))
                .build()
            billingClient!!.querySkuDetailsAsync(params) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        emitter.onError(
                            Throwable(
                                java.lang.String.valueOf(billingResult.responseCode) + ": " + billingResult.debugMessage
                            )
                        )
                    } else {
                        emitter.onSuccess(skuDetailsList[0])
                        PurchaseCache.getInstance().cacheSkuDetail(skuDetailsList[0])
                    }
                } else {
                    emitter.onError(
                        Throwable(
                            java.lang.String.valueOf(billingResult.responseCode) + ": " + billingResult.debugMessage
                        )
                    )
                }
            }
        }
    }

    /**
     * Unlike querySingleSkuDetails, an empty list on OK is emitted as a success; only a null list
     * is an error. A successful list is also cached.
     */
    fun querySkuDetails(skus: List<String>, skuType: String): Single<List<SkuDetails>> =
        Single.create { emitter: SingleEmitter<List<SkuDetails>> ->
            val params = SkuDetailsParams
                .newBuilder()
                .setType(skuType)
                .setSkusList(skus)
                .build()
            billingClient!!.querySkuDetailsAsync(params) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null) {
                        emitter.onError(Throwable("null sku detail"))
                    } else {
                        emitter.onSuccess(skuDetailsList)
                        PurchaseCache.getInstance().cacheSkuDetails(skuDetailsList)
                    }
                } else {
                    emitter.onError(
                        Throwable(
                            java.lang.String.valueOf(billingResult.responseCode) + ": " + billingResult.debugMessage
                        )
                    )
                }
            }
        }

    /**
     * Query Google Play Billing for existing/restored purchases.
     */
    fun restorePurchases() {
        // Purchases from both types go through processPurchases as unverified, which clears the
        // cached acknowledged and owned entries first. Success and error of that step end the same
        // way, so the setup result is always delivered once the query succeeds.
        queryAllPurchases().subscribe(object: SingleObserver<Pair<BillingResult, List<Purchase>>>{
            override fun onSubscribe(d: Disposable) {
            }

            override fun onSuccess(t: Pair<BillingResult, List<Purchase>>) {
                val result = t.first
                val purchases = t.second
                processPurchases(purchases, false).subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onComplete() {
                        purchasesRestored.call() // 无返回值Void类型数据
                        billingAvailable = true // 更新内部状态标志
                        purchasesUpdatedLiveData.value = PurchaseUpdate(result, purchases)
                        billingClientSetupFinished.value = result
                        eligibleForPurchaseUpdate = true // 允许后续的购买操作
                    }

                    override fun onError(e: Throwable) {
                        purchasesRestored.call()
                        billingAvailable = true
                        purchasesUpdatedLiveData.value = PurchaseUpdate(result, purchases)
                        billingClientSetupFinished.value = result
                        eligibleForPurchaseUpdate = true
                    }
                })
            }

            // Without query results, an ERROR BillingResult is built here.
            // purchasesUpdatedLiveData is not set, but the restore, availability and setup signals
            // still fire.
            override fun onError(e: Throwable) {
                val result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build()
                purchasesRestored.call()
                billingAvailable = true
                billingClientSetupFinished.value = result
                eligibleForPurchaseUpdate = true
            }
        })
    }

    /**
     * Sorts the purchases by state, caches them and acknowledges the purchased ones.
     *
     * @param purchases List of updated purchases.
     */
    private fun processPurchases(purchases: List<Purchase>, verifiedPurchase: Boolean)
    : Completable {
        // Restores start from empty acknowledged and owned caches; verified updates keep what is
        // already cached.
        if (!verifiedPurchase) {
            PurchaseCache.getInstance().clearAcknowledged()
            PurchaseCache.getInstance().clearOwned()
        }

        val unacknowledgedPurchases: MutableList<Purchase> = mutableListOf()
        val acknowledgedPurchases: MutableList<Purchase> = mutableListOf()

        for (purchase in purchases) {
            // PURCHASED purchases go to acknowledgement, and ones already acknowledged pass
            // through acknowledgePurchase unchanged. PENDING purchases are cached with
            // cachePurchase, and any other state with cacheOtherPurchase.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> unacknowledgedPurchases.add(purchase)
                Purchase.PurchaseState.PENDING -> {
                    acknowledgedPurchases.add(purchase)
                    PurchaseCache.getInstance().cachePurchase(purchase)
                }
                else -> PurchaseCache.getInstance().cacheOtherPurchase(purchase)
            }
        }
        // Set before acknowledgement starts, so it shows the cache as it stands after this sorting
        // step.
        cachedPurchases.value = PurchaseCache.getInstance().getPendingPurchases()
        return acknowledgePurchases(unacknowledgedPurchases, verifiedPurchase)
    }

    /**
     * Order-insensitive: both lists are sorted by purchaseToken, then compared element by element.
     * Two nulls are equal and one null is not. For example, tokens [B, A] and [A, B] both sort to
     * [A, B].
     */
    private fun purchaseListsEqual(
        list1: List<Purchase>?,
        list2: List<Purchase>?
    ): Boolean {
        if (list1 == null && list2 == null) return true
        if (list1 == null || list2 == null) return false

        val sorted1 = list1.sortedBy { it.purchaseToken }
        val sorted2 = list2.sortedBy { it.purchaseToken }
        return sorted1 == sorted2
    }

    /**
     * Retries the connection after a delay that doubles up to the maximum.
     */
    fun scheduleReconnect() {
        // mainHandler is tied to the main looper, so the retry runs on the main thread.
        mainHandler.postDelayed({
            retryConnection()
        }, retryDelayMillis)
        // With the 1000 ms minimum, the attempts wait 1 s, 2 s, 4 s and so on, up to 512 s on the
        // tenth attempt. The eleventh and later attempts wait the 900000 ms cap.
        retryDelayMillis = Math.min(retryDelayMillis * 2, maxRetryDelayMillis)
    }

    /**
     * A null client makes isReady null, not false, so nothing happens. A ready client is left
     * alone.
     */
    private fun retryConnection() {
        if (billingClient?.isReady == false) {
            billingClient?.startConnection(this) // 尝试重新连接
        }
    }

    /**
     * 从 Google Play 查询 SKU 详细信息并缓存到内存中。
     *
     * @param oneTimeProducts 一次性商品ID列表。
     * @param subscriptionProducts 订阅ID列表。
     */
    fun loadSkuDetails(oneTimeProducts: List<String>, subscriptionProducts: List<String>): Completable {
        // Results that arrive in onNext are appended to skuDetailsList, and the map keyed by sku
        // is published and cached on both completion and error. The returned Completable therefore
        // always completes and never reports a failure, though after an error the map may hold
        // only part of the products.
        return Completable.create { emitter ->
            val skuDetailsList = mutableListOf<SkuDetails>()

            // 1. 查询一次性商品，并转换为 Observable
            val inAppSkuObservable: Observable<List<SkuDetails>> = queryInAppSkuDetails(oneTimeProducts)
                .toObservable()
                .z4(Observable.i2())

            val subsSkuObservable: Observable<List<SkuDetails>> = querySubsSkuDetails(subscriptionProducts)
                .toObservable()
                .z4(Observable.i2())
            // 2. 合并两者进行处理
            Observable.h4(inAppSkuObservable, subsSkuObservable)
                .doOnSubscribe {
                    compositeDisposable.b(it)
                }
                .h6(Schedulers.e())
                .observeOn(AndroidSchedulers.mainThread(), true) // 在主线程中观察结果
                .subscribe(object : Observer<List<SkuDetails>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(skuDetails: List<SkuDetails>) {
                        skuDetailsList.addAll(skuDetails)
                    }

                    override fun onError(e: Throwable) {
                        // associateBy keeps the last entry for a repeated sku, so a sku returned
                        // twice maps to whichever copy was appended later.
                        val skuDetailsMap = skuDetailsList.associateBy({ it.sku }, { it })
                        skuDetailsMap.let { skuDetailsLiveData.value = it }
                        PurchaseCache.getInstance().cacheSkuDetails(skuDetailsList)
                        emitter.onComplete()
                    }

                    override fun onComplete() {
                        val skuDetailsMap = skuDetailsList.associateBy({ it.sku }, { it })
                        skuDetailsMap.let { skuDetailsLiveData.value = it }
                        PurchaseCache.getInstance().cacheSkuDetails(skuDetailsList)
                        emitter.onComplete()
                    }

                })
        }
    }

    /**
     * 查询订阅商品详细信息
     */
    private fun querySubsSkuDetails(subscriptionProductIds: List<String>)
            : Single<List<SkuDetails>> {
        // A null details list on OK is emitted as an empty list. A non-OK response calls no
        // emitter method, so this Single does not emit.
        return Single.create { emitter: SingleEmitter<List<SkuDetails>> ->
            querySkuDetailsInternal(
                skuList = subscriptionProductIds,
                skuType = "subs",
                listener = SkuDetailsResponseListener { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(skuDetailsList ?: emptyList())
                    }
                    // else 可以记录错误日志
                }
            )
        }
    }

    /**
     * Same as querySubsSkuDetails but for the "inapp" type: null becomes an empty list, and a
     * non-OK response emits nothing.
     */
    private fun queryInAppSkuDetails(oneTimeProductIds: List<String>): Single<List<SkuDetails>> {
        return Single.create { emitter: SingleEmitter<List<SkuDetails>> ->
            querySkuDetailsInternal(
                skuList = oneTimeProductIds,
                skuType = "inapp",
                listener = SkuDetailsResponseListener { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(skuDetailsList ?: emptyList())
                    }
                    // else 可以记录错误日志
                }
            )
        }

    }

    /**
     * A client that is not ready is only logged, and the flow is still launched; the caller gets
     * the client's BillingResult. The !! throws if create() never ran.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams)
    : BillingResult {
        if (!billingClient!!.isReady) {
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
        }
        return billingClient!!.launchBillingFlow(activity, params)
    }

    /**
     * 查询 SKU 详细信息（一次性商品 或 订阅）
     */
    private fun querySkuDetailsInternal(
        skuList: List<String>,
        skuType: String,
        listener: SkuDetailsResponseListener
    ) {
        // Shared by both per-type SKU queries; the listener receives the raw callback unchanged.
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(skuList)
            .build()

        billingClient!!.querySkuDetailsAsync(skuDetailsParams, listener)
    }

    companion object {

        private const val TAG = "BillingLifecycle"
        /**
         * Shared across all instances and created when the companion object loads.
         */
        private val mainHandler  = Handler(Looper.getMainLooper())

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sharedInstance: BillingClientLifecycle? = null

        /**
         * The Application from the first call is the one kept; app arguments on later calls are
         * ignored.
         */
        @JvmStatic
        fun getInstance(app: Application): BillingClientLifecycle {
            if (sharedInstance == null) {
                synchronized(BillingClientLifecycle::class.java) {
                    if (sharedInstance == null) {
                        sharedInstance = BillingClientLifecycle(app)
                    }
                }
            }
            return sharedInstance!!
        }
    }
}
