/*
 * Shows app-open ads taken from the SDK preload buffer that AdPreloadManager fills, and it shares
 * a cooldown with InterstitialAdManager through intervalMs and lastShownTime. configure must run
 * first to set adUnitId. show passes a series of gates, and each gate that fails calls the close
 * listener so the caller carries on. The showing flag is reset on the main thread when the ad is
 * dismissed or fails to show.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdPreloader
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import kotlin.jvm.JvmStatic

/**
 * Singleton that shows App-Open Ads. All preloading is delegated to [AdPreloadManager]; this
 * class is the thin display facade.
 */
class AppOpenAdManager {
    private var adUnitId: String = ""
    /**
     * Blocks a second show until a dismiss or failure callback clears the flag.
     */
    private var showing: Boolean = false

    fun configure(context: Context) {
        adUnitId = AdsConstant.getOpenId(context, AdsConstant.OpenId.OPEN_ADMOB)
        AdPreloadManager.startAppOpenPreload(context)
    }

    fun isAdAvailable(): Boolean {
        // Returns false before initialization even if the SDK buffer already holds an ad.
        if (!AdPreloadManager.isInitialized) return false
        return adUnitId.isNotEmpty() &&
            AppOpenAdPreloader.isAdAvailable(adUnitId)
    }

    fun show(activity: Activity, adClosedListener: InterstitialAdManager.AdCloseListener?) {
        if (showing || InterstitialAdManager.getInstance().isShowingAdNow()) return

        if (AdsUtils.isExcludedActivity(activity)) {
            adClosedListener?.onAdClosed()
            return
        }

        // Also covers the case where configure never ran, since adUnitId is then empty. A fresh
        // preload is requested here.
        if (!isAdAvailable()) {
            adClosedListener?.onAdClosed()
            AdPreloadManager.startAppOpenPreload(activity)
            return
        }

        val intervalMs = InterstitialAdManager.getInstance().intervalMs
        val currentTimeMs = System.currentTimeMillis()
        // Example: with intervalMs 30000, lastShownTime 10000 and now 35000, the gap of 25000 is
        // less than 30000, so no ad is shown.
        val isReady = (currentTimeMs - InterstitialAdManager.getInstance().lastShownTime) >= intervalMs
        if (!isReady) {
            adClosedListener?.onAdClosed()
            return
        }

        // With test ads, the listener fires before any ad is polled, so the buffer is left
        // untouched.
        if (AdsConstant.isTestAds) {
            adClosedListener?.onAdClosed()
            return
        }

        val ad = AppOpenAdPreloader.pollAd(adUnitId)
        if (ad == null) {
            adClosedListener?.onAdClosed()
            return
        }

        ad.setAdEventCallback(object : com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback {
            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                MainThread.runOnMainThread {
                    if (BuildConfig.DEBUG) Log.d(TAG, "App-open ad dismissed full screen content")
                    showing = false
                    adClosedListener?.onAdClosed()
                    // Only a dismissal restarts the shared cooldown. A failed show leaves
                    // lastShownTime as it was.
                    InterstitialAdManager.getInstance().lastShownTime = System.currentTimeMillis()
                }
            }

            override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
                super.onAdFailedToShowFullScreenContent(fullScreenContentError)
                MainThread.runOnMainThread {
                    if (BuildConfig.DEBUG) Log.e(TAG, "App-open ad failed to show: $fullScreenContentError")
                    showing = false
                    adClosedListener?.onAdClosed()
                }
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdPaid(value: AdValue) {
                super.onAdPaid(value)
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }
        })

        // Set before show so the guard at the top holds while the ad is on screen.
        showing = true
        ad.show(activity)
    }

    companion object {
        private val TAG: String = AppOpenAdManager::class.java.simpleName
        private var instance: AppOpenAdManager? = null

        @JvmStatic
        fun getInstance(): AppOpenAdManager {
            // Creates the instance lazily on the first call.
            if (instance == null) instance = AppOpenAdManager()
            return instance!!
        }
    }
}
