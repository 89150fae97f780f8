package com.lanbenix.fluidwallpaper.base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The app's screens below the billing ones (BaseBillingActivity, CustomActivity,
 * SlimeGalleryActivity). Subscriptions handed to addDisposable end with the screen.
 */
abstract class BaseActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
