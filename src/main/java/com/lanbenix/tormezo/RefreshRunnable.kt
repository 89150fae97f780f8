/*
 * Each run reloads the view's ad when nothing is purchased and ads are allowed. It then reposts
 * itself on refreshHandler 30000 ms later, even after an exception.
 */
package com.lanbenix.tormezo

import android.content.Context

internal class RefreshRunnable(val context: Context, val view: MyCollapsibleNativeView) :
    Runnable {
    override fun run() {
        try {
            if (!AdsConstant.isPurchased) if (AdsUtils.shouldShowAds(context)) view.adManager.loadAd(context, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        view.refreshHandler.postDelayed(this, 30000)
    }
}
