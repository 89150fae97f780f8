/*
 * Shows preloaded interstitial ads, each taken from the preloader under the regular or the splash
 * ad unit id, and reports every skipped, failed or finished show through an AdCloseListener.
 * preload and startPreload must run first, because they resolve the unit ids and start the
 * preloads, and polling returns null while an id is empty. showAd and showWithFallback check
 * purchase state, readiness and the interval since the last ad was closed. They then take one ad,
 * optionally wait behind a LoadingDialog, and hand it to displayAd. An InterstitialCallback
 * attached there resets isShowingAd, notifies the listener and records lastShownTime when the ad
 * closes or fails.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdPreloader

class InterstitialAdManager {

    companion object InterstitialManagerCompanion {
        private val TAG = InterstitialAdManager::class.java.simpleName

        private var instance: InterstitialAdManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): InterstitialAdManager {
            return instance ?: InterstitialAdManager().also { instance = it }
        }
    }

    /**
     * Set when an ad is dismissed, not when it is shown, so the interval counts from closing. With
     * intervalMs 20000 and a close at 100000, a request at 120000 is skipped (<=), but one at
     * 120001 proceeds.
     */
    var lastShownTime: Long = 0L

    // Minimum time between consecutive ad displays (millis)
    @Volatile
    var intervalMs: Long = 20000L

    // Delay (millis) with a loading dialog before an ad is displayed
    var delayMs: Long = 500L

    /**
     * loadedCount grows only in reportPreloadResult(true). shownCount grows in displayAd and in
     * reportShowResult(true).
     */
    private var loadedCount = 0
    private var shownCount = 0

    // Cached ad unit IDs resolved from InterstitialId
    private var fullAdUnitId = ""

    @Volatile
    private var splashAdUnitId = ""

    /**
     * Set by startPreload and cleared by cancelPreload. A cancel that arrives before the preloader
     * is ready therefore makes the deferred loadSplashAd do nothing.
     */
    @Volatile
    private var isPreloadRequested = false

    // Listener of the most recent show request
    var adCloseListener: AdCloseListener? = null

    // Callback interface notified with the result of a preload or show
    fun interface ShowResultListener {
        fun onResult(shown: Boolean)
    }

    // Tracks whether an ad is currently showing
    private var isShowingAd = false

    // Loading flag; cleared whenever a regular preload is started
    var isLoading = false

    // Registered callback notified whenever the ad show/preload result is known
    var resultListener: ShowResultListener? = null

    /**
     * Callback invoked when a full-screen ad flow finishes or is skipped.
     */
    fun interface AdCloseListener {
        fun onAdClosed()
    }

    // Shows a splash ad when available, otherwise a regular one. Skipped if an ad was shown within intervalMs.
    // The loading dialog is shown first only when isSplash is set.
    fun showWithFallback(activity: Activity, adCloseListener: AdCloseListener, isSplash: Boolean) {
        // With nothing to show, the listener is called at once so the caller's flow continues.
        if (AdsConstant.isPurchased || (!isSplashAdReady() && !isFullAdReady())) {
            adCloseListener.onAdClosed()
            return
        }

        // Checked before polling, so a skipped request leaves the preloaded ad in place.
        if (System.currentTimeMillis() - lastShownTime <= intervalMs) {
            adCloseListener.onAdClosed()
            return
        }
        this.adCloseListener = adCloseListener

        // Splash ads take priority here, the opposite order of showAd.
        val splashAd = pollSplashAd()
        val isShowSplashAd = splashAd != null
        val ad = splashAd ?: pollFullAd()

        // Covers an ad that became unavailable between the readiness check and the poll.
        if (ad == null) {
            adCloseListener.onAdClosed()
            return
        }

        // isSplash only decides whether the loading dialog delay comes first.
        if (isSplash) {
            showAdAfterDelay(activity) {
                displayAd(ad, activity, adCloseListener, isShowSplashAd)
            }
        } else {
            displayAd(ad, activity, adCloseListener, isShowSplashAd)
        }
    }

    // Cancel pending splash preload requests (e.g. splash screen destroyed before ad arrives)
    fun cancelPreload(context: Context) {
        // Cleared first so a pending loadSplashAd callback returns early.
        isPreloadRequested = false
        AdPreloadManager.destroySplashInterstitial(context)
    }

    // Shows the given interstitial while the app is in the foreground; otherwise reports it closed.
    private fun displayAd(
        interstitialAd: InterstitialAd,
        activity: Activity,
        adCloseListener: AdCloseListener,
        isShowSplashAd: Boolean
    ) {

        // The callback is attached before show() so dismissal and failure events reach this
        // listener.
        val callback = createCallback(activity, adCloseListener, isShowSplashAd)
        interstitialAd.setAdEventCallback(callback)
        // In the background, the polled ad is not shown and the listener is told it closed.
        if (AdsApplication.isAppInForeground) {
            try {
                interstitialAd.show(activity)
                // Counted as soon as show() returns without throwing, before any show callback
                // arrives.
                shownCount++
                updateShowRate()
            } catch (e: Exception) {
                e.printStackTrace()
                adCloseListener.onAdClosed()
            }
        } else {
            adCloseListener.onAdClosed()
        }
    }

    private fun createCallback(
        activity: Activity,
        adCloseListener: AdCloseListener,
        isShowSplashAd: Boolean
    ): InterstitialAdEventCallback {
        // The tag only prefixes the failure log message.
        val tag =
            if (isShowSplashAd) "AdmobSplash" else "Admob1"

        return InterstitialCallback(tag, this, adCloseListener, isShowSplashAd, activity)
    }

    /**
     * **Note:** Dismiss and failure handling is posted to the main thread.
     */
    private class InterstitialCallback(
        private val tag: String,
        private val manager: InterstitialAdManager,
        private val adCloseListener: AdCloseListener,
        private val isShowSplashAd: Boolean,
        private val activity: Activity
    ) : InterstitialAdEventCallback {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            MainThread.runOnMainThread {
                manager.isShowingAd = false
                adCloseListener.onAdClosed()
                manager.lastShownTime = System.currentTimeMillis()

                // After a splash ad closes, the splash preload is destroyed and isPreloadRequested
                // is cleared.
                if (isShowSplashAd) {
                    manager.cancelPreload(activity)
                }
            }
        }

        override fun onAdImpression() {
            super.onAdImpression()
        }

        override fun onAdClicked() {
            super.onAdClicked()
        }

        /**
         * Not posted to the main thread, unlike the dismiss and failure handling.
         */
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()

            manager.isShowingAd = true
        }

        /**
         * lastShownTime is not updated on failure, so the interval does not block the next
         * request.
         */
        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
            super.onAdFailedToShowFullScreenContent(fullScreenContentError)
            MainThread.runOnMainThread {
                Log.e(
                    TAG,
                    "$tag failed to show fullscreen content." + fullScreenContentError
                )
                manager.isShowingAd = false
                adCloseListener.onAdClosed()
                if (isShowSplashAd) {
                    manager.cancelPreload(activity)
                }
            }
        }

        override fun onAppEvent(name: String, data: String?) {
            super.onAppEvent(name, data)
        }

        override fun onAdPaid(value: AdValue) {
            super.onAdPaid(value)
        }
    }

    private fun updateShowRate() {
        getShowRate()
    }

    fun getShowRate(): Double {
        // Example: 4 loads and 3 shows give 0.75. With no loads the result is 0.0 instead of a
        // division by zero.
        return if (loadedCount > 0) shownCount.toDouble() / loadedCount else 0.0
    }

    // Public API methods.

    fun canShowAd(): Boolean {
        if (AdsConstant.isPurchased) return false
        return isFullAdReady() || isSplashAdReady()
    }

    fun isInShowWindow(): Boolean {
        val elapsed = System.currentTimeMillis() - lastShownTime
        // True for 10001 to 38999 ms after the last close. Before any ad has closed, lastShownTime
        // is 0, so elapsed is huge and the result is false.
        return elapsed in 10001L..<39000L
    }

    fun isSplashReady(): Boolean {
        if (AdsConstant.isPurchased) return false
        return isSplashAdReady()
    }

    fun isShowingAdNow(): Boolean = isShowingAd

    fun isFullAdReady(): Boolean {
        if (!AdPreloadManager.isInitialized) return false
        // False until preload has resolved fullAdUnitId.
        return fullAdUnitId.isNotEmpty() && InterstitialAdPreloader.isAdAvailable(fullAdUnitId)
    }

    fun isSplashAdReady(): Boolean {
        if (!AdPreloadManager.isInitialized) return false
        return splashAdUnitId.isNotEmpty() && InterstitialAdPreloader.isAdAvailable(splashAdUnitId)
    }

    fun preload(context: Context) {
        if (AdsConstant.isPurchased) return
        isLoading = false
        fullAdUnitId =
            AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB)
        AdPreloadManager.startInterstitialPreload(context)
    }

    fun reportPreloadResult(loaded: Boolean) {
        if (loaded) {
            loadedCount++
            updateShowRate()
        }
        // The listener hears both outcomes, but only a success changes the counter.
        resultListener?.onResult(loaded)
    }

    fun reportShowResult(shown: Boolean) {
        if (shown) {
            shownCount++
            updateShowRate()
        }
        resultListener?.onResult(shown)
    }

    fun startPreload(context: Context) {
        isPreloadRequested = true
        // The application context is captured, so the deferred callback holds no Activity.
        val appContext = context.applicationContext
        AdPreloadManager.runWhenReady { loadSplashAd(appContext) }
    }

    private fun loadSplashAd(context: Context) {
        // Stops here if cancelPreload ran between startPreload and the preloader becoming ready.
        if (!isPreloadRequested) return
        splashAdUnitId = AdsConstant.getInterstitialId(
            context,
            AdsConstant.InterstitialId.FULL_ADMOB_SPLASH
        )
        AdPreloadManager.startSplashInterstitialPreload(context)
    }

    // Poll + callback

    private fun pollFullAd(): InterstitialAd? {
        if (!AdPreloadManager.isInitialized) return null
        if (fullAdUnitId.isEmpty()) return null
        return InterstitialAdPreloader.pollAd(fullAdUnitId)
    }

    private fun pollSplashAd(): InterstitialAd? {
        if (!AdPreloadManager.isInitialized) return null
        if (splashAdUnitId.isEmpty()) return null
        return InterstitialAdPreloader.pollAd(splashAdUnitId)
    }

    fun interface DelayedAction {
        fun execute()
    }

    // Shows delayMs worth of loading dialog before running the show action. Falls back to immediate show if delayMs is 0 or dialog fails.
    private fun showAdAfterDelay(context: Context, action: DelayedAction) {
        // A delayMs of 0 skips the dialog entirely.
        if (delayMs == 0L) {
            action.execute()
            return
        }

        val dialog = LoadingDialog(context)
        try {
            // If the dialog cannot be shown, the ad is shown immediately without waiting.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            action.execute()
            return
        }

        // Runs on the main thread after delayMs, 500 ms by default, with the dialog still up.
        MainThread.getMainHandler().postDelayed({
            runTaskAndNotify(dialog, action)
        }, delayMs)
    }

    private fun runTaskAndNotify(dialog: LoadingDialog, action: DelayedAction) {
        try {
            // A failed dismiss is only logged, so the ad is still shown.
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        action.execute()
    }

    // Show the best available ad if the cooldown/interval has passed; otherwise call callback directly. Shows the loading dialog before the ad.
    fun showAd(activity: Activity, adCloseListener: AdCloseListener) {
        // Also starts a regular preload so a later call can succeed, unless ads are purchased
        // away.
        if (!canShowAd()) {
            adCloseListener.onAdClosed()
            if (!AdsConstant.isPurchased) {
                AdPreloadManager.startInterstitialPreload(activity)
            }
            return
        }

        if (System.currentTimeMillis() - lastShownTime <= intervalMs) {
            adCloseListener.onAdClosed()
            return
        }

        this.adCloseListener = adCloseListener

        // Try regular first, then fall back to splash ad
        val isSplashAd: Boolean
        val adToShow: InterstitialAd?

        val fullAd = pollFullAd()
        if (fullAd != null) {
            adToShow = fullAd
            isSplashAd = false
        } else {
            adToShow = pollSplashAd()
            isSplashAd = adToShow != null
        }

        if (adToShow == null) {
            adCloseListener.onAdClosed()
            return
        }

        // Unlike showWithFallback, this path always goes through the loading dialog delay.
        showAdAfterDelay(activity) {
            displayAd(adToShow, activity, adCloseListener, isSplashAd)
        }
    }
}
