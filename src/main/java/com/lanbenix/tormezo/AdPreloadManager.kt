/*
 * Starts SDK preloaders for interstitial, splash interstitial, app-open, native, small native and
 * rewarded ad units, and routes each preload result to the matching settings singleton. A start
 * call resolves the ad ID, checks it in canPreload, usually registers a subscriber, then passes
 * the SDK start to enqueue. Enqueue runs the start now, or queues it until initialize posts a
 * drain on the main thread. Shared state is requestedIds, which lets an ad ID reach the SDK once
 * until its last subscriber is removed, and subscribers, keyed by ad ID and then by type string.
 * PreloadCallbackImpl posts SDK results to the main thread and fans them out through
 * notifySubscribers.
 */
package com.lanbenix.tormezo

import android.content.Context
import android.util.Log
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdPreloader
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.PreloadCallback
import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdPreloader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdPreloader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdPreloader

/**
 * Centralised preloader driver. Wraps the SDK preloaders: **initialize first, then call `start()`**.
 *
 * While uninitialized, every `start*` call is queued as a deferred lambda and drained on the
 * main thread when [initialize] flips the flag.
 *
 * Each `start*` is paired with a settings subscriber:
 *   - Subscribers are keyed by ad ID, so the same ad ID can be preloaded for multiple
 *     settings classes without overwriting each other.
 *   - When the preloader reports a preload result (success or failure), all subscribers keyed
 *     to that ad ID are notified on the main thread.
 *   - When the last subscriber for an ad ID is removed, the preloader for that ad ID is stopped.
 *
 * Buffer size: every preloader is started with [bufferSize] (1 by default, see [setBufferSize]).
 */
object AdPreloadManager {

    private const val TAG = "AdPreloadManager"

    /**
     * These are the bounds that setBufferSize clamps to. The value is read once per SDK start, so
     * changing it does not affect preloaders that are already running.
     */
    private const val MIN_BUFFER_SIZE = 1
    private const val MAX_BUFFER_SIZE = 5

    /**
     * Holds the ad IDs already handed to an SDK preloader. Each preload method returns early when
     * add reports the ID is present. removeSubscriber clears the ID so that a later start can
     * reach the SDK again.
     */
    private val requestedIds: java.util.concurrent.ConcurrentHashMap.KeySetView<String, Boolean> =
        java.util.concurrent.ConcurrentHashMap.newKeySet()

    /**
     * The outer key is the ad ID and the inner key is the subscriber type string. Re-registering
     * the same type replaces its callback rather than adding a second one. If two types resolve to
     * the same ID, only the first start reaches the SDK, but both callbacks receive its results.
     */
    private val subscribers =
        java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.ConcurrentHashMap<String, (Boolean) -> Unit>>()

    /** Whether the manager has been initialized; preloads are queued until then. */
    @Volatile private var initialized: Boolean = false

    /** Deferred preload tasks queued before initialization completes; drained after. */
    private val pendingTasks = java.util.concurrent.ConcurrentLinkedQueue<() -> Unit>()

    /** Number of ads the SDK keeps hot per ad unit (1..5). Default kept at 1. */
    @Volatile
    var bufferSize: Int = MIN_BUFFER_SIZE
        private set

    val isInitialized: Boolean
        get() = initialized

