/*
 * Two arrow labels with a spacer between them move the attached ViewPager2 one page back or
 * forward. refresh dims an arrow to 0.3 at the matching end. Nothing here listens for page
 * changes, so the dimming only updates when attachViewPager or refresh is called.
 */
package com.lanbenix.fluidwallpaper.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2

/** Left and right arrows beside a config pager: they turn its page and dim at the ends. */
class ViewPagerArrowIndicator(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val left = arrow("<", -1)
    private val right = arrow(">", 1)
    private var pager: ViewPager2? = null

    private fun arrow(text: String, step: Int) = TextView(context).apply {
        this.text = text
        textSize = 20f
        setTextColor(0xFFFFFFFF.toInt())
        gravity = Gravity.CENTER
        // Does nothing until a pager is attached.
        setOnClickListener { pager?.let { it.currentItem = it.currentItem + step } }
    }

    init {
        orientation = HORIZONTAL
        addView(left, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        // The arrows take 1 part each and the spacer takes 4, so each arrow gets a sixth of the
        // width.
        addView(android.view.View(context), LayoutParams(0, LayoutParams.MATCH_PARENT, 4f))
        addView(right, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun attachViewPager(pager: ViewPager2) {
        this.pager = pager
        refresh()
    }

    fun refresh() {
        val pager = pager ?: return
        // With no adapter, count is 0 and both arrows are dimmed.
        val count = pager.adapter?.itemCount ?: 0
        left.alpha = if (pager.currentItem > 0) 1f else 0.3f
        right.alpha = if (pager.currentItem < count - 1) 1f else 0.3f
    }
}
