package com.lanbenix.fluidwallpaper.ui.theme

import com.lanbenix.tormezo.RewardedSettings

class NewThemePreviewActivity {
    private class RewardCallback(private val activity: NewThemePreviewActivity) :
            RewardedSettings.RewardedAdListener {
        override fun onRewardedVideoCompleted() {
            activity.isWallpaperPending = true
        }

        /**
         * Applies only after a completed video, and only while the activity is neither finishing
         * nor destroyed.
         */
        override fun onDismissed() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (activity.isWallpaperPending) {
                    activity.applyTheme(activity.theme)
                }
            }
        }
    }
}
