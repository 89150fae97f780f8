/*
 * Extension helpers for TextView and EditText. They build two-color state lists keyed on one view
 * state, choose a compound-drawable slot from the layout direction, and turn text edits into a
 * Flow. Each drawable helper sets all four compound slots at once, so setting one side clears the
 * other three.
 */
package com.lanbenix.billing.ext

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.channels.awaitClose
import androidx.core.content.ContextCompat

fun TextView.setTextColorStates(stateAttr: Int, @ColorInt activeColor: Int, @ColorInt inactiveColor: Int) {
    // The negated attribute matches when that state is absent, and ColorStateList uses the first
    // row that matches. With android.R.attr.state_selected, for example, the active color shows
    // while the view is selected and the inactive color shows otherwise.
    val states = arrayOf(intArrayOf(stateAttr), intArrayOf(-stateAttr))
    val colors = intArrayOf(activeColor, inactiveColor)
    val colorState = ColorStateList(states, colors)
    setTextColor(colorState)
}

fun TextView.setTextColorResources(stateAttr: Int, @ColorRes activeColor: Int, @ColorRes inactiveColor: Int) {
    val states = arrayOf(intArrayOf(stateAttr), intArrayOf(-stateAttr))
    // Resource ids are turned into color ints through the view's context first, so the resulting
    // list has the same shape as the one setTextColorStates builds.
    val colors = intArrayOf(
        ContextCompat.getColor(context, activeColor),
        ContextCompat.getColor(context, inactiveColor)
    )
    val colorState = ColorStateList(states, colors)
    setTextColor(colorState)
}

fun TextView.setStartDrawableRes(@DrawableRes icon: Int) {
    // In a right-to-left configuration the icon goes in the left slot; otherwise it goes in the
    // right slot. The 0 arguments empty the other three slots.
    val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    if (isRtl) setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    else setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
}

fun TextView.setStartDrawable(icon: Drawable?) {
    val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    if (isRtl) setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    else setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
}

fun TextView.setEndDrawableRes(@DrawableRes icon: Int) {
    // This places the icon in the left slot for left-to-right layouts and in the right slot for
    // right-to-left layouts, the mirror of setStartDrawableRes.
    val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    if (isRtl) setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
    else setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
}

fun TextView.setEndDrawable(icon: Drawable?) {
    val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    if (isRtl) setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    else setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
}

fun TextView.setTopDrawableRes(@DrawableRes icon: Int) {
    // The top slot is the same in relative and absolute placement, so neither top helper checks
    // the layout direction.
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, icon, 0, 0)
}

fun TextView.setTopDrawable(icon: Drawable?) {
    setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
}

/**
 * onStart emits the current text first, so a collector gets the initial value before any edit.
 * channelFlow lets the plain callback hand values to the flow, and trySend does not suspend: if
 * the buffer is full, that change is dropped rather than blocking the caller.
 */
fun EditText.textChanges(): Flow<CharSequence?> = channelFlow<CharSequence?> {
    val listener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            trySend(s)
        }
    }

    addTextChangedListener(listener)
    // awaitClose keeps the producer running until collection is cancelled, then unregisters the
    // watcher so the EditText no longer calls into a closed channel.
    awaitClose { removeTextChangedListener(listener) }
}.onStart { emit(text) }
