/*
 * Holds process-wide ad state and runs one-time ad SDK setup. init sets guard flags and loads
 * remote config synchronously, then continues on a main-thread coroutine that prepares constants,
 * validates the AdMob app ID and starts MobileAds. Its completion callback marks the SDK as
 * initialized and starts the app-open, interstitial and native preloads. shouldShowAds gates
 * display on purchase, network and consent, and the interval fields hold timing values in
 * milliseconds.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdsUtils {

    /**
     * Only the MobileAds completion callback sets this, and nothing here resets it.
     */
    var initialized = false

    /**
     * Cleared only on the abort and exception paths; after success, initialized keeps later calls
     * out.
     */
    private var initializing = false

    private var adsEnabled : Boolean = false

    /**
     * Longest interval; never shorter than [midInterval].
     */
    @JvmStatic
    @Volatile
    var maxInterval: Long = DEFAULT_MAX_INTERVAL_MS
        get() = maxOf(field, midInterval)

    /**
     * Also the floor for maxInterval's getter: with max stored as 30_000 and this set to 40_000,
     * maxInterval reads 40_000.
     */
    @JvmStatic
    @Volatile
    var midInterval: Long = DEFAULT_MID_INTERVAL_MS

    /**
     * No getter ties this to the other intervals, so it is not clamped.
     */
    @JvmStatic
    @Volatile
    var minInterval: Long = DEFAULT_MIN_INTERVAL_MS

    var collapsibleType: CollapsibleAd.Type = CollapsibleAd.Type.BANNER

    /**
     * Matched case-insensitively as substrings of the activity's simple class name, so
     * "MySplashScreen" is excluded by "Splash".
     */
    val excludedActivityKeywords: List<String> = listOf(
        "Splash",
        "Intro",
        "Language",
        "Purchase",
        "GetPro",
        "Setup",
        "Wizard"
    )

    @JvmStatic
    var ready : Boolean = false;

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection. A network that is still connecting counts as
        // available.
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }


    fun shouldShowAds(context: Context): Boolean {
        // Read before the purchase check, so it is evaluated even for purchased users. A null
        // status does not block ads; only a known disallowing status does.
        val consent = ConsentStatus.from(context)
        if (AdsConstant.isPurchased) return false
        if (!isNetworkAvailable(context)) return false

        if (consent != null && !consent.isAdsAllowed) return false
        return true
    }

    fun init(
        context: Context,
        enabled : Boolean,
        preloadNative : Boolean,
        preloadSmallNative : Boolean,
        onTimingReady: ((type: String, interval: Long) -> Unit)? = null,
        ) {

        // initialized is set only inside the MobileAds callback. Calls made while an attempt is in
        // progress return here; after an aborted attempt, a later call gets past this check.
        if(initialized || initializing) {
            return;
        }
        initializing = true

        // Stored before the async work, so isAdsEnabled reflects the argument even if setup later
        // aborts.
        adsEnabled = enabled

        CentralRemoteConfig.initialize(context)

        SmallNativeRemoteConfig.configure(context, enabled)

        // init returns before any of this runs. Callers learn about completion only through the
        // SDK callback effects or onTimingReady.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                CentralRemoteConfig.applyCentralConfig(context);
                AdsConstant.prepare(context)
                // Personalized-ads consent for Pangle
                PangleMediationAdapter.setPAConsent(1)

                val appId = AdsConstant.getAdMobAppId(context)
                // If the ID is invalid, the SDK is never started and initialized stays false.
                // Clearing initializing lets a later init call try again.
                if (!AdsConstant.appIdValidator().isValid(appId)) {
                    Log.e(
                        "AdsUtils",
                        "Invalid AdMob application ID '$appId'. " +
                                "Define <string name=\"tormezo_admob_app_id\">" +
                                "ca-app-pub-XXXXXXXXXXXXXXXX~YYYYYYYYYY</string> in the host app's " +
                                "strings.xml, and add the matching <meta-data " +
                                "android:name=\"com.google.android.gms.ads.APPLICATION_ID\" " +
                                "android:value=\"...\"/> in AndroidManifest. Aborting " +
                                "MobileAds.initialize."
                    )
                    initializing = false
                    return@launch
                }

                MobileAds.initialize(
                    context,
                    InitializationConfig.Builder(appId).build()
                ) { initStatus ->
                    logAdapterStatus(initStatus)
                    // Set only after logAdapterStatus returns. That method catches its own errors,
                    // so a bad status object cannot skip this.
                    initialized = true

                    AdPreloadManager.initialize()
                    AppOpenAdManager.getInstance().configure(context)

                    InterstitialAdManager.getInstance().preload(context)

                    // The small native ad is requested only when none is held yet.
                    if (preloadSmallNative && !SmallNativeSettings.getInstance().hasAd) {
                        SmallNativeSettings.getInstance().requestLoad(context, forceIfAlreadyLoaded = true)
                    }

                    // Either preload flag triggers the main native reload, again only when no ad
                    // is held.
                    if ((preloadNative || preloadSmallNative) && !NativeAdManager.getInstance().hasAd()) {
                        NativeAdManager.getInstance().reload(context, force = true)
                    }

                    if (onTimingReady != null) {
                        // Country timing is resolved only when the caller passed a callback, which
                        // receives a type and an interval.
                        AdTimeUtils.resolveCountryAdTime(context, onTimingReady)
                    }
                }
            } catch (e: Exception) {
                // Catches failures in the coroutine body before and during the initialize call,
                // and allows init to be retried.
                initializing = false
                Log.e("AdsUtils", "Failed to initialize Mobile Ads SDK", e)
            }
        }
    }

    fun isAdsEnabled() : Boolean {
        return adsEnabled;
    }

    fun setAdsEnabled(enabled: Boolean) {
        adsEnabled = enabled
    }


    fun isExcludedActivity(activity: Activity): Boolean {
        return excludedActivityKeywords.any { keyword ->
            val className = activity.javaClass.simpleName
            className.contains(keyword, ignoreCase = true)
        }
    }

    private fun logAdapterStatus(status: InitializationStatus) {
        // Reading the status is wrapped so an unexpected failure only logs a warning.
        try {
            val total = status.totalLatency
            status.adapterStatusMap.forEach { (adapterClass, adapterStatus) ->
                val name = adapterClass.substringAfterLast('.')
                val state = adapterStatus.initializationState
                val latency = adapterStatus.latency
                val description = adapterStatus.description
                val stateName = state.toString()
            }
        } catch (e: Exception) {
            Log.w("AdsUtils", "Could not read adapter status", e)
        }
    }

    /**
     * Default timings in milliseconds, ordered min 15 s < mid 20 s < max 30 s.
     */
    private const val DEFAULT_MIN_INTERVAL_MS: Long = 15_000L
    private const val DEFAULT_MID_INTERVAL_MS: Long = 20_000L
    private const val DEFAULT_MAX_INTERVAL_MS: Long = 30_000L

}
