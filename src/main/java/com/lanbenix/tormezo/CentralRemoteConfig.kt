package com.lanbenix.tormezo

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.CustomSignals
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Initialises a separate, central Firebase Remote Config project under a named
 * FirebaseApp ([CENTRAL_APP_NAME]) and applies the per-package `ads_ids` ad ids
 * from it.
 *
 * The app is matched through the `package_name` custom signal. Every Firebase
 * call is guarded against both [Exception] and [LinkageError]; on any failure
 * the app keeps its baked ad ids.
 */
internal object CentralRemoteConfig {

    private const val LOG_TAG = "CentralRemoteConfig"

    /** Dedicated app name; never collides with the host app's default FirebaseApp. */
    private const val CENTRAL_APP_NAME = "tormezo-central"

    // Remote Config keys.
    private const val ADS_IDS_ENABLED_KEY = "ads_ids_enabled"
    private const val ADS_IDS_KEY = "ads_ids"

    /** Custom signal key the `ads_ids` conditions match on. */
    private const val PACKAGE_NAME_SIGNAL = "package_name"

    /** Set-once latches for initialize() and applyCentralConfig(). */
    private val initStarted = AtomicBoolean(false)
    private val applyStarted = AtomicBoolean(false)

    /** How long applyCentralConfig() waits for the fetch before falling back to cached values. */
    private const val ACTIVATE_WAIT_MS = 1500L

    /** How long applyCentralConfig() waits for activate() or ensureInitialized(). */
    private const val ENSURE_WAIT_MS = 1000L

    // Release builds can pick up a new value within an hour; debug builds always fetch.
    private const val MIN_FETCH_INTERVAL_SECONDS = 3600L
    private const val FETCH_TIMEOUT_SECONDS = 10L

    /** Non-null once initialize() has set up the central Remote Config. */
    @Volatile
    private var remoteConfig: FirebaseRemoteConfig? = null

    /** The fetch started by initialize(); applyCentralConfig() waits on this briefly. */
    @Volatile
    private var pendingFetch: Task<Void>? = null

    @Volatile
    private var configApplied = false

    /** True if initialize() was called but [applyCentralConfig] has not finished yet. */
    fun isFetchPending(): Boolean = remoteConfig != null && !configApplied

    fun hasRemoteConfig(): Boolean = remoteConfig != null

