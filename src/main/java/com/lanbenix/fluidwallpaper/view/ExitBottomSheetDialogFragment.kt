/*
 * Shows an exit confirmation as a bottom sheet and reports the result to a listener the host sets
 * through setListener. onCreateView wires the confirm button, and onStart opens the sheet fully.
 */
package com.lanbenix.fluidwallpaper.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.lanbenix.fluidwallpaper.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dialogs.ExitDialogListener

/**
 * Asks the user to confirm leaving. The button reports onExit, and back or an outside tap
 * reports onCancel.
 */
class ExitBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * A plain field: with no listener set, results are dropped, and a fragment rebuilt by the
     * system starts with none.
     */
    private var listener: ExitDialogListener? = null

    fun setListener(exitListener: ExitDialogListener) {
        this.listener = exitListener
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_exit, container, false)
        val btnExit = view.findViewById<Button>(R.id.btnConfirmExit)

        btnExit.setOnClickListener {
            listener?.onExit()
            // dismiss does not call onCancel, so confirming reports only onExit.
            dismiss()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        try {
            val view = requireView()
            // The fragment view's parent is the sheet that carries the behavior. Any failure is
            // printed and the sheet keeps its default state.
            val bottomSheet = view.parent as View
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
