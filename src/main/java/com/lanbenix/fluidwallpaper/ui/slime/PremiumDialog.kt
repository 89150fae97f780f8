/*
 * Shows a prompt for a locked slime preset, with its title and thumbnail. The user can upgrade,
 * which is left to onUpgrade, or watch a rewarded ad when remote config allows it and an ad is
 * loaded. A completed ad unlocks the preset through SlimeShapeStore, shows a toast and calls
 * onUnlocked. Later, back or an outside tap only close the dialog and call no callback.
 */
package com.lanbenix.fluidwallpaper.ui.slime

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lanbenix.tormezo.RewardedSettings
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeThumbnails
import com.lanbenix.fluidwallpaper.helper.SlimeShapeStore
import app.utils.RemoteConfigManager
import app.ui.binding.DialogSlimePremiumBinding
import extensions.ToastHelper

object PremiumDialog {

    fun showPremiumDialog(
        activity: Activity,
        preset: SlimePreset,
        onUpgrade: () -> Unit,
        onUnlocked: () -> Unit,
    ) {
        val binding = DialogSlimePremiumBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.tvStyle.text = preset.getTitle(activity)

        // A cached thumbnail is shown at once. Otherwise it is requested and set when the callback
        // delivers the bitmap.
        val cached = SlimeThumbnails.getCached(preset)
        if (cached != null) {
            binding.ivThumb.setImageBitmap(cached)
        } else {
            SlimeThumbnails.requestThumbnail(activity, preset) { bmp ->
                binding.ivThumb.setImageBitmap(bmp)
            }
        }

        // Both the remote flag and a loaded ad are needed. Without either, the button is hidden
        // and the message switches to the pro-only text.
        val watchAdAvailable = RemoteConfigManager.offerRewardedAd &&
            RewardedSettings.getInstance().isRewardedAdReady
        binding.btnWatchAd.visibility = if (watchAdAvailable) View.VISIBLE else View.GONE
        binding.tvMessage.setText(
            if (watchAdAvailable) R.string.slime_premium_message
            else R.string.slime_premium_message_pro,
        )

        binding.btnUpgrade.setOnClickListener {
            dialog.dismiss()
            onUpgrade()
        }
        binding.btnWatchAd.setOnClickListener {
            dialog.dismiss()
            // Completion and closing arrive as separate callbacks, so this flag carries the reward
            // from onRewardedVideoCompleted to onDismissed.
            var earned = false
            RewardedSettings.getInstance().showRewardedAd(activity, object : RewardedSettings.RewardedAdListener {
                override fun onRewardedVideoCompleted() {
                    earned = true
                }

                override fun onDismissed() {
                    // Unlocking waits until the ad closes and is skipped if the ad was left early
                    // or the activity is finishing or destroyed.
                    if (earned && !activity.isFinishing && !activity.isDestroyed) {
                        SlimeShapeStore.unlockPreset(activity, preset)
                        ToastHelper.show(
                            activity,
                            activity.getString(R.string.slime_unlocked, activity.getString(preset.name)),
                        )
                        onUnlocked()
                    }
                }
            })
        }
        binding.btnLater.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
