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
     * Each call builds a new dialog and replaces the reference, so dismiss reaches only the latest
     * one.
     */
    fun show() {
        val newDialog = Dialog(context)
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps cannot close it; only dismiss can.
        newDialog.setCancelable(false)
        newDialog.setContentView(R.layout.loading)
        newDialog.show()
        dialog = newDialog
    }
}
