/*
 * Application entry point that loads the native library, fills stored defaults, and sets up crash,
 * ANR and RxJava error reporting at start. It also decides, on each foreground transition, whether
 * to hand off to the base class's start handling. A local broadcast sets the shared skipOpenAd
 * flag. onStart either marks the app foregrounded at once, when OwnerTracker reports owners or a
 * listed activity is current, or defers 200 ms to onStartDelayed. That method either consumes the
 * flag once or calls the base onStart.
 */
package com.lanbenix.fluidwallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinWebViewActivity
import com.lanbenix.tormezo.AdsApplication
import com.lanbenix.billing.remoteconfig.DirectWeeklyRemoteConfig
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.ui.custom.CustomActivity
import com.lanbenix.fluidwallpaper.ui.splash.SplashActivity
import com.lanbenix.fluidwallpaper.ui.theme.NewThemePreviewActivity
import com.lanbenix.fluidwallpaper.ui.theme.ThemePreviewActivity
import com.facebook.ads.AudienceNetworkActivity
import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.functions.Consumer
import startup.StartupTask
import app.locale.OwnerTracker
import app.utils.ConfigUtils

open class App : AdsApplication() {
    /**
     * Set by the instance initializer and true only when System.loadLibrary succeeded; onCreate
     * checks it before any native call, because calling an external function with no library
     * loaded throws UnsatisfiedLinkError.
     */
    var libraryLoaded = false
    init {
        try {
            System.loadLibrary("fluidwallpaper")
            libraryLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            libraryLoaded = false
        }
    }

    external fun crashAndGetExceptionMessage()

    private external fun initSignalHandler()
    external fun deinitSignalHandler()

    companion object {
        // Evaluated inside the companion object, so javaClass here is the companion's class, not
        // App.
        val className = javaClass.name
        // Process-wide one-shot flag: the local broadcast receiver sets it, and onStartDelayed
        // clears it the first time it reads it as true.
        var skipOpenAd = false;
        fun reportAnrError(e: ANRError) {
            e.printStackTrace()

            try {
                // An exception from Crashlytics is only printed, so it does not propagate out of
                // the ANR listener.
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private val notShowOpenAdReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "action_not_show_open_ads") {
                skipOpenAd = true
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Registered with LocalBroadcastManager, so only in-process local broadcasts with this
        // action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            notShowOpenAdReceiver,
            IntentFilter("action_not_show_open_ads")
        )

        if (libraryLoaded) {
            initSignalHandler()
        }

        try {
            val appPrefs = AppPrefs.create(this)
            // Each stored value gets a default only when empty, so existing settings survive
            // restarts; an IllegalStateException from any step is printed and skips the remaining
            // defaults but not the rest of onCreate.
            if (appPrefs.config.isEmpty()) {
                appPrefs.config = Config().toJson()
            }
            if (appPrefs.theme.isEmpty()) {
                appPrefs.theme = ConfigUtils.instance.createDefaultTheme().toJson()
            }

            if (appPrefs.customConfig.isEmpty()) {
                appPrefs.customConfig = Config().toJson()
            }

            if (appPrefs.customTheme.isEmpty()) {
                // The custom slot starts from the default theme but is flagged custom and
                // non-local.
                val theme = ConfigUtils.instance.createDefaultTheme().apply {
                    isCustom = true
                    isLocal = false
                }
                appPrefs.customTheme = theme.toJson()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }


        FirebaseApp.initializeApp(this)
        try {
            val firebaseAppCheck = FirebaseAppCheck.getInstance()
            firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler(UndeliverableErrorHandler)
        if (AppPrefs.create(this).isFirstTimeLanguage) {
            StartupTask.getInstance(this).run(null)
        }
        ANRWatchDog().setReportMainThreadOnly()
            .setANRListener { e -> reportAnrError(e) }
            .start()
        DirectWeeklyRemoteConfig.fetchIfNeeded(
            this@App
        )
    }

    fun onStartDelayed(owner: LifecycleOwner) {
        if (skipOpenAd) {
            skipOpenAd = false
            isAppInForeground = true
            return
        }
        super.onStart(owner)
    }


    object UndeliverableErrorHandler : Consumer<Throwable> {

        /**
         * Handles errors passed to `RxJavaPlugins.setErrorHandler(Consumer)`; undeliverable ones are ignored.
         * @param e the exception thrown
         */
        override fun accept(e: Throwable) {
            if (e !is UndeliverableException) {
                val thread = Thread.currentThread()
                // If the current thread has no uncaught-exception handler, the ?. skips the call
                // and the error is dropped; UndeliverableException is never forwarded.
                thread.uncaughtExceptionHandler?.uncaughtException(thread, e)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // While OwnerTracker reports owners, the app is marked foregrounded and neither the
        // activity check nor the delayed path runs.
        if (OwnerTracker.hasOwners()) {
            isAppInForeground = true
            return
        }
        val activity = currentActivity
        // Splash, theme preview, custom editor and the ad SDKs' full-screen and web activities
        // count as foregrounded immediately, without reaching the base onStart.
        if (activity is SplashActivity || activity is ThemePreviewActivity || activity is CustomActivity
            || activity is NewThemePreviewActivity || activity is AppLovinFullscreenActivity
            || activity is AppLovinWebViewActivity || activity is AudienceNetworkActivity
        ) {
            isAppInForeground = true
        } else {
            // The decision is deferred 200 ms on the main looper; a skipOpenAd broadcast received
            // within that window makes onStartDelayed skip the base onStart.
            Handler(Looper.getMainLooper()).postDelayed({
                onStartDelayed(owner)
            }, 200)
        }
    }
}
