/*
 * Builds an explanatory AlertDialog with Allow and Deny buttons whose actions the caller sets
 * through chained setters before show.
 */
package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lanbenix.fluidwallpaper.R

/** Explains why the microphone is needed before the system asks: Allow goes on to the request, Deny drops it. */
class SimplePermissionDialog private constructor(private val context: Context) {
    /**
     * Defaults to true; then back or touch-outside closes the dialog and runs neither onAllow nor
     * onDeny, because no cancel listener is set.
     */
    private var cancelable = true
    private var onAllow: () -> Unit = {}
    private var onDeny: () -> Unit = {}

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setOnAllowListener(action: () -> Unit) = apply { onAllow = action }

    fun setOnDenyListener(action: () -> Unit) = apply { onDeny = action }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.custom_permission_title)
            .setMessage(R.string.custom_permission_message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.custom_permission_allow) { _, _ -> onAllow() }
            .setNegativeButton(R.string.custom_permission_deny) { _, _ -> onDeny() }
            .show()
    }

    companion object {
        /**
         * The only way to create one, since the constructor is private.
         */
        fun with(context: Context) = SimplePermissionDialog(context)
    }
}
