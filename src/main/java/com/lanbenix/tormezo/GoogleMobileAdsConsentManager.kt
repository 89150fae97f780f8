/*
 * Refreshes the User Messaging Platform consent state and shows its form when one is required,
 * through one shared instance from getInstance. After gatherConsent, finish runs on both the
 * success and the error path. It sets the gathered flag, calls onCanRequestAds only when ads may
 * be requested, then calls onConsentFinished.
 */
package com.lanbenix.tormezo

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/** Gathers the user's ad consent through the User Messaging Platform. */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /**
     * Volatile so other threads see the true that finish sets; nothing in this class resets it to
     * false.
     */
    @Volatile
    private var consentGathered = false

    interface OnConsentListener {
        /** Consent gathering ended, with or without an error. */
        fun onConsentFinished()

        /** Ads may be requested. */
        fun onCanRequestAds()
    }

    fun canRequestAds(): Boolean = consentInformation.canRequestAds()

    fun isConsentGathered(): Boolean = consentGathered

    /** Updates the consent information, then shows the consent form if one is required. */
    fun gatherConsent(activity: Activity, testDeviceHashedId: String, listener: OnConsentListener) {
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .addTestDeviceHashedId(testDeviceHashedId)
            .build()
        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build()
        consentInformation.requestConsentInfoUpdate(activity, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                finish(listener)
            }
        }, {
            finish(listener)
        })
    }

    private fun finish(listener: OnConsentListener) {
        consentGathered = true
        if (canRequestAds()) listener.onCanRequestAds()
        listener.onConsentFinished()
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                // The second check under the lock stops two racing threads from each building an
                // instance, and the application context is kept so no activity is held.
                instance ?: GoogleMobileAdsConsentManager(context.applicationContext).also { instance = it }
            }
    }
}
