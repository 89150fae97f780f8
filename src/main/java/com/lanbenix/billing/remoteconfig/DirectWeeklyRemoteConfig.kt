package com.lanbenix.billing.remoteconfig

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import app.prefs.PreferenceStore
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal object DirectWeeklyRemoteConfig {

    private const val TAG = "DirectWeeklyRC"
    private const val ARM_KEY = "direct_weekly_arm"

    /**
     * The key is what gets stored in preferences and matched on load. The index is the position
     * picked from the ids list in pickVariant.
     */
    internal enum class Arm(val key: String, val index: Int) {
        NORMAL("normal", 0),
        LOW("low", 1),
        HIGH("high", 2);
    }

    private val DEFAULT_ARM = Arm.NORMAL

    @Volatile
    private var cachedArm: Arm? = null

    @Volatile
    private var fetchInProgress = false

    /** Triggers fetch if no arm is stored yet. Safe to call multiple times. */
    internal fun fetchIfNeeded(context: Context, skipCache: Boolean = isDebuggable(context)) {
        // Once any arm is stored, this never fetches again, so the first saved arm sticks.
        if (loadSavedArm(context) != null) return
        startFetch(context, skipCache)
    }

    /** Starts a fetch unless one is already running. */
    private fun startFetch(context: Context, skipCache: Boolean) {
        // The unlocked read skips the lock in the common case. The re-check under the lock lets
        // only one caller set the flag and go on to fetch.
        if (fetchInProgress) return
        synchronized(this) {
            if (fetchInProgress) return
            fetchInProgress = true
        }
        // The completion listener holds this context until the fetch ends, so the caller's own
        // context is not kept.
        val appContext = context.applicationContext
        fetchRemoteConfig(appContext, skipCache)
    }

    /** Picks the A/B variant based on the user's Firebase-assigned arm. */
    internal fun pickVariant(context: Context, ids: List<String>): String {
        // 1. Try to load arm from storage
        val arm = loadSavedArm(context)

        // 2. TRIGGER FETCH:
        // If it's the first run (null), we kick off the Firebase fetch in the background.
        // We pass 'skipCache = isDebuggable(context)' so you don't wait an hour in dev.
        if (arm == null) {
            startFetch(context, isDebuggable(context))
        }

        // 3. Logic: Use the loaded arm if we have it, otherwise use NORMAL
        val effectiveArm = arm ?: DEFAULT_ARM

        // If the arm's index is past the end, the last id is used. An empty ids list throws.
        return if (effectiveArm.index in ids.indices) ids[effectiveArm.index] else ids.last()
    }

    /** Checks if the app is running in debug mode. */
    private fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    private fun saveArm(context: Context, arm: Arm) {
        cachedArm = arm
        PreferenceStore.apply {
            getDefaultPreferences(context).setBlDirectWeeklyArm(arm.key)
        }
    }

    private fun armFromString(s: String): Arm {
        // Unknown or blank values become NORMAL, so a bad remote value still stores an arm.
        val key = s.lowercase().trim()
        return Arm.values().firstOrNull { it.key == key } ?: DEFAULT_ARM
    }

    private fun loadSavedArm(context: Context): Arm? {
        // Only a found arm is cached, so a missing preference is re-read on every call.
        cachedArm?.let { return it }
        val savedArm = PreferenceStore.run {
            getDefaultPreferences(context).getBlDirectWeeklyArm()
        }
        val arm = savedArm?.let { armFromString(it) }
        if (arm != null) cachedArm = arm
        return arm
    }

    // -----------------------------------------------------------------------
    // Internal Remote Config logic
    // -----------------------------------------------------------------------

    private fun fetchRemoteConfig(context: Context, skipCache: Boolean) {
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(if (skipCache) 0 else 3600) // 0s in DEBUG, 1h in RELEASE
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)
            // If the key is not set remotely, getString returns "normal".
            remoteConfig.setDefaultsAsync(
                mapOf(ARM_KEY to DEFAULT_ARM.key)
            )

            remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                onFetchComplete(context, remoteConfig, task)
            }
        } catch (e: Exception) {
            // Clearing the flag lets the next call start a new fetch.
            fetchInProgress = false
            Log.e(TAG, "Remote config fetch failed, will retry on next call", e)
        }
    }

    private fun onFetchComplete(
        context: Context,
        remoteConfig: FirebaseRemoteConfig,
        task: Task<Boolean>
    ) {
        // The flag is cleared before the checks so that any failed outcome can be retried later.
        fetchInProgress = false
        // An arm saved while this fetch ran is kept rather than replaced.
        if (loadSavedArm(context) != null) return

        if (!task.isSuccessful) {
            Log.w(TAG, "Remote config fetch did not succeed, will retry on next call", task.exception)
            return
        }
        val armStr = remoteConfig.getString(ARM_KEY)
        val arm = armFromString(armStr)
        saveArm(context, arm)
        setAnalyticsUserProperty(context, ARM_KEY, arm.key)
    }

    private fun setAnalyticsUserProperty(context: Context, key: String, value: String) {
        try {
            FirebaseAnalytics.getInstance(context).setUserProperty(key, value)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to set user property. Firebase Analytics may not be initialized.", e)
        }
    }
}