    /**
     * Sets up the secondary Remote Config app if configured; never throws.
     */
    fun initialize(context: Context) {
        // Set-once latch: only the first call sets anything up.
        if (!initStarted.compareAndSet(false, true)) return

        try {
            val appContext = context.applicationContext
            // Only the main process sets up the central project.
            if (!isMainProcess(appContext)) return
            // remoteConfig stays null here, so applyCentralConfig() returns at once and the baked
            // ids stay.
            val options = buildFirebaseOptions(appContext) ?: run {
                Log.i(LOG_TAG, "No central project configured - using each app's own Firebase project")
                return
            }

            // Reuse the central app if it already exists in this process.
            val apps = FirebaseApp.getApps(appContext)
            // Initialising the same name twice makes Firebase throw, so an existing app of this
            // name is reused.
            val central = apps.firstOrNull { it.name == CENTRAL_APP_NAME }
                ?: FirebaseApp.initializeApp(appContext, options, CENTRAL_APP_NAME)!!
            val config = FirebaseRemoteConfig.getInstance(central)

            val isDebug = (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            val settings = FirebaseRemoteConfigSettings.Builder()
                // Debug builds never get fetch-throttled; release ones cache for an hour.
                .setMinimumFetchIntervalInSeconds(if (isDebug) 0L else MIN_FETCH_INTERVAL_SECONDS)
                .setFetchTimeoutInSeconds(FETCH_TIMEOUT_SECONDS)
                .build()
            val setSettings = config.setConfigSettingsAsync(settings)
            val setDefaults = config.setDefaultsAsync(Resources2.xml.central_remote_config_defaults)
            // The package name the ads_ids conditions are matched against.
            val setPackageSignal = setPackageSignal(config, resolvePackageName(appContext))

            // The fetch starts once settings, defaults and the signal are set;
            // applyCentralConfig() only awaits this Task.
            pendingFetch = Tasks.whenAll(listOf(setSettings, setDefaults, setPackageSignal))
                .continueWithTask { config.fetch() }

            // Published last so hasRemoteConfig() means "fully initialised".
            remoteConfig = config
        } catch (e: Exception) {
            // Any partial setup is discarded, so applyCentralConfig() treats this the same as
            // never initialised.
            remoteConfig = null
            Log.e(LOG_TAG, "Central Remote Config unavailable - falling back to local config", e)
        } catch (e: LinkageError) {
            // A missing or incompatible Firebase dependency lands here.
            remoteConfig = null
            Log.e(LOG_TAG, "Central Remote Config unavailable - falling back to local config", e)
        }
    }

    /** Null unless the central project id, API key and application id are all set; the sender id is optional. */
    private fun buildFirebaseOptions(context: Context): FirebaseOptions? {
        val projectId = context.getString(Resources2.string.central_project_id)
        val apiKey = context.getString(Resources2.string.central_api_key)
        val applicationId = context.getString(Resources2.string.central_application_id)
        val senderId = context.getString(Resources2.string.central_gcm_sender_id)
        // All three are required for the central app. A blank sender id only leaves it unset.
        return if (projectId.isBlank() || apiKey.isBlank() || applicationId.isBlank()) {
            null
        } else {
            FirebaseOptions.Builder()
                .setProjectId(projectId)
                .setApiKey(apiKey)
                .setApplicationId(applicationId)
                .apply {
                    if (!senderId.isNullOrBlank()) setGcmSenderId(senderId)
                }
                .build()
        }
    }

    /**
     * Sets the `package_name` custom signal. A firebase-config older than 22.1.0
     * lacks the setter; the resulting LinkageError is caught and null returned,
     * so the app keeps its baked ids.
     */
    private fun setPackageSignal(
        config: FirebaseRemoteConfig,
        packageName: String,
    ): Task<Void>? = try {
        config.setCustomSignals(
            CustomSignals.Builder()
                .put(PACKAGE_NAME_SIGNAL, packageName)
                .build(),
        )
    } catch (e: LinkageError) {
        Log.w(LOG_TAG, "firebase-config < 22.1.0 in this app: remote ad ids need 22.1.0+, using baked ids")
        null
    }

    /**
     * Waits briefly for the fetch started by initialize() and applies the result.
     * It may block up to [ACTIVATE_WAIT_MS] + [ENSURE_WAIT_MS]. Any failure keeps
     * the local values and never throws.
     */
    fun applyCentralConfig(context: Context) {
        // Set-once: only the first call applies the central config.
        if (!applyStarted.compareAndSet(false, true)) return
        // The latch is taken before this check, so a call made before initialize() uses up the
        // only apply.
        val config = remoteConfig ?: return
        val startedAt = SystemClock.elapsedRealtime()
        try {
            // Tasks.await rejects the main thread, which awaitTask reports as false. Worst case
            // this call blocks 1500 + 1000 = 2500 ms before any ids are applied.
            val fetched = awaitTask(pendingFetch, ACTIVATE_WAIT_MS)
            // A finished fetch is activated; otherwise the cached values are initialised.
            awaitTask(if (fetched) config.activate() else config.ensureInitialized(), ENSURE_WAIT_MS)
            applyAdIds(context, config, if (fetched) "fetched" else "cached", SystemClock.elapsedRealtime() - startedAt)
            SmallNativeRemoteConfig.applyConfig(context, config)
            // awaitTask abandoning the fetch never cancels it, so a late fetch
            // completion is still activated and handed to the native config.
            if (!fetched) {
                // This only runs on a successful late fetch. It re-applies the native config but
                // not the ad ids, which stay as applied above.
                pendingFetch?.addOnSuccessListener {
                    activateLate(config, context, it)
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Applying central config failed - keeping local values", e)
        } finally {
            // Set in finally, so isFetchPending() turns false even when applying threw.
            configApplied = true
        }
    }

    // Late-fetch listener: activates the fetched values, then re-applies the native config.
    private fun activateLate(config: FirebaseRemoteConfig, context: Context, fetchResult: Void?) {
        // The activation result is not inspected, so the native config is re-applied even when
        // activate() reports nothing new.
        config.activate().addOnCompleteListener { task ->
            applyLateConfig(context, config, task)
        }
    }

    private fun applyLateConfig(context: Context, config: FirebaseRemoteConfig, activated: Task<Boolean>) {
        applyNativeConfig(context, config)
    }

    private fun applyNativeConfig(context: Context, config: FirebaseRemoteConfig) {
        try {
            SmallNativeRemoteConfig.applyConfig(context, config)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Applying late native config failed", e)
        }
    }

    /**
     * Waits up to [timeoutMs] for [task]; false if it is null, failed or timed out.
     */
    private fun awaitTask(task: Task<*>?, timeoutMs: Long): Boolean {
        if (task == null) return false
        return try {
            Tasks.await(task, timeoutMs, TimeUnit.MILLISECONDS)
            true
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Remote Config task did not complete in ${timeoutMs}ms: ${e.javaClass.simpleName}")
            false
        }
    }

    /**
     * Applies the per-package `ads_ids` payload, if enabled, present and valid.
     *
     * The payload is validated by [AdConfigValidator] against the baked ids
     * before any of it is stored; slots it drops keep their baked ids.
     */
    private fun applyAdIds(context: Context, config: FirebaseRemoteConfig, source: String, elapsedMs: Long) {
        // Checked first, so the kill switch wins over any matching ads_ids payload.
        if (!config.getBoolean(ADS_IDS_ENABLED_KEY)) {
            Log.w(LOG_TAG, "Remote ad ids switched off by $ADS_IDS_ENABLED_KEY - using baked ids")
            return
        }
        val packageName = resolvePackageName(context)

        val json = config.getString(ADS_IDS_KEY)
        // A blank value means no condition matched this package and the default applied.
        if (json.isNullOrBlank()) {
            Log.i(LOG_TAG, "No $ADS_IDS_KEY condition matches package_name=$packageName ($source) - using baked ids")
            return
        }

        // One baked id per slot, so the validator can fall back to it for any slot it drops.
        val baked = AdSlot.entries.associateWith { AdsConstant.getAdId(context, it) }
        val result = AdConfigValidator.parse(json, baked, packageName)
        // A non-null reason rejects the whole payload; nothing is stored.
        result.rejection?.let {
            Log.e(LOG_TAG, "Ignoring ads_ids for $packageName (version=${result.version}): $it - using baked ids")
            return
        }
        for (key in result.dropped) {
            Log.w(LOG_TAG, "Ignoring ads_ids.$key - that slot keeps its baked id")
        }
        // Only slots that passed validation are stored. Dropped slots keep their baked ids.
        AdIdOverrides.setOverrides(result.values, AdIdOverrides.Source.REMOTE_CONFIG, result.version)
        Log.i(LOG_TAG, "Applied ads_ids for $packageName: ${result.values.size} slot(s), version=${result.version}, source=$source, waited=${elapsedMs}ms")
    }

    /**
     * Package name used for the `package_name` signal and the `ads_ids` lookup,
     * normalised by [AdConfigValidator].
     */
    private fun resolvePackageName(context: Context): String =
        AdConfigValidator.stripSuffix(context.applicationInfo.packageName)

    /**
     * True in the app's main process, or when the current process name cannot be found.
     */
    private fun isMainProcess(context: Context): Boolean {
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val pid = android.os.Process.myPid()
            // Before API 28 the name comes from the running-process list matched by pid.
            context.getSystemService(Context.ACTIVITY_SERVICE)
                .let { it as? ActivityManager }
                ?.runningAppProcesses
                ?.firstOrNull { it.pid == pid }
                ?.processName
        }
        // An unknown name counts as main, so setup still runs when the lookup fails.
        return processName == null || processName == context.packageName
    }
}
