/*
 * Holds one small native ad at a time for display and keeps it topped up from the native ad
 * preloader. loadAd and requestLoad start a preload and poll it. pollAndPromote moves a fresh ad
 * into currentAd, keeps the old one in previousAd, tells listeners and then destroys the old ad.
 * Load state lives in the companion: while isLoading is true, listener notifications are
 * suppressed, and loadStartTime lets requestLoad restart a load that runs too long. onLoadFinished
 * is meant to run after a preload completes, to poll again.
 */
package com.lanbenix.tormezo

import android.content.Context
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoadResult
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdPreloader
import java.util.concurrent.CopyOnWriteArrayList

internal class SmallNativeSettings private constructor() {

    private var currentAd: NativeAd? = null
    private var previousAd: NativeAd? = null
    private val listeners = CopyOnWriteArrayList<AdLoadedListener>()
    private var needsLoad = true
    private var adUnitId: String = ""

    fun peekAd(): NativeAd? = currentAd
    val needsLoadApplied: Boolean
        get() = needsLoad
    val currentAdApplied: NativeAd?
        get() = currentAd
    val hasAd: Boolean
        get() = currentAd != null

    val isLoadPending: Boolean
        get() = needsLoad || Companion.isLoading

    fun loadAd(context: Context) {
        if (adUnitId.isEmpty()) adUnitId = AdsConstant.getNativeId(context, AdsConstant.NativeId.SMALL_NATIVE_ADMOB)
        // With ads off or no unit, the load ends at once and listeners are still told, so views
        // waiting on the load stop waiting.
        if (!AdsUtils.shouldShowAds(context) || adUnitId.isEmpty()) {
            Companion.isLoading = false
            needsLoad = false
            notifyListeners()
            return
        }
        Companion.isLoading = true
        loadStartTime = System.currentTimeMillis()
        AdPreloadManager.startSmallNativePreload(context)
        // Polls at once in case an ad was already preloaded; if none is ready, isLoading stays set
        // until a later poll or onLoadFinished.
        pollAndPromote()
    }

    fun pollAndPromote(): Boolean {
        if (!AdPreloadManager.isInitialized || adUnitId.isEmpty()) {
            return false
        }
        val loadResult = NativeAdPreloader.pollAd(adUnitId)
        loadResult ?: return false
        // Any result other than a success counts as no ad.
        val newAd = when (loadResult) {
            is NativeAdLoadResult.NativeAdSuccess -> loadResult.ad
            else -> null
        }
        newAd ?: return false
        previousAd = currentAd
        currentAd = newAd
        Companion.isLoading = false
        newAd.run {
            Thread.currentThread()
                .toString()
        }
        // Listeners run before the old ad is destroyed, so they can switch to the new ad while the
        // old one is still valid.
        notifyListeners()
        destroyPreviousAd()
        return true
    }

    /**
     * Ignored unless a load is running. On success with an ad already held, the preloaded ad is
     * promoted if ready; otherwise the flag is cleared and listeners are not notified.
     */
    fun onLoadFinished(success: Boolean) {
        if (!Companion.isLoading) return
        if (!success) {
            Companion.isLoading = false
            notifyListeners()
            return
        }
        currentAd?.let {
            if (!pollAndPromote()) Companion.isLoading = false
            return
        }
        // With no ad held, a poll that finds nothing leaves isLoading set, unlike the branch
        // above.
        pollAndPromote()
    }

    /**
     * An ad returned here is no longer held, so destroyPreviousAd will not destroy it later; the
     * direct poll updates no state and notifies nobody.
     */
    fun getAdOrPoll(context: Context): NativeAd? = takeCurrentAd() ?: pollNewAd(context)

    // A load running longer than the longest interval is treated as stuck and restarted.
    fun requestLoad(context: Context, forceIfAlreadyLoaded: Boolean) {
        // For example, with maxInterval at 60000, a load started 30 s ago blocks the call, while
        // one started 90 s ago is logged and restarted.
        if (Companion.isLoading && System.currentTimeMillis() - loadStartTime < AdsUtils.maxInterval) return
        if (Companion.isLoading) {
            Log.w(TAG, "load timed out, retrying")
            Companion.isLoading = false
        }
        // Without force, a held ad is kept and no load starts.
        if (!forceIfAlreadyLoaded && currentAd != null) return
        needsLoad = true
        destroyPreviousAd()
        loadAd(context)
    }

    private fun pollNewAd(context: Context): NativeAd? {
        if (!AdsUtils.shouldShowAds(context)) return null
        if (!AdPreloadManager.isInitialized) return null

        val unit = AdsConstant.getNativeId(context, AdsConstant.NativeId.SMALL_NATIVE_ADMOB)
        if (unit.isEmpty()) return null

        AdPreloadManager.startSmallNativePreload(context)
        return (NativeAdPreloader.pollAd(unit) as? NativeAdLoadResult.NativeAdSuccess)?.ad
    }

    fun addAdLoadedListener(listener: AdLoadedListener) {
        // Duplicates are skipped, and the copy-on-write list lets a listener remove itself while
        // being notified.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeAdLoadedListener(listener: AdLoadedListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        if (Companion.isLoading) return
        listeners.forEach { it.onAdLoaded() }
    }

    fun destroyPreviousAd() {
        previousAd?.destroy()
        previousAd = null
    }

    fun setNeedsLoad(value: Boolean) {
        needsLoad = value
    }

    fun setCurrentAd(ad: NativeAd?) {
        currentAd = ad
    }

    fun takeCurrentAd(): NativeAd? = currentAd.also { currentAd = null }

    fun interface AdLoadedListener {
        fun onAdLoaded()
    }

    companion object {
        private var INSTANCE: SmallNativeSettings? = null

        internal val TAG = SmallNativeSettings::class.java.simpleName

        /**
         * Shared load flag and start time; requestLoad compares the time elapsed since
         * loadStartTime against AdsUtils.maxInterval.
         */
        private var isLoading = false
        private var loadStartTime = 0L

        @JvmStatic
        fun getInstance(): SmallNativeSettings {
            if (INSTANCE == null) INSTANCE = SmallNativeSettings()
            return INSTANCE!!
        }
    }
}
