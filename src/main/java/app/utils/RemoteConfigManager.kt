/*
 * Fetches Firebase Remote Config, copies three boolean flags into public fields that other code
 * reads, and logs rate-prompt analytics events. fetchRemoteConfig is the entry point. The flags
 * stay false until a fetch-and-activate task completes successfully, after which onFetchComplete
 * overwrites them.
 */
package app.utils

import android.app.Activity
import android.content.Context
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigManager {
    const val tag = "RemoteConfigUtils"

    /**
     * These three flags are written only by onFetchComplete; any read before a successful fetch
     * sees false.
     */
    var showRateAfterWallpaper: Boolean = false

    var offerRewardedAd: Boolean = false

    var showDiscount: Boolean = false

    private const val showRateEvent = "fluid_wallpaper_show_rate"
    private const val hasNotShowRateEvent = "fluid_wallpaper_has_not_show_rate"

    /**
     * On a failed task the fields keep their earlier values. On success, getBoolean returns the
     * active remote value, or the XML default when the key has no remote value.
     */
    private fun onFetchComplete(config: FirebaseRemoteConfig, task: Task<Boolean>) {
        if (task.isSuccessful) {
            showRateAfterWallpaper = config.getBoolean("fluid_wallpaper_show_rate_after_wallpaper")
            offerRewardedAd = config.getBoolean("fluid_wallpaper_offer_rewarded_ad")
            showDiscount = config.getBoolean("show_discount_2024")
        }
    }

    fun logHasNotShowRate(context: Context) {
        // Logs only while AppPrefs says the user has not rated the app.
        if (!AppPrefs.create(context).isRatedApp) {
            FirebaseAnalytics.getInstance(context).logEvent(hasNotShowRateEvent, null)
        }
    }

    fun logShowRate(context: Context) {
        FirebaseAnalytics.getInstance(context).logEvent(showRateEvent, null)
    }

    fun fetchRemoteConfig(activity: Activity) {
        // Runs before the config setup, so this event is logged even if the setup later throws.
        logHasNotShowRate(activity)
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // 12 hours is 43,200 seconds; fetches within that window reuse the cached values.
            val minimumFetchIntervalInSeconds: Long = 60 * 60 * 12 // 12 hours
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds)
                .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

            // Binding the listener to the activity removes it when the activity stops, so a fetch
            // that finishes after that does not update the flags.
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity) { task ->
                    onFetchComplete(mFirebaseRemoteConfig, task)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
