/*
 * Reports an activity to Firebase Analytics as a screen view named after its class.
 */
package com.lanbenix.lededge.ultis

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AppTracker {
    /** Logs the screen as a screen view. */
    fun register(activity: Activity) {
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            // The screen name is the bare class name; the screen class keeps the package-qualified
            // name.
            putString(FirebaseAnalytics.Param.SCREEN_NAME, activity.javaClass.simpleName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.name)
        })
    }
}
