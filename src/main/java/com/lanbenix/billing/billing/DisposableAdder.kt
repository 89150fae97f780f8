/*
 * Forwards each Disposable it accepts, directly or through accept, to b on the lifecycle's
 * disposables field.
 */
package com.lanbenix.billing.billing

import io.reactivex.rxjava3.disposables.Disposable
import ua.g_2

class DisposableAdder(private val lifecycle: BillingClientLifecycle) : g_2<Disposable> {
    fun addDisposable(it: Disposable) {
        lifecycle.disposables.b(it)
    }

    override fun accept(it: Disposable) {
        addDisposable(it)
    }
}
