package com.lanbenix.tormezo

import com.lanbenix.fluidwallpaper.R
import android.app.Dialog
import android.content.Context
import android.view.Window

internal class LoadingDialog(internal var context: Context) {
    internal var dialog: Dialog? = null

    fun dismiss() {
        if (dialog != null) {
            dialog?.dismiss()
        }
    }

    /**
     * Each call dismisses any earlier dialog, then builds a new one and replaces the reference.
     */
    fun show() {
        dialog?.dismiss()
        val newDialog = Dialog(context)
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps cannot close it; only dismiss can.
        newDialog.setCancelable(false)
        newDialog.setContentView(R.layout.loading)
        newDialog.show()
        dialog = newDialog
    }
}
