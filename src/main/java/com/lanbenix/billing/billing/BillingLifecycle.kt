/*
 * Connects to Google Play Billing, loads product details, restores and acknowledges purchases, and
 * publishes the results through LiveData and single-shot events. As a lifecycle observer, onCreate
 * builds the BillingClient and schedules the first connection attempt. A successful setup triggers
 * restorePurchases, which queries in-app and subscription purchases together, sorts them by state
 * into PurchaseCache, acknowledges the purchased ones and then fires the restore signals. New
 * purchases arrive through onPurchasesUpdated and take the same handlePurchases and
 * acknowledgePurchases path, but they are added to the cache instead of replacing it. Disconnects
 * reschedule the connection with a doubling delay, and onDestroy disposes tracked Rx work and ends
 * the connection.
 */
package com.lanbenix.billing.billing

import analytics.PurchaseAccountIdTracker
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.SingleLiveEvent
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
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.Pair

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed.
 *
 *
 * Note: This class adheres to the Singleton pattern and should be accessed through getInstance().
 */
class
BillingLifecycle : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    // Stays null until startBillingConnection runs. Every call through it uses ?., so calls made
    // before then are skipped.
    private var billingClient: BillingClient? = null
    // Used as the context for the BillingClient builder and for fetching the app instance id in
    // onCreate.
    val application: Application

    // Receives the setup error result from onBillingSetupFinished, or the restore outcome from
    // restorePurchases. That outcome is the purchases query result, or a locally built ERROR
    // result when that query fails.
    var billingResult = SingleLiveEvent<BillingResult>()
        private set

    // Set to true once a restore attempt ends, whether it succeeded or failed, and also when
    // billing setup fails; read through isPurchasesRestored.
    var isRestore: Boolean = false
    private set
    // Starts true, turns false when billing setup answers with a non-OK code, and is set back to
    // true at the end of every restore attempt.
    var bB : Boolean = true
        private set
    // Holds the last response code from onBillingSetupFinished; -1 means setup has not answered
    // yet.
    var responseCode: Int = -1
        private set
    // Product details keyed by productId, published by queryAllProducts on both completion and
    // error.
    val productDetailsMap = MutableLiveData<Map<String, ProductDetails>>()
    // Updated by onPurchasesAcknowledged only when the acknowledged list differs from the current
    // value according to isSamePurchaseList.
    val activePurchases = MutableLiveData<List<Purchase>>()
    // Mirrors PurchaseCache.restoredPurchases after each handlePurchases call, which feeds PENDING
    // purchases into that list.
    val purchaseHistory = MutableLiveData<List<Purchase>>()

    fun setPurchasesRestored(it : Boolean) {
        isRestore = it
    }
    // One-shot result of a purchase flow or a restore, carrying the BillingResult and the purchase
    // list. The list is null when Play reported OK with no list.
    val purchaseResult = SingleLiveEvent<PurchasesResult>()
    // Set together with activePurchases, but as a single-shot event rather than persistent state.
    var purchases : SingleLiveEvent<List<Purchase>> = SingleLiveEvent()

    // Only queryAllProducts adds to this. onDestroy disposes it, and a disposed
    // CompositeDisposable disposes anything added later right away, so product queries started
    // after onDestroy are cancelled at once.
    val disposables = CompositeDisposable()

    // Receives purchase flow results because the client is built with this as its listener. A
    // non-OK code is forwarded unchanged. For an OK result, purchaseResult is set only after
    // acknowledgement finishes, whether that completes or errors.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode != 0) {
            purchaseResult.value = PurchasesResult(billingResult, purchases)
            return
        }
        if (purchases == null) {
            Thread.currentThread().toString()
            purchaseResult.value = PurchasesResult(billingResult, null)
            return
        }
        // success = true makes handlePurchases keep the existing cache lists, and the acknowledged
        // purchases are later added to the cached purchases rather than replacing them.
        handlePurchases(productList = purchases, true)
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                    purchaseResult.value = PurchasesResult(billingResult, purchases)
                }

                override fun onError(e: Throwable) {
                    purchaseResult.value = PurchasesResult(billingResult, purchases)
                }
            })
    }
    // No work is tied to start, stop, resume or pause; only onCreate and onDestroy act.
    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }

    // Disposes tracked product queries first, then ends the connection only when the client is
    // ready; a null client is skipped.
    override fun onDestroy(owner: LifecycleOwner) {
        disposables.dispose()
        billingClient?.apply {
            if (isReady) {
                endConnection()
            }
        }
    }

    // getInstance calls this once and reuses the result.
    constructor(app: Application) : super() {
        application = app
    }

    // Splits purchases by state. PURCHASED ones go on to acknowledgement, PENDING ones are stored
    // with addRestoredPurchase, and any other state is stored with addPendingPurchases. Cache
    // updates happen as soon as this is called, while acknowledgement runs only when the returned
    // Completable is subscribed.
    fun handlePurchases(productList : List<Purchase> ,
                        success : Boolean
    ): Completable {
        // On the restore path (success = false), both cache lists are cleared first so they are
        // rebuilt from the fresh query instead of accumulating across restores.
        if (!success) {
            PurchaseCache.getInstance().clearRestoredPurchases()
            PurchaseCache.getInstance().clearPendingPurchases()
        }
        val purList = ArrayList<Purchase>()
        val restorePurList = ArrayList<Purchase>()
        productList.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    purList.add(purchase)
                }
                Purchase.PurchaseState.PENDING -> {
                    restorePurList.add(purchase)
                    PurchaseCache.getInstance().addRestoredPurchase(purchase)
                }
                else -> {
                    PurchaseCache.getInstance().addPendingPurchases(purchase)
                }
            }
        }

        // Example: restoring [A PURCHASED, B PENDING] clears the cache lists, stores B via
        // addRestoredPurchase, publishes the restoredPurchases list here and acknowledges only A.
        purchaseHistory.value = PurchaseCache.getInstance().restoredPurchases
        return acknowledgePurchases(productList = purList, isSuccess = success)
    }

    // Queries in-app and subscription details concurrently. It completes after both have answered,
    // or errors as soon as one fails.
    fun queryAllProducts(
        oneTimeProducts: List<String>,
        subscriptionProducts: List<String>
    ): Completable {
        // Results collected here before the merge ends are still published on error. A failed
        // subscription query can therefore leave a map holding only the in-app details that had
        // already arrived.
        return Completable.create { completableEmitter ->
            val productDetailsList = mutableListOf<ProductDetails>()
            // Gọi các API song song rồi merge kết quả
            Observable.merge(
                queryInAppProducts(oneTimeProducts).toObservable(),
                querySubscriptionProducts(subscriptionProducts).toObservable()
            ).doOnSubscribe(Consumer {
                // Registering the merge subscription lets onDestroy cancel an unfinished query.
                disposables.add(it)
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(object : Observer<List<ProductDetails>> {
                    override fun onNext(t: List<ProductDetails>) {
                        productDetailsList.addAll(t)
                    }

                    // Because observeOn delays errors, any list that arrived before the failure
                    // reaches onNext first and is included here.
                    override fun onError(e: Throwable) {
                        val listMap = hashMapOf<String, ProductDetails>()
                        productDetailsList.forEach {
                            listMap[it.productId] = it
                        }
                        productDetailsMap.value = listMap
                        PurchaseCache.getInstance().putProductDetails(productDetailsList)
                        completableEmitter.onError(e)
                    }

                    // Products are keyed by productId, so if the same id appears in both lists,
                    // the one added later wins. Example: empty id lists on both sides make both
                    // Singles emit empty lists, so an empty map is published and the Completable
                    // completes.
                    override fun onComplete() {
                        val listMap = hashMapOf<String, ProductDetails>()
                        productDetailsList.forEach {
                            listMap[it.productId] = it
                        }
                        productDetailsMap.value = listMap
                        PurchaseCache.getInstance().putProductDetails(productDetailsList)
                        completableEmitter.onComplete()
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
    }

    // An empty id list returns an empty list without calling Play.
    fun queryInAppProducts(productIds: List<String>): Single<List<ProductDetails>> {
        // Nếu danh sách ID rỗng, trả về ngay
        if (productIds.isEmpty()) {
            return Single.just(emptyList())
        }

        return Single.create { emitter ->
            queryProductDetailsAsync(productIds, BillingClient.ProductType.INAPP) { billingResult, queryResult ->
                val productDetails = queryResult.productDetailsList
                // 0 is the OK response code. Any other code becomes an error whose message is
                // "code: debugMessage".
                if (billingResult.responseCode == 0) {
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(productDetails)
                    }
                } else {
                    // tryOnError does not route the error to the global Rx error handler when the
                    // subscriber has already disposed.
                    emitter.tryOnError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                }
            }
        }
    }

    // Same as queryInAppProducts, but for the SUBS product type.
    fun querySubscriptionProducts(productIds: List<String>): Single<List<ProductDetails>> {
        if (productIds.isEmpty()) {
            return Single.just(emptyList())
        }

        return Single.create { emitter ->
            queryProductDetailsAsync(productIds, BillingClient.ProductType.SUBS) { billingResult, queryResult ->
                val productDetails = queryResult.productDetailsList
                if (billingResult.responseCode == 0) {
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(productDetails)
                    }

                } else {
                    emitter.tryOnError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                }
            }
        }
    }

    // Unlike the in-app and subscription helpers, this variant does not short-circuit empty id
    // lists, and it stores the returned details in PurchaseCache.
    fun queryProductDetailsList(
        productIds: List<String>,
        productType: String
    ): Single<List<ProductDetails>> {
        return Single.create { emitter ->
            queryProductDetailsAsync(productIds, productType) { billingResult, queryResult ->
                val productDetailsList = queryResult.productDetailsList
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(productDetailsList)
                    }
                    // The cache is updated even when the subscriber has already disposed.
                    PurchaseCache.getInstance().putProductDetails(productDetailsList)
                } else {
                    if (!emitter.isDisposed) {
                        emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                    }
                }
            }
        }
    }

    // Asks for a single product and caches it. An OK answer with an empty list is turned into an
    // error, so the message then starts with "0:".
    fun queryProductDetails(productId: String, productType: String): Single<ProductDetails> {
        return Single.create { emitter ->
            val listener =
                ProductDetailsResponseListener { billingResult, queryResult ->
                    val productDetailsList: List<ProductDetails> =
                        queryResult.productDetailsList
                    val productDetails = productDetailsList.firstOrNull()
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (productDetails == null) {
                            emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                        } else {
                            emitter.onSuccess(productDetails)
                            PurchaseCache.getInstance().putProductDetail(productDetails)
                        }
                    } else {
                        emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                    }
                }
            queryProductDetailsAsync(listOf(productId), productType, listener)
        }
    }

    // Emits the purchase list paired with its BillingResult. A non-OK code is passed along as a
    // value rather than as an error.
    fun queryPurchasesByType(type: String): Single<Pair<BillingResult, List<Purchase>>> {
        return Single.create { emitter ->
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build()
            ) { billingResult, purchases ->
                emitPurchasesResult(emitter, billingResult, purchases)
            }
        }
    }

    private fun emitPurchasesResult(
        emitter: SingleEmitter<Pair<BillingResult, List<Purchase>>>,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        emitter.onSuccess(Pair(billingResult, purchases))
    }

    // Puts in-app purchases before subscriptions. The returned BillingResult is the subscription
    // query's; the in-app query's code is not carried forward.
    private fun mergePurchases(
        inAppResult: Pair<BillingResult, List<Purchase>>,
        subsResult: Pair<BillingResult, List<Purchase>>
    ): Pair<BillingResult, List<Purchase>> {
        val allPurchases = mutableListOf<Purchase>()
        allPurchases.addAll(inAppResult.second)
        allPurchases.addAll(subsResult.second)

        val finalResult = subsResult.first
        return Pair(finalResult, allPurchases)
    }

    // zip waits for both queries and passes the in-app result as s1 and the subscription result as
    // s2, matching the parameter order of mergePurchases. If either Single errors, the zip errors.
    private fun zipPurchase2(): Single<Pair<BillingResult, List<Purchase>>> {
        val subs = queryPurchasesByType(BillingClient.ProductType.SUBS)
        val inapp = queryPurchasesByType(BillingClient.ProductType.INAPP)

        val zipPurchase2 = Single.zip(
            inapp, subs
        ) { s1, s2 ->
            mergePurchases(s1, s2)
        }
        return zipPurchase2
    }

    // Builds one Product entry per id, all with the same type, and forwards the listener. With no
    // client, nothing is sent.
    fun queryProductDetailsAsync(
        productIds: List<String>,
        productType: String,
        listener: ProductDetailsResponseListener
    ) {
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        for (productId in productIds) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                    .setProductType(productType).build()
            )
        }
        val params =
            QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        billingClient?.queryProductDetailsAsync(params, listener)
    }


    // The connection is not started directly here. startBillingConnection schedules the first
    // attempt after the initial retry delay.
    override fun onCreate(owner: LifecycleOwner) {
        startBillingConnection()
        PurchaseAccountIdTracker.fetchAppInstanceId(application)
    }

    // On OK, the backoff is reset and purchases are restored. On any other code, the failure is
    // published and the restore is marked finished without a restore being started.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCodeBillingResult = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Thread.currentThread().toString()
        responseCode = responseCodeBillingResult
        when (responseCodeBillingResult) {
            BillingClient.BillingResponseCode.OK -> {
                currentRetryDelayMs = INITIAL_RETRY_DELAY_MS
                restorePurchases()
            }
            else -> {
                bB = false
                serviceErrorEvent.setNullValue()
                billingResult.let {
                    this.billingResult.value = it
                }
                isRestore = true
            }
        }
    }

    // Every outcome ends by firing purchasesRestoredEvent, setting bB to true and marking the
    // restore done.
    fun restorePurchases() {
        zipPurchase2()
            .subscribe(object : SingleObserver<Pair<BillingResult, List<Purchase>>> {
                override fun onSubscribe(d: Disposable) {

                }

                // A failed purchase query is reported as a locally built ERROR result;
                // purchaseResult is not set on this path.
                override fun onError(e: Throwable) {
                    val billingResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                        .build()
                    purchasesRestoredEvent.setNullValue()
                    bB = true
                    this@BillingLifecycle.billingResult.value = billingResult
                    setPurchasesRestored(true)
                }

                override fun onSuccess(purchases: Pair<BillingResult, List<Purchase>>) {
                    val billingResultQuery =  purchases.first
                    val productList = purchases.second
                    // success = false, so the cache lists are replaced with this snapshot rather
                    // than merged into.
                    handlePurchases(productList , false)
                        .subscribe(object : CompletableObserver {
                            override fun onSubscribe(d: Disposable) {

                            }

                            // Per-purchase acknowledgement failures are swallowed upstream, and
                            // this branch does the same as onComplete.
                            override fun onError(e: Throwable) {
                                purchasesRestoredEvent.setNullValue()
                                bB = true
                                purchaseResult.value = PurchasesResult(billingResultQuery, purchases.second)
                                billingResult.value = billingResultQuery
                                setPurchasesRestored(true)
                            }

                            override fun onComplete() {
                                purchasesRestoredEvent.setNullValue()
                                bB = true
                                purchaseResult.value = PurchasesResult(billingResultQuery, purchases.second)
                                billingResult.value = billingResultQuery
                                setPurchasesRestored(true)

                            }
                        })
                }

            })
    }


    // Already-acknowledged purchases succeed at once. Others are sent to Play and succeed or fail
    // through onAcknowledgeResult.
    private fun emitAcknowledgedPurchase(
        purchase: Purchase,
        billing: BillingLifecycle,
        emitter: SingleEmitter<Purchase>
    ) {
        if (purchase.isAcknowledged) {
            // Already acknowledged
            emitter.onSuccess(purchase)
        } else {
            // Acknowledge the purchase
            val params: AcknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            val listener = AcknowledgePurchaseResponseListener { billingResult ->
                onAcknowledgeResult(emitter, purchase, billingResult)
            }

            billing.billingClient?.acknowledgePurchase(params, listener)
        }
    }

    // Non-OK codes become an error whose message is "code: debugMessage", which
    // acknowledgePurchases retries.
    private fun onAcknowledgeResult(
        emitter: SingleEmitter<Purchase>,
        purchase: Purchase,
        billingResult: BillingResult
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            emitter.onSuccess(purchase)
        } else {
            emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
        }
    }

    // Cold: the acknowledge request is made on each subscription, so a retry sends it again.
    fun acknowledgePurchase(purchase: Purchase): Single<Purchase> {
        return Single.create { emitter ->
            emitAcknowledgedPurchase(purchase, this, emitter)
        }
    }


    // Acknowledges purchases one after another and completes after all have been tried, even if
    // some fail.
    fun acknowledgePurchases(productList : List<Purchase>,
                             isSuccess: Boolean
    ): Completable {
        // Created per call and filled in acknowledgement order, then handed to
        // onPurchasesAcknowledged on completion.
        val acknowledgedList = mutableListOf<Purchase>()
        val ackCompletables = productList.map { purchase ->
            acknowledgePurchase(purchase)
        }

        // concat subscribes to the next acknowledgement only after the previous one ends. retry(2)
        // allows up to three attempts per purchase, and onErrorResumeWith(empty) drops a purchase
        // that still fails, so one failure does not stop the chain. Example: with [A, B, C], where
        // B fails three times, acknowledgedList ends as [A, C].
        return Observable.concat(ackCompletables.map {
            it.toObservable()
                .retry(2L)
                .onErrorResumeWith(Observable.empty())
        })
            .doOnNext { pair ->
                acknowledgedList.add(pair)
            }
            .doOnError { error ->
                error.message
            }
            .doOnComplete {
                // Runs only after every purchase has been tried, so the cache and LiveData receive
                // the final list once.
                onPurchasesAcknowledged(isSuccess, acknowledgedList, this)
            }
            .ignoreElements() // Trả về Completable duy nhất để gọi subscribe()
    }



    // On the restore path (success = false), the acknowledged list replaces the cache's purchases.
    // On the new-purchase path, it is added to them, and the LiveData then receive the cache's
    // full list.
    private fun onPurchasesAcknowledged(
        success: Boolean,
        acknowledgePurchase: List<Purchase>,
        billing: BillingLifecycle
    ) {
        if (!success) {
            PurchaseCache.getInstance().replacePurchases(acknowledgePurchase)
            // Both lists are sorted by purchaseTime before comparing. Example: active [B(t=20),
            // A(t=10)] and acknowledged [A, B] count as equal, so observers are not notified
            // again.
            if (!isSamePurchaseList(billing.activePurchases.value, acknowledgePurchase)) {
                billing.activePurchases.value = acknowledgePurchase
                billing.purchases.value = acknowledgePurchase

            }
            return
        }
        val cache: PurchaseCache = PurchaseCache.getInstance()
        cache.addPurchases(acknowledgePurchase)
        // The check compares the current value with the newly acknowledged purchases, not with the
        // merged cache list that is published below.
        if (!isSamePurchaseList(billing.activePurchases.value, acknowledgePurchase)) {
            billing.activePurchases.value = PurchaseCache.getInstance().purchases
            billing.purchases.value = PurchaseCache.getInstance().purchases
        }
    }

    // Fires disconnectEvent and schedules a new attempt with the current backoff delay, which is
    // then doubled.
    override fun onBillingServiceDisconnected() {
        Thread.currentThread().toString()
        disconnectEvent.setNullValue()
        scheduleReconnect()
    }

    // Fired from onBillingServiceDisconnected before a reconnect is scheduled.
    val disconnectEvent = SingleLiveEvent<Void>()

    // Fired once the purchases have been restored after the billing setup finished
    val purchasesRestoredEvent = SingleLiveEvent<Void>()

    // Fired when the billing setup answers with an error code
    val serviceErrorEvent = SingleLiveEvent<Void>()

    // False while the client is null or not yet connected.
    fun isBillingAvailable(): Boolean = billingClient?.isReady == true

    fun isPurchasesRestored(): Boolean = isRestore

    // A new client replaces any existing one, with this object as the purchases listener. The
    // first startConnection call happens only when the scheduled retry runs.
    fun startBillingConnection() {
        val builder = BillingClient.newBuilder(application)

        billingClient = builder
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()
        scheduleReconnect()
    }

    // Example: starting at 1000 ms, the attempts wait 1 s, 2 s, 4 s and so on. After 512 s, the
    // next doubled value of 1,024,000 ms is capped to 900,000 ms. A successful setup resets it to
    // 1000 ms.
    fun scheduleReconnect() {
        mainHandler.postDelayed({
            retryConnection()
        }, currentRetryDelayMs)

        currentRetryDelayMs = (currentRetryDelayMs * 2).coerceAtMost(MAX_RETRY_DELAY_MS)
    }
    // Starts a connection only when a client exists and is not ready. A null client gives null ==
    // false, which is false, so it is skipped. Runs on the main looper via mainHandler.
    private fun retryConnection() {
        if (billingClient?.isReady == false) {
            billingClient?.startConnection(this)
        }
    }

    // Doubled after every scheduleReconnect call, including ones from isSubscriptionSupported.
    private var currentRetryDelayMs: Long = INITIAL_RETRY_DELAY_MS

    // Consumes whatever activePurchases currently holds. A null value consumes nothing, and
    // consume results are ignored.
    fun consumeAllPurchases(): Completable {
        return Completable.create { emitter ->
            // Lấy danh sách purchases từ activePurchases
            activePurchases.value?.forEach { purchase ->
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                val listener = ConsumeResponseListener { _, _ ->
                }
                billingClient?.consumeAsync(consumeParams, listener)
            }
            // Completes right away, without waiting for the consume results
            emitter.onComplete()
        }
    }

    // Null entries are skipped and consume results are ignored.
    fun consumePurchases(purchases: List<Purchase?>): Completable {
        return Completable.create { emitter ->
            purchases.forEach { purchase ->
                if (purchase != null) {
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    val listener = ConsumeResponseListener { _, _ ->
                    }
                    billingClient?.consumeAsync(consumeParams, listener)
                }
            }
            // Completes right away, without waiting for the consume results
            emitter.onComplete()
        }
    }




    // A null client gives a null code, so the else branch logs and returns false. A disconnected
    // service returns false and also schedules a reconnect, which doubles the backoff.
    fun isSubscriptionSupported(): Boolean {
        val result = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        when (result?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                return true
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                scheduleReconnect()
                return false
            }
            else -> {
                Log.w(TAG, "isSubscriptionSupported() error: ${result?.debugMessage}")
                return false
            }
        }
    }



    // Does nothing without a client. When the client is not ready, it only logs and still calls
    // launchBillingFlow, whose outcome arrives in onPurchasesUpdated.
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        billingClient?.let {
            if (it.isReady.not()) {
                Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            }
            it.launchBillingFlow(activity, params)
        }
    }
    // Both lists are sorted by purchaseTime before comparing, so equal purchases held in different
    // orders count as equal. Element equality is Purchase.equals. Example: [B(t=20), A(t=10)] and
    // [A(t=10), B(t=20)] both sort to [A, B] and compare equal.
    fun isSamePurchaseList(list1: List<Purchase>?, list2: List<Purchase>?): Boolean {
        // Nếu cả hai đều là null, hoặc đều là empty, thì coi là giống nhau
        if (list1 == null && list2 == null) return true
        if (list1 == null) return false
        if (list2 == null) return false

        val sortedList1 = list1.sortedWith(InAppPurchaseComparator())
        val sortedList2 = list2.sortedWith(SubscriptionPurchaseComparator())

        // Sử dụng equals để so sánh cấu trúc và nội dung của hai list
        return sortedList1 == sortedList2
    }

    companion object {
        private const val TAG = "BillingLifecycle"
        /**
         * Starting and reset value of the reconnect backoff.
         */
        private const val INITIAL_RETRY_DELAY_MS = 1000L
        private const val MAX_RETRY_DELAY_MS = 15 * 60 * 1000L // 15 phút
        /**
         * Posts reconnect attempts to the main looper and is shared through the companion object.
         */
        private val mainHandler = Handler(Looper.getMainLooper())


        @Volatile
        private var instance: BillingLifecycle? = null

        /**
         * Double-checked locking over the volatile field. The first call creates the instance, and
         * later calls return it and ignore their app argument.
         */
        fun getInstance(app: Application): BillingLifecycle {
            return instance ?: synchronized(this) {
                instance ?: BillingLifecycle(app).also { instance = it }
            }
        }
    }

}


/**
 * Orders by purchaseTime ascending, the same as InAppPurchaseComparator, so the two sorts in
 * isSamePurchaseList give matching orders.
 */
class SubscriptionPurchaseComparator : Comparator<Purchase> {
    override fun compare(o1: Purchase, o2: Purchase): Int {
        return compareValues(o1.purchaseTime, o2.purchaseTime)
    }
}

/**
 * Same ordering as SubscriptionPurchaseComparator: ascending purchaseTime.
 */
class InAppPurchaseComparator : Comparator<Purchase> {
    override fun compare(o1: Purchase, o2: Purchase): Int {
        return compareValues(o1.purchaseTime, o2.purchaseTime)
    }
}