    /**
     * Flag the manager as ready and drain any preloads queued before initialization.
     */
    fun initialize() {
        // Later calls return here, so this method posts the drain at most once.
        if (initialized) return
        initialized = true
        // This count is used only for the log. Any task whose enqueue sees the flag already set
        // runs directly and never enters the queue.
        val deferred = pendingTasks.size
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "initialize: draining $deferred deferred preload task(s)")
        }
        // The drain is posted rather than run inline, so queued preloads start on the main thread
        // even when initialize is called from another thread.
        MainThread.getMainHandler().post { drainDeferredTasks() }
    }

    /**
     * Schedule [block] so it runs once the manager is initialized. Runs immediately if already
     * initialized.
     */
    fun runWhenReady(block: () -> Unit) {
        // This shares the queue with the preload tasks, so blocks and preloads queued before
        // initialization run in the order they were added.
        enqueue(block)
    }

    /**
     * Set the preload buffer size. Values above [MAX_BUFFER_SIZE] are capped (with a warning);
     * values `<= 0` are coerced to [MIN_BUFFER_SIZE].
     */
    fun setBufferSize(value: Long) {
        if (value > MAX_BUFFER_SIZE) {
            Log.w(TAG, "preload_buffer_size=$value, capped at $MAX_BUFFER_SIZE")
        }
        // Examples: 10 logs a warning and stores 5; 0 or -3 store 1; 3 stores 3.
        bufferSize = if (value <= 0L) MIN_BUFFER_SIZE else value.coerceAtMost(MAX_BUFFER_SIZE.toLong()).toInt()
    }

    fun preloadAll(
        context: Context,
        isClickInterEnabled: Boolean,
        isNativeOnEnabled: Boolean,
        isClickInterOnload: Boolean
    ) {
        // Interstitial and app-open starts are always attempted. The shared native unit starts if
        // either flag is set, while small native needs isNativeOnEnabled.
        startInterstitialPreload(context)
        if (isClickInterOnload) startSplashInterstitialPreload(context)
        startAppOpenPreload(context)
        if (isClickInterEnabled || isNativeOnEnabled) {
            startNativePreload(context)
        }
        if (isNativeOnEnabled) startSmallNativePreload(context)
    }

    fun startInterstitialPreload(context: Context): String? {
        val adId = AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB)
        // Returns null before any subscriber is registered. Otherwise it returns the ID even when
        // the preload is only queued or was already started for that ID.
        if (!canPreload(context, adId, "interstitial")) return null
        addSubscriber(adId, "interstitial") { loaded -> onInterstitialPreloadChanged(loaded) }
        enqueue { preloadInterstitial(adId) }
        return adId
    }

    fun startSplashInterstitialPreload(context: Context): String? {
        val adId = AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB_SPLASH)
        if (!canPreload(context, adId, "splash-interstitial")) return null
        addSubscriber(adId, "splash-interstitial") { loaded -> onSplashInterstitialPreloadChanged(loaded) }
        enqueue { preloadSplashInterstitial(adId) }
        return adId
    }

    fun startAppOpenPreload(context: Context): String? {
        val adId = AdsConstant.getOpenId(context, AdsConstant.OpenId.OPEN_ADMOB)
        if (!canPreload(context, adId, "app-open")) return null
        // No subscriber is registered here, so results for this ID notify nobody unless another
        // type uses the same ID.
        enqueue { preloadAppOpen(adId) }
        return adId
    }

    fun startNativePreload(context: Context): String? {
        val adId = AdsConstant.getNativeId(context, AdsConstant.NativeId.NATIVE_ADMOB)
        if (!canPreload(context, adId, "native")) return null
        addSubscriber(adId, "native") { loaded -> onNativePreloadChanged(loaded) }
        enqueue { preloadNative(adId) }
        return adId
    }

    fun startSmallNativePreload(context: Context): String? {
        val adId = AdsConstant.getNativeId(context, AdsConstant.NativeId.SMALL_NATIVE_ADMOB)
        if (!canPreload(context, adId, "small-native")) return null
        addSubscriber(adId, "small-native") { loaded -> onSmallNativePreloadChanged(loaded) }
        enqueue { preloadSmallNative(adId) }
        return adId
    }

    fun startRewardedPreload(context: Context): String? {
        val adId = AdsConstant.getRewardedId(context)
        if (!canPreload(context, adId, "rewarded")) return null
        addSubscriber(adId, "rewarded") { loaded -> onRewardedPreloadChanged(loaded) }
        enqueue { preloadRewarded(adId) }
        return adId
    }

    fun destroySplashInterstitial(context: Context) {
        val adId = AdsConstant.getInterstitialId(context, AdsConstant.InterstitialId.FULL_ADMOB_SPLASH)
        if (adId.isEmpty()) return
        // The preloader is destroyed only when this subscriber was the last one for the ID. If
        // another type still shares it, only the splash callback is dropped.
        removeSubscriber(adId, "splash-interstitial") { id ->
            InterstitialAdPreloader.destroy(id)
        }
    }

    /**
     * The empty-ID check comes first, so AdsUtils is never consulted for an unconfigured unit.
     */
    private fun canPreload(context: Context, adId: String, adType: String): Boolean {
        if (adId.isEmpty()) {
            if (BuildConfig.DEBUG) Log.w(TAG, "Skip $adType preload: empty adId")
            return false
        }
        if (!AdsUtils.shouldShowAds(context)) {
            if (BuildConfig.DEBUG) Log.d(TAG, "Skip $adType preload: ads disabled/premium")
            return false
        }
        return true
    }

    private fun enqueue(task: () -> Unit) {
        if (initialized) {
            task.invoke()
        } else {
            pendingTasks.add(task)
            if (BuildConfig.DEBUG) Log.d(TAG, "enqueue: queued deferred preload (size=${pendingTasks.size})")
            // Re-checks the flag after adding. If initialize flipped it between the first check
            // and the add, its drain may already have run, and this extra post keeps the task from
            // being stranded.
            if (initialized) MainThread.getMainHandler().post { drainDeferredTasks() }
        }
    }

    private fun drainDeferredTasks() {
        while (true) {
            // Tasks added while draining are also picked up. A throwing task is logged so the
            // remaining tasks still run.
            val task = pendingTasks.poll() ?: break
            try {
                task.invoke()
            } catch (t: Throwable) {
                Log.e(TAG, "deferred preload task threw", t)
            }
        }
    }

    private fun addSubscriber(adId: String, subscriberKey: String, callback: (Boolean) -> Unit) {
        // Shares the lock with removeSubscriber, so a callback cannot be put into an inner map
        // that is being removed at the same moment.
        synchronized(subscribers) {
            val callbacks = subscribers.getOrPut(adId) { java.util.concurrent.ConcurrentHashMap() }
            callbacks[subscriberKey] = callback
        }
    }

    private fun removeSubscriber(adId: String, subscriberKey: String, stopPreload: (String) -> Unit) {
        val shouldStop = synchronized(subscribers) {
            // synchronized is inline, so this return leaves removeSubscriber entirely when the ID
            // has no subscribers, and nothing is stopped.
            val callbacks = subscribers[adId] ?: return
            callbacks.remove(subscriberKey)
            if (callbacks.isEmpty()) {
                subscribers.remove(adId)
                // Clearing the ID lets a later start call reach the SDK again.
                requestedIds.remove(adId)
                true
            } else {
                false
            }
        }
        // The SDK stop call runs outside the lock, and its failure is only logged.
        if (shouldStop) {
            try {
                stopPreload.invoke(adId)
            } catch (t: Throwable) {
                Log.w(TAG, "destroy preloader for $adId failed", t)
            }
        }
    }

    private fun notifySubscribers(adId: String, loaded: Boolean) {
        // Reads without the lock; ConcurrentHashMap iteration tolerates callbacks being added or
        // removed during the loop, and one throwing callback does not block the rest.
        subscribers[adId]?.values?.forEach { callback ->
            try {
                callback.invoke(loaded)
            } catch (t: Throwable) {
                Log.e(TAG, "subscriber for $adId threw", t)
            }
        }
    }

    private fun createCallback(adId: String, adType: String): PreloadCallback =
        PreloadCallbackImpl(adType, adId)

    private fun preloadInterstitial(adId: String) {
        // add returns false for an ID that is already started, so repeated start calls do not
        // restart the SDK preloader.
        if (!requestedIds.add(adId)) return
        InterstitialAdPreloader.start(
            adId,
            PreloadConfiguration(AdRequest.Builder(adId).build(), bufferSize),
            createCallback(adId, "interstitial")
        )
    }

    private fun preloadSplashInterstitial(adId: String) {
        if (!requestedIds.add(adId)) return
        InterstitialAdPreloader.start(
            adId,
            PreloadConfiguration(AdRequest.Builder(adId).build(), bufferSize),
            createCallback(adId, "splash-interstitial")
        )
    }

    private fun preloadAppOpen(adId: String) {
        if (!requestedIds.add(adId)) return
        AppOpenAdPreloader.start(
            adId,
            PreloadConfiguration(AdRequest.Builder(adId).build(), bufferSize),
            createCallback(adId, "app-open")
        )
    }

    private fun preloadNative(adId: String) {
        if (!requestedIds.add(adId)) return
        // Only this native request sets video options, starting video muted. The small native
        // request uses the builder defaults.
        val options: VideoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val request =
            NativeAdRequest.Builder(adId, listOf(NativeAd.NativeAdType.NATIVE))
                .setVideoOptions(options)
                .build()
        NativeAdPreloader.start(
            adId,
            PreloadConfiguration(request, bufferSize),
            createCallback(adId, "native")
        )
    }

    private fun preloadSmallNative(adId: String) {
        if (!requestedIds.add(adId)) return
        val request =
            NativeAdRequest.Builder(adId, listOf(NativeAd.NativeAdType.NATIVE))
                .build()
        NativeAdPreloader.start(
            adId,
            PreloadConfiguration(request, bufferSize),
            createCallback(adId, "small-native")
        )
    }

    private fun preloadRewarded(adId: String) {
        if (!requestedIds.add(adId)) return
        RewardedAdPreloader.start(
            adId,
            PreloadConfiguration(AdRequest.Builder(adId).build(), bufferSize),
            createCallback(adId, "rewarded")
        )
    }

    private fun onInterstitialPreloadChanged(loaded: Boolean) {
        InterstitialAdManager.getInstance().reportPreloadResult(loaded)
    }

    private fun onSplashInterstitialPreloadChanged(loaded: Boolean) {
        InterstitialAdManager.getInstance().reportPreloadResult(loaded)
    }

    private fun onNativePreloadChanged(loaded: Boolean) {
        NativeAdManager.getInstance().handleLoadResult(loaded)
    }

    private fun onSmallNativePreloadChanged(loaded: Boolean) {
        SmallNativeSettings.getInstance().onLoadFinished(loaded)
    }

    private fun onRewardedPreloadChanged(loaded: Boolean) {
        RewardedSettings.getInstance().resetPreloadState(loaded)
    }

    /**
     * preloadKey is the ad ID given at start. Results are routed by it, and the preloadId the SDK
     * passes back is used only for nothing but the callback signature.
     */
    private class PreloadCallbackImpl(
        private val adType: String,
        private val preloadKey: String,
    ) : PreloadCallback {
        override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo) {
            if (BuildConfig.DEBUG) Log.d(TAG, "$adType ad preload successful")
            MainThread.getMainHandler().post { onPreloadSucceeded(preloadKey) }
        }

        /**
         * Exhaustion only logs and notifies no subscriber.
         */
        override fun onAdsExhausted(preloadId: String) {
            if (BuildConfig.DEBUG) Log.d(TAG, "$adType ads exhausted")
        }

        override fun onAdFailedToPreload(preloadId: String, adError: LoadAdError) {
            if (BuildConfig.DEBUG) Log.e(TAG, "$adType ad preload failed: $adError")
            MainThread.getMainHandler().post { onPreloadFailed(preloadKey) }
        }

        companion object {
            private fun onPreloadFailed(adId: String) {
                notifySubscribers(adId, false)
            }

            private fun onPreloadSucceeded(adId: String) {
                notifySubscribers(adId, true)
            }
        }
    }

}
