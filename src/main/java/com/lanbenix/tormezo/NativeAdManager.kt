package com.lanbenix.tormezo

import android.content.Context
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoadResult
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdPreloader
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Manages a single [NativeAd] polled from the native ad preloader.
 */
internal class NativeAdManager {

    companion object NativeAdManagerCompanion {
        private val TAG = NativeAdManager::class.java.simpleName

        private var instance: NativeAdManager? = null

        // Guards against duplicate loads while one is already in-flight
        private var isLoading = false

        // Timestamp when loading started; used to detect stale loads
        private var loadStartTime: Long = 0

        @JvmStatic
        fun getInstance(): NativeAdManager {
            return instance ?: NativeAdManager().also { instance = it }
        }
    }

    private var nativeAd: NativeAd? = null

    // Previous ad, destroyed once a new one has been delivered
    private var previousAd: NativeAd? = null

    // Listeners notified when the ad load result is known
    private val listeners = CopyOnWriteArrayList<AdLoadedListener>()

    // Whether ads may be requested; cleared when ads cannot be loaded
    private var canRequest = true

    // Cached ad unit ID resolved from NativeId
    private var adUnitId = ""

    // Callback interface fired when the ad load result is known.
    fun interface AdLoadedListener {
        fun onAdLoaded()
    }

    /**
     * The field is cleared, so a later reload or poll never destroys an ad handed out here; the
     * caller owns it.
     */
    fun takeAd(): NativeAd? {
        val ad = nativeAd
        nativeAd = null
        return ad
    }

    // Register a listener notified when the ad load result is resolved. Duplicate
    // registrations (same instance or structurally equal) are dropped.
    fun addListener(listener: AdLoadedListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    // Trigger (or retry) an ad load, respecting multiple orders of precedence:
    // 1. In-flight dedup: retry only if the load has been running longer than the longest interval.
    // 2. Staleness: if force, clear ready ad and reload.
    // 3. Otherwise: skip if ready ad exists.
    fun reload(context: Context, force: Boolean) {
        if (isLoading) {
            // A repeated call within AdsUtils.getLongestInterval() ms of loadStartTime is ignored.
            // After that, the load is treated as stale and restarted.
            if (System.currentTimeMillis() - loadStartTime < AdsUtils.maxInterval) {
                return
            }
            // Timed out; start over.
            Log.w(TAG, "load timed out, retrying")
            isLoading = false
        }
        if (!force && nativeAd != null) {
            return
        }
        // Reset so isAdExpected reports true again until loadAd decides whether ads can be
        // requested.
        canRequest = true
        // Only the ad still held in the field is destroyed; ads already taken with takeAd are
        // unaffected.
        nativeAd?.destroy()
        nativeAd = null
        loadAd(context)
    }

    // Get the ready ad, or poll the preloader as fallback
    fun getOrLoadAd(context: Context): NativeAd? {
        return takeAd() ?: pollAd(context)
    }

    // Start a background preload request from AdPreloadManager
    fun loadAd(context: Context) {
        // Resolved once and cached, while pollAd resolves its own ID on each call.
        if (adUnitId.isEmpty()) {
            adUnitId =
                AdsConstant.getNativeId(context, AdsConstant.NativeId.NATIVE_ADMOB)
        }

        val canGetAd = AdsUtils.shouldShowAds(context) && adUnitId.isNotEmpty()

        // isLoading is cleared before notifying, because notifyListeners returns early while it is
        // set.
        if (!canGetAd) {
            isLoading = false
            canRequest = false
            notifyListeners()
            return
        }

        isLoading = true
        loadStartTime = System.currentTimeMillis()
        AdPreloadManager.startNativePreload(context)
        // An immediate poll picks up an ad that is already preloaded; otherwise handleLoadResult
        // polls again later.
        pollPreloadedAd()

    }

    // Deliver the ad load result reported by the preloader
    fun handleLoadResult(isSuccess: Boolean) {
        // Results that arrive when no load is in flight are ignored.
        if (!isLoading) return
        if (!isSuccess) {
            isLoading = false
            notifyListeners()
            return
        }
        if (nativeAd != null) {
            isLoading = false
            return
        }
        // If this poll finds nothing, isLoading stays true until reload treats the load as timed
        // out.
        pollPreloadedAd()
    }

    // Poll the preloader directly for a native ad
    private fun pollAd(context: Context): NativeAd? {
        if (!AdsUtils.shouldShowAds(context)) {
            return null
        }

        if (!AdPreloadManager.isInitialized) {
            return null
        }
        val localAdUnitId =
            AdsConstant.getNativeId(context, AdsConstant.NativeId.NATIVE_ADMOB)
                .also { if (it.isEmpty()) return null }
        // A preload is started on every call so the pool refills after this poll.
        AdPreloadManager.startNativePreload(context)
        val result = NativeAdPreloader.pollAd(localAdUnitId)
        // Non-success results give null. The returned ad is not tracked here, so the caller owns
        // it.
        return (result as? NativeAdLoadResult.NativeAdSuccess)?.ad
    }

    // True while an ad may still arrive: requests are allowed or a load is in progress
    fun isAdExpected(): Boolean = canRequest || isLoading

    // Notifies listeners unless a load is still in progress
    private fun notifyListeners() {
        if (isLoading) return
        for (listener in listeners) {
            listener.onAdLoaded()
        }
    }

    // Read the ready ad without removing it
    fun getNativeAd() = nativeAd

    // Remove a previously registered listener
    fun removeListener(listener: AdLoadedListener) {
        listeners.remove(listener)
    }

    // Destroy the ad replaced by the last successful poll
    private fun destroyPreviousAd() {
        previousAd?.destroy()
        previousAd = null
    }

    // Replace the tracked ad instance
    fun setNativeAd(ad: NativeAd?) {
        nativeAd = ad
    }

    private fun pollPreloadedAd(): Boolean {
        if (!AdPreloadManager.isInitialized) {
            return false
        }
        if (adUnitId.isEmpty()) {
            return false
        }
        val result = NativeAdPreloader.pollAd(adUnitId)
        if (result == null) {
            return false
        }
        val ad = (result as? NativeAdLoadResult.NativeAdSuccess)?.ad
        if (ad != null) {
            // The replaced ad is kept until listeners have been told about the new one.
            previousAd = nativeAd
            nativeAd = ad
            isLoading = false
            notifyListeners()
            // Destroy the replaced ad only after listeners were told about the new one.
            destroyPreviousAd()
            return true
        }
        return false
    }

    // Returns the currently tracked ad instance, or null if none is loaded.
    fun getCurrentAd(): NativeAd? = nativeAd

    // Returns true if a native ad is currently available and ready for display.
    fun hasAd(): Boolean = nativeAd != null
}
