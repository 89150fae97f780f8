package com.lanbenix.tormezo

import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/** The user's ad consent as the consent SDK last stored it. */
class ConsentStatus(val isAdsAllowed: Boolean) {
    companion object {
        /** Null while consent has not been asked for yet. */
        fun from(context: Context): ConsentStatus? {
            val info = UserMessagingPlatform.getConsentInformation(context)
            if (info.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) return null
            return ConsentStatus(info.canRequestAds())
        }
    }
}
