/*
 * Wraps one rewarded ad unit. It starts the unit's preload through AdPreloadManager, reports
 * readiness, and shows a polled ad with an event callback that relays reward and dismissal to the
 * caller's listener on the main thread. setupAdUnit or preloadAd must run first, because until
 * adUnitId is set the ad is never ready and showRewardedAd does nothing. The instance is created
 * lazily by getInstance.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdPreloader

class RewardedSettings {

    fun interface RewardedAdListener {
        fun onRewardedVideoCompleted()

        fun onDismissed() {}
    }

    private var adUnitId: String = ""
    private var rewardListener: RewardedAdListener? = null
    private var preloadInProgress = false
    /**
     * All four checks must pass, so a purchase or an uninitialized preload manager hides any
     * available ad.
     */
    val isRewardedAdReady: Boolean
        get() = !AdsConstant.isPurchased && adUnitId.isNotEmpty() && AdPreloadManager.isInitialized &&
            RewardedAdPreloader.isAdAvailable(adUnitId)
    val isPreloadInProgress: Boolean get() = preloadInProgress

    fun setupAdUnit(context: Context, preload: Boolean) {
        adUnitId = AdsConstant.getRewardedId(context)
        if (preload) preloadAd(context)
    }

    fun preloadAd(context: Context) {
        if (adUnitId.isEmpty()) adUnitId = AdsConstant.getRewardedId(context)
        preloadInProgress = true
        // The flag stays set only if startRewardedPreload returned non-null; after that, only
        // resetPreloadState clears it.
        AdPreloadManager.startRewardedPreload(context) ?: run { preloadInProgress = false }
    }

    fun resetPreloadState(success: Boolean) {
        preloadInProgress = false
    }

    fun showRewardedAd(activity: Activity, listener: RewardedAdListener?) {
        // Stored even when no ad ends up shown.
        rewardListener = listener
        if (!isRewardedAdReady) return
        // When no ad is returned, nothing is shown and the listener gets no callback.
        val ad = RewardedAdPreloader.pollAd(adUnitId)
        ad?.run {
            adEventCallback = RewardedAdEventListener(listener)
            // The reward arrives through this lambda, separately from the event callback set just
            // above.
            show(activity) { notifyRewardEarned(listener, it) }
        }
    }

    private class RewardedAdEventListener(
        private val listener: RewardedAdListener?
    ) : RewardedAdEventCallback {
        override fun onAdClicked() {
            super.onAdClicked()
            MainThread.runOnMainThread {
                TAG.logAdClicked()
            }
        }

        /**
         * Dismissal runs the listener's onDismissed and then stamps InterstitialAdManager's
         * lastShownTime, both on the main thread.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            MainThread.runOnMainThread {
                TAG.handleDismissed(listener)
            }
        }

        /**
         * Only logs; the listener's onDismissed is not called for a failed show.
         */
        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
            super.onAdFailedToShowFullScreenContent(fullScreenContentError)
            Log.e(TAG, "RewardedAd failed to show fullscreen content." + fullScreenContentError)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            TAG
        }

        override fun onAdMetadataChanged() {
            super.onAdMetadataChanged()
        }

        override fun onAdPaid(value: AdValue) {
            super.onAdPaid(value)
            TAG

            value.toString()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            TAG
        }

        companion object {
            private fun String.logAdClicked() {
            }

            // Records the dismissal time so the interstitial interval counts from the rewarded ad.
            private fun String.handleDismissed(listener: RewardedAdListener?) {
                listener?.onDismissed()
                InterstitialAdManager.getInstance().lastShownTime = System.currentTimeMillis()
            }
        }
    }

    companion object {
        private var INSTANCE: RewardedSettings? = null

        @JvmStatic
        fun getInstance(): RewardedSettings {
            if (INSTANCE == null) INSTANCE = RewardedSettings()
            return INSTANCE!!
        }

        /**
         * The reward item is not passed on, so the listener only learns that the video completed,
         * on the main thread.
         */
        private fun notifyRewardEarned(listener: RewardedAdListener?, rewardItem: RewardItem) {
            MainThread.runOnMainThread { listener?.onRewardedVideoCompleted() }
        }

        private val TAG = RewardedSettings::class.java.simpleName
    }
}
