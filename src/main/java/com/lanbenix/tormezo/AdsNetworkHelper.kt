package com.lanbenix.tormezo

class AdsNetworkHelper {
    companion object {
        /** Debug builds use Google's test ad units. */
        fun isTestMode(): Boolean = BuildConfig.DEBUG
    }
}
