/*
 * Shows a bottom sheet whose close button calls onExit on the listener given to setListener and
 * then dismisses the sheet. The sheet is pushed to the fully expanded state on every start. The
 * listener has to be set before the click, or the click only dismisses.
 */
package com.lanbenix.tormezo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExitBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private var listener: ExitListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(
            R.layout.bottom_sheet_layout,
            container, false
        )
        val closeButton = rootView.findViewById<Button>(R.id.closeButton)
        closeButton.setOnClickListener(View.OnClickListener {
            // The listener is nullable, so without an earlier setListener call nothing is
            // notified.
            listener?.onExit()
            dismiss()
        })
        return rootView
    }

    override fun onStart() {
        super.onStart()
        try {
            // The fragment's view sits inside the sheet container, so its parent is the view
            // BottomSheetBehavior.from needs; any failure is only printed and leaves the default
            // state.
            val bottomSheet = requireView().parent as View
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setListener(listener: ExitListener) {
        this.listener = listener
    }
}
