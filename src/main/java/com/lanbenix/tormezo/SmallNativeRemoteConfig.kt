package com.lanbenix.tormezo

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Whether the small native ad is on: set by the app at start, then by remote config. */
internal object SmallNativeRemoteConfig {
    private const val SMALL_NATIVE_ENABLED_KEY = "small_native_enabled"

    @Volatile
    var isEnabled = false
        private set

    fun configure(context: Context, enabled: Boolean) {
        isEnabled = enabled
    }

    fun applyConfig(context: Context, config: FirebaseRemoteConfig) {
        isEnabled = config.getBoolean(SMALL_NATIVE_ENABLED_KEY)
    }
}
