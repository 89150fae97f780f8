/*
 * Lists the user's cached purchases with their product details once the host reports a purchase
 * result. The host context supplies subscription SKUs, detail queries and the result event through
 * BillingCallbacks, which is captured in onAttach. When the event emits true, purchases from three
 * cache lists are merged newest first and split by first SKU into subscription and in-app groups.
 * The groups are queried in sequence, subscriptions first, with details collected in one shared
 * list. On success or error the adapter gets all purchases plus whatever details arrived, and the
 * list replaces the progress bar; a false event shows the progress bar again.
 */
package com.solvenor.billing.purchaseManager

import billing.PurchaseCache
import billing.SingleLiveEvent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class PurchaseManagerFragment: Fragment() {
    private lateinit var rvPurchase: RecyclerView
    private lateinit var purchaseAdapter: PurchaseAdapter
    private lateinit var progressBar: ProgressBar

    /**
     * Stays null when the host context does not implement BillingCallbacks; the observer in
     * onViewCreated is then never registered, so the progress bar set in initViews stays visible.
     */
    private var callbacks: BillingCallbacks? = null
    val subscriptionsUrl = "https://play.google.com/store/account/subscriptions"

    interface BillingCallbacks {
        fun getSubscriptionSkus(): List<String>
        /**
         * In this fragment billingClientType is always either "subs" or "inapp".
         */
        fun querySkuDetails(skuList: List<String>, billingClientType: String): Single<List<SkuDetails>>
        fun getPurchaseResult(): SingleLiveEvent<Boolean>
    }

    companion object {
        fun newInstance() = PurchaseManagerFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BillingCallbacks) {
            callbacks = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.purchase_manager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        callbacks?.run {
            // Observing with viewLifecycleOwner ties the registration to the current view, so a
            // re-created view registers a fresh observer.
            getPurchaseResult().observe(viewLifecycleOwner, {
                if (it) {
                    val purchases = ArrayList<Purchase>().apply {
                        addAll(PurchaseCache.instance.inAppV2Purchases)
                        addAll(PurchaseCache.instance.subscriptionV2Purchases)
                        addAll(PurchaseCache.instance.nonSubscriptionV2Purchases)
                    }.sortedByDescending { it.purchaseTime }


                    val subscriptionSkuList = getSubscriptionSkus()
                    val activePurchases = purchases.filter {
                        // Only the first SKU of each purchase is compared, so a purchase whose
                        // first SKU is not a subscription SKU counts as in-app.
                        subscriptionSkuList.contains(it.skus[0])
                    }
                    val subscriptionSkus = activePurchases.map { it.skus[0] }
                    // Purchases that are not active subscriptions are queried as in-app products
                    val inAppSkus = purchases.filter {
                        // With subscription SKUs [a] and purchases whose first SKUs are [a, b, c],
                        // inAppSkus becomes [b, c].
                        !subscriptionSkus.contains(it.skus[0])
                    }.map { it.skus[0] }
                    // Filled in two stages: flatMap adds the subscription details before the
                    // in-app query starts, and onSuccess adds the in-app details.
                    val skuDetailList = arrayListOf<SkuDetails>()
                    // The in-app query starts only after the subscription query succeeds. If the
                    // subscription query fails, onError runs with an empty detail list.
                    callbacks!!.querySkuDetails(subscriptionSkus, "subs")
                        .flatMap {
                            skuDetailList.addAll(it)
                            callbacks!!.querySkuDetails(inAppSkus, "inapp")
                        }.subscribe(object : SingleObserver<List<SkuDetails>?> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onSuccess(t: List<SkuDetails>?) {
                                if (t != null) {
                                    skuDetailList.addAll(t)
                                }
                                // Every merged purchase is passed on, including those with no
                                // matching SkuDetails.
                                purchaseAdapter.setPurchases(purchases)
                                purchaseAdapter.setSkuDetails(skuDetailList)
                                purchaseAdapter.notifyDataSetChanged()
                                rvPurchase.visibility = View.VISIBLE
                                progressBar.visibility = View.INVISIBLE
                            }
                            // Shows the purchases with whatever details were collected: the
                            // subscription details if only the in-app query failed, or none if the
                            // first query failed.
                            override fun onError(e: Throwable) {
                                purchaseAdapter.setPurchases(purchases)
                                purchaseAdapter.setSkuDetails(skuDetailList)
                                purchaseAdapter.notifyDataSetChanged()
                                rvPurchase.visibility = View.VISIBLE
                                progressBar.visibility = View.INVISIBLE
                            }
                        })
                } else {
                    // A false result hides the list again until a later true event reloads it.
                    rvPurchase.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                }
            })
        }
    }
    private fun initViews(view: View){
        rvPurchase = view.findViewById(R.id.rvPurchase)
        rvPurchase.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        purchaseAdapter = PurchaseAdapter()
        rvPurchase.adapter = purchaseAdapter

        progressBar = view.findViewById(R.id.progress_bar)

        // The view starts in the loading state and stays there until the result event emits true.
        rvPurchase.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE

        view.findViewById<Button>(R.id.btnManage).setOnClickListener {
            val intent =  Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(subscriptionsUrl) }
            startActivity(intent)
        }
    }

    private fun initialize() {

    }
}
