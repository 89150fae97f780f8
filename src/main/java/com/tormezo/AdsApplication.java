/*
 * Tracks the most recently started activity and shows an app open ad whenever the whole process
 * returns to the foreground. onCreate registers this object for per-activity callbacks, which keep
 * currentActivity up to date. It also registers it as a process lifecycle observer, whose start
 * and stop events show the ad and set the isForeground flag.
 */
package com.tormezo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AdsApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * The activity handed to the app open ad manager. It keeps its old value while an app open ad
     * is showing, so the ad's own screen never replaces it.
     */
    public Activity currentActivity;
    public static boolean isForeground = false;

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Keep the last started activity unless an app open ad is currently on screen.
        if (!AppOpenAdManager.getInstance().isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        AppOpenAdManager.getInstance().showAdIfAvailable(currentActivity, null);
        // Set only after the show request, so anything that reads isForeground during that call
        // still sees false.
        isForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        isForeground = false;
    }
}
