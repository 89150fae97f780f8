package com.lanbenix.fluidwallpaper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A seekbar drawn as a row of boxes: the value runs 0..max in whole steps, and the boxes up to the
 * value are filled. Dragging reports pressed, each new value, and release.
 */
class BoxSeekbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface OnBoxedPointsChangeListener {
        fun onSeekbarPressed(boxedPoints: BoxSeekbar?)
        fun onSeekbarProgress(boxedPoints: BoxSeekbar?, progress: Int)
        fun onSeekbarReleased(boxedPoints: BoxSeekbar?)
    }

    private var max = 100
    private var value = 0
    private var listener: OnBoxedPointsChangeListener? = null

    private val density = resources.displayMetrics.density
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val offPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x55FFFFFF }
    private val box = RectF()

    fun setMax(max: Int) {
        this.max = max.coerceAtLeast(1)
        value = value.coerceIn(0, this.max)
        invalidate()
    }

    fun setValue(value: Int) {
        this.value = value.coerceIn(0, max)
        invalidate()
    }

    fun getValue(): Int = value

    fun setOnBoxedPointsChangeListener(listener: OnBoxedPointsChangeListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // One box per step, at most 20; a finer range fills its boxes in proportion.
        val boxes = max.coerceAtMost(20)
        val gap = 3f * density
        val w = (width - paddingLeft - paddingRight - gap * (boxes - 1)) / boxes
        val filled = (value.toFloat() / max * boxes).roundToInt()
        for (i in 0 until boxes) {
            val left = paddingLeft + i * (w + gap)
            box.set(left, paddingTop.toFloat(), left + w, (height - paddingBottom).toFloat())
            canvas.drawRoundRect(box, 2f * density, 2f * density, if (i < filled) onPaint else offPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val span = width - paddingLeft - paddingRight
        if (span <= 0) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
            listener?.onSeekbarPressed(this)
        }
        val touched = ((event.x - paddingLeft) / span * max).roundToInt().coerceIn(0, max)
        if (touched != value) {
            setValue(touched)
            listener?.onSeekbarProgress(this, value)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            listener?.onSeekbarReleased(this)
        }
        return true
    }
}
