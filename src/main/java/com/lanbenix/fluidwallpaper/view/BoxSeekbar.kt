/*
 * Draws a value as ten boxes, filling as many boxes as the value's share of max. Touches map the x
 * position across the width onto 0..max. Every change goes through setValue, which clamps the
 * value, notifies the listener and redraws. The listener is called on setValue and setMax as well,
 * not only on drags. Start and stop tracking are reported only on down, up and cancel.
 */
package com.lanbenix.fluidwallpaper.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A seekbar drawn as a row of boxes, filled up to the value. The range is 0..max (android:max in
 * the layout, 1000 when unset); dragging or setValue reports the points to the listener.
 */
class BoxSeekbar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnBoxedPointsChangeListener {
        fun onPointsChanged(boxedPoints: BoxSeekbar?, points: Int)
        fun onStartTrackingTouch(boxedPoints: BoxSeekbar?)
        fun onStopTrackingTouch(boxedPoints: BoxSeekbar?)
    }

    /**
     * Read only when the attribute is given directly in the layout; setMax can change it later.
     */
    private var max = attrs?.getAttributeIntValue(ANDROID_NS, "max", 1000) ?: 1000
    private var points = 0
    private var listener: OnBoxedPointsChangeListener? = null
    private val filled = Paint().apply { color = Color.parseColor("#00E5FF") }
    private val empty = Paint().apply { color = Color.parseColor("#33FFFFFF") }

    fun setOnBoxedPointsChangeListener(listener: OnBoxedPointsChangeListener?) {
        this.listener = listener
    }

    fun setMax(max: Int) {
        // Re-clamps the current value to the new max and notifies the listener.
        this.max = max
        setValue(points)
    }

    fun getValue(): Int = points

    fun setValue(value: Int) {
        // Out-of-range values are clamped, for example -5 to 0 and 1200 to 1000 when max is 1000.
        points = value.coerceIn(0, max)
        listener?.onPointsChanged(this, points)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val boxWidth = width.toFloat() / BOXES
        // Integer division, so partly filled boxes stay empty: points 299 of 1000 fill 2 boxes. A
        // max of 0 fills none.
        val full = if (max == 0) 0 else points * BOXES / max
        for (i in 0 until BOXES) {
            // Each box is inset 2 px on both sides, which leaves 4 px gaps between boxes.
            canvas.drawRect(i * boxWidth + 2, 0f, (i + 1) * boxWidth - 2, height.toFloat(), if (i < full) filled else empty)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored before layout, since the width is needed to map x.
        if (!isEnabled || width == 0) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) listener?.onStartTrackingTouch(this)
        // For example, x = 125 on a 500 px wide bar with max 1000 gives 250. Drags past either
        // edge are clamped by setValue.
        setValue((event.x / width * max).toInt())
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            listener?.onStopTrackingTouch(this)
        }
        return true
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        const val BOXES = 10
    }
}
