/*
 * Collects emitted product details into a caller-supplied list and publishes them when the stream
 * ends. Both onComplete and onError build a map keyed by each item's d(), push it through o on
 * productDetailsCache, store the whole list in ProductDetailsStore, and only then signal the
 * emitter, so partial results are published even on error.
 */
package com.lanbenix.billing.billing

import com.android.billingclient.api.z_2
import com.lanbenix.billing.ProductDetailsStore
import io.reactivex.rxjava3.disposables.Disposable
import sa.d_2
import sa.s0_2

class ProductDetailsObserver(
    private val productDetails: MutableList<z_2>,
    private val lifecycle: BillingClientLifecycle,
    private val emitter: d_2
) : s0_2<List<z_2>> {
    override fun a(d: Disposable) {
    }

    override fun onNext(skuDetailsList: List<z_2>) {
        productDetails.addAll(skuDetailsList)
    }

    override fun onComplete() {
        val skuDetailsMap = HashMap<String, z_2>()
        for (productDetail in productDetails) {
            // Items sharing a d() value collapse to one map entry, with the later item in list
            // order winning; the list passed to ProductDetailsStore still keeps both.
            skuDetailsMap[productDetail.d()] = productDetail
        }
        lifecycle.productDetailsCache.o(skuDetailsMap)
        ProductDetailsStore.getInstance().setProductDetails(productDetails)
        emitter.onComplete()
    }

    override fun onError(e: Throwable) {
        val skuDetailsMap = HashMap<String, z_2>()
        for (productDetail in productDetails) {
            skuDetailsMap[productDetail.d()] = productDetail
        }
        lifecycle.productDetailsCache.o(skuDetailsMap)
        ProductDetailsStore.getInstance().setProductDetails(productDetails)
        emitter.onError(e)
    }
}
