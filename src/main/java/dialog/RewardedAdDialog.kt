/*
 * Builds and shows an AlertDialog offering a rewarded ad, routing its two buttons and cancellation
 * to actions the caller sets.
 */
package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lanbenix.fluidwallpaper.R

/** Offers a rewarded ad in place of the purchase: watch it, or cancel. */
class RewardedAdDialog private constructor(private val context: Context) {
    /**
     * Both actions default to empty lambdas, so show works before any setter is called.
     */
    private var onWatchAd: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    fun setOnWatchAd(action: () -> Unit) = apply { onWatchAd = action }

    fun setOnCancel(action: () -> Unit) = apply { onCancel = action }

    /**
     * Each call builds a new AlertDialog; back or touch-outside cancels it and runs onCancel,
     * while a button click dismisses without cancelling, so onCancel runs once either way.
     */
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.rewarded_ad_title)
            .setMessage(R.string.rewarded_ad_message)
            .setPositiveButton(R.string.watch_ad) { _, _ -> onWatchAd() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }

    companion object {
        fun create(context: Context) = RewardedAdDialog(context)
    }
}
