/*
 * Makes each child added to the watched parent fill it, centred, through FrameLayout params, and
 * makes ImageView children scale to fit; removals are ignored.
 */
package com.lanbenix.tormezo

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class ChildViewListener : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View, child: View) {
        if (child is ImageView) {
            child.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // Any params given with addView are replaced, so their size and margins are lost.
        child.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
        )
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        //do nothing
    }
}
