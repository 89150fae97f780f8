package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** A confirm-exit dialog: the message, a positive button that runs the given action, and cancel. */
class ExitDialogBuilder private constructor(activity: Activity) {
    private val builder = AlertDialog.Builder(activity).setNegativeButton(android.R.string.cancel, null)

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    fun setMessage(message: String) = apply { builder.setMessage(message) }

    fun setPositiveButton(onClick: () -> Unit) = apply { builder.setPositiveButton(android.R.string.ok) { _, _ -> onClick() } }

    fun show(): AlertDialog = builder.show()

    companion object {
        fun create(activity: Activity) = ExitDialogBuilder(activity)
    }
}
