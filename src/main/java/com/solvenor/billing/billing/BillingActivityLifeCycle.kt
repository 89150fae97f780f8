/*
 * Connects a billing client to one Activity, driven by lifecycle events from the owner this object
 * observes. On ON_CREATE it builds a BillingClientLifecycle, registers it with the same owner,
 * exposes that client's LiveData and subscribes to its event streams. Those events go to the
 * optional BillingListener, except purchase-flow results, which go to a one-shot PurchaseCallback.
 * A successful setup result starts loading SKU details from the listener's sku lists. The query
 * methods return Rx Singles that run on the IO scheduler and deliver on the main thread, and their
 * subscriptions are kept in a CompositeDisposable that is disposed on ON_DESTROY.
 */
package com.solvenor.billing.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import b2.BillingListener
import b2.PurchaseUpdate
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Until ON_CREATE reaches this observer, the lateinit fields are unset and any member that touches
 * them throws UninitializedPropertyAccessException.
 */
class BillingActivityLifeCycle(
    private val activity: Activity,
    private val application: Application
) : LifecycleObserver {
    private lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * These three stay null until setupLifecycle points them at the client's own LiveData objects.
     */
    var skuDetailsLiveData: MutableLiveData<Map<String, SkuDetails>>? = null
    var purchaseResults: MutableLiveData<List<Purchase>>? = null
    var purchasesLiveData: LiveData<List<Purchase>>? = null
    var listener: BillingListener? = null
    /**
     * Set by launchBillingFlow and cleared after one result, so each callback gets at most one
     * call.
     */
    private var purchaseCallback: PurchaseCallback? = null
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var disposables: CompositeDisposable

    interface PurchaseCallback {
        fun onPurchaseFlowDismissed()
        fun onPurchaseFlowResult(billingResult: BillingResult?, purchases: List<Purchase>?)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate(owner: LifecycleOwner) {
        // The owner is stored before initObservers runs, because initObservers passes it as the
        // LiveData owner.
        this.lifecycleOwner = owner
        setupLifecycle(owner)
        initObservers()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // The client is destroyed first, then pending Rx queries are cancelled.
        billingClientLifecycle.destroy()
        disposables.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {

        // A restore runs on resume only when both flags are true; before the first restore
        // finishes, nothing happens.
        if (billingClientLifecycle.billingAvailable && billingClientLifecycle.purchaseRestoreDone) {
            billingClientLifecycle.restorePurchases()
        }
    }

    private fun setupLifecycle(owner: LifecycleOwner) {
        // Create the BillingClientLifecycle and add it as a lifecycle observer.
        billingClientLifecycle = BillingClientLifecycle(application)
        // A newly added lifecycle observer is brought up to the owner's current state, so the
        // client also receives ON_CREATE even though it is added during that event.
        owner.lifecycle.addObserver(billingClientLifecycle)

        purchaseResults = billingClientLifecycle.ownedPurchases
        purchasesLiveData = billingClientLifecycle.cachedPurchases
        skuDetailsLiveData = billingClientLifecycle.skuDetailsMap

        disposables = CompositeDisposable()
    }

    private fun initObservers() {
        // Each observer is tied to lifecycleOwner, so it fires only while the owner is at least
        // STARTED and is removed on destroy.
        billingClientLifecycle.purchaseResults.observe(lifecycleOwner, this::handlePurchaseUpdate)
        billingClientLifecycle.purchaseEvents.observe(lifecycleOwner, this::notifyPurchasesChanged)
        billingClientLifecycle.billingSetupResult.observe(lifecycleOwner, this::handleBillingResult)
        billingClientLifecycle.restoreFinishedEvent.observe(lifecycleOwner, this::notifyConnected)
        billingClientLifecycle.serviceDisconnectedEvent.observe(
            lifecycleOwner,
            this::notifyDisconnected
        )
    }

    private fun handlePurchaseUpdate(purchaseUpdateResponse: PurchaseUpdate) {
        dispatchPurchaseResult(
            purchaseUpdateResponse.billingResult,
            purchaseUpdateResponse.purchases
        )
    }

    private fun dispatchPurchaseResult(result: BillingResult, purchases: List<Purchase>) {
        // The callback is cleared after one call; a later update with no new launch reaches no
        // one.
        purchaseCallback?.onPurchaseFlowResult(result, purchases)
        purchaseCallback = null
    }

    fun launchBillingFlow(skuDetails: SkuDetails, callback: PurchaseCallback?): BillingResult {
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()

        // The callback is stored before the flow starts so that the result arriving through
        // purchaseResults can find it; a second launch replaces any callback still waiting.
        this.purchaseCallback = callback
        return billingClientLifecycle.launchBillingFlow(activity, billingFlowParams)
    }


    private fun notifyPurchasesChanged(purchaseUpdates: List<Purchase>?) {
        // A null update is passed on as an empty list.
        listener?.onPurchasesChanged(purchaseUpdates ?: ArrayList())
    }

    private fun handleBillingResult(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val errorMsg = billingResult.debugMessage

        handleBillingResponse(responseCode, errorMsg)
    }

    fun disconnect() {
        // Nothing is torn down here; the only action is asking the client to schedule a reconnect.
        billingClientLifecycle.scheduleReconnect()
    }

    val billingCompletable: Completable
        get() = billingClientLifecycle.billingCompletable()

    private fun notifyConnected(event: Void?) {
        listener?.onConnected()
    }

    private fun notifyDisconnected(event: Void?) {
        listener?.onDisconnected()
    }

    fun querySkuDetails(sku: String, skuType: String): Single<SkuDetails> {
        return billingClientLifecycle
            .querySingleSkuDetails(sku, skuType)
            .doOnSubscribe { addSingleDisposable(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun querySkuDetailsList(skus: List<String>, skuType: String): Single<List<SkuDetails>> {
        return billingClientLifecycle
            .querySkuDetails(skus, skuType)
            .doOnSubscribe { addListDisposable(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun addSingleDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    private fun addListDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    private fun handleBillingResponse(responseCode: Int, errorMsg: String) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // With no listener, both lists are empty and loadSkuDetails still runs.
            val skus = listener?.skus ?: ArrayList()
            val oldSkus = listener?.oldSkus ?: ArrayList()

            billingClientLifecycle.loadSkuDetails(
                skus,
                oldSkus
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {
                        listener?.onQueryComplete()
                    }

                    override fun onError(e: Throwable) {
                        // The failure is reported with the setup's response code and message, not
                        // with details from the throwable.
                        listener?.onBillingError(responseCode, errorMsg)
                    }
                })
        } else {
            listener?.onBillingError(responseCode, errorMsg)
        }
    }

    val isBillingReady: Boolean
        get() = billingClientLifecycle.isSubscriptionSupported2

    val isBillingAvailable: Boolean
        get() {
            // Reading this before the restore has finished throws; after it, a setup code of OK
            // gives true and any other code, such as SERVICE_UNAVAILABLE, gives false.
            if (billingClientLifecycle.purchaseRestoreDone) {
                return billingClientLifecycle.setupResponseCode == BillingClient.BillingResponseCode.OK
            } else {
                throw RuntimeException("Cannot call isIabServiceAvailable while Billing Client Initializer not finish!")
            }
        }
}
