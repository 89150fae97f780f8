/*
 * Builds two items, Off at position 0 and On at position 1, from item bindings inside the widget
 * layout. A tap highlights that item and tells the listener. Setting the position from code only
 * recolours the items and does not notify anyone. Position 0 is checked when the view is created.
 */
package com.lanbenix.fluidwallpaper.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.ToggleSwitchItemBinding
import app.ui.binding.WidgetToggleSwitchBinding
import com.lanbenix.fluidwallpaper.R

/** An Off/On switch of two labelled items; a tap checks one and reports its position. */
class ToggleSwitch(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface OnToggleSwitchChangeListener {
        fun onToggleSwitchChangeListener(position: Int, isChecked: Boolean)
    }

    private val binding = WidgetToggleSwitchBinding.inflate(LayoutInflater.from(context), this, true)
    private val items = listOf(R.string.toggle_off, R.string.toggle_on).mapIndexed { position, label ->
        ToggleSwitchItemBinding.inflate(LayoutInflater.from(context), binding.toggleLayout, true).also { item ->
            item.textView.setText(label)
            // The separator is hidden on the first item, so it only appears between the two.
            item.separator.visibility = if (position == 0) View.GONE else View.VISIBLE
            item.root.setOnClickListener {
                setCheckedTogglePosition(position)
                // Always reports isChecked = true, including when the item that is already checked
                // is tapped again.
                listener?.onToggleSwitchChangeListener(position, true)
            }
        }
    }
    /**
     * Declared after items but read only when a click happens, so the order of initialisation does
     * not matter.
     */
    private var listener: OnToggleSwitchChangeListener? = null

    var checkedTogglePosition = 0
        private set

    init {
        // Runs after items is built, since property initialisers and init blocks run in
        // declaration order.
        setCheckedTogglePosition(0)
    }

    fun setOnToggleSwitchChangeListener(listener: OnToggleSwitchChangeListener?) {
        this.listener = listener
    }

    /**
     * Any other position leaves both items unhighlighted.
     */
    fun setCheckedTogglePosition(position: Int) {
        checkedTogglePosition = position
        items.forEachIndexed { index, item ->
            item.root.setBackgroundColor(if (index == position) Color.parseColor("#00E5FF") else Color.TRANSPARENT)
            item.textView.setTextColor(if (index == position) Color.BLACK else Color.WHITE)
        }
    }
}
