/*
 * Base Application that remembers the most recently started activity and, whenever the whole
 * process returns to the foreground, shows an app-open ad on it half a second later. onCreate
 * initializes remote config, then registers this object for per-activity callbacks and as a
 * process lifecycle observer, so subclasses must call through to it. The shared isAppInForeground
 * flag becomes true on a process start that has an activity and false on every process stop.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

abstract class AdsApplication : Application(), Application.ActivityLifecycleCallbacks,
    DefaultLifecycleObserver {
    /**
     * Holds the last activity that reached onActivityStarted. It is cleared only when that activity
     * is destroyed, so it can point at an activity that has already stopped.
     */
    protected var currentActivity: Activity? = null

    @CallSuper
    override fun onCreate() {
        super<Application>.onCreate()
        CentralRemoteConfig.initialize(this)
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    @CallSuper
    override fun onStart(owner: LifecycleOwner) {
        currentActivity?.let {

            // The activity is captured when onStart runs and is not looked up again after the 500
            // ms delay.
            Handler(Looper.getMainLooper()).postDelayed({
                showAppOpenAd(it)
            }, 500)

            // With no started activity the flag keeps its previous value, which is false after any
            // earlier stop.
            isAppInForeground = true
        }
    }

    @CallSuper
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        isAppInForeground = false;

    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Identity check so that destroying an older activity does not clear a newer one that has
        // started since.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }


    companion object {
        var isAppInForeground: Boolean = false
        private fun showAppOpenAd(activity: Activity) {

            val appOpenAdManager = AppOpenAdManager.getInstance()


            appOpenAdManager.show(activity, null)
        }
    }
}
