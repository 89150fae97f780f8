/*
 * Draws a dashed horizontal line at the current level, with a rounded white knob on its left that
 * holds an up/down arrow pair and the formatted percentage, and lets the user drag that line
 * vertically. Each touch turns the finger's y into level, and the setter clamps, rounds and
 * invalidates, so every drag step redraws and reports through onChanging, while onChanged fires
 * once when the gesture ends or is cancelled.
 */
package com.lanbenix.fluidwallpaper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.lanbenix.fluidwallpaper.R
import kotlin.math.roundToInt

/** Draggable helper that exposes the current water level percentage. */
class WaterLevelOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * These bounds are read only by the level setter, so changing them takes effect at the next
     * assignment to level.
     */
    var minLevel = 0f
    var maxLevel = 1f

    /** Current value, normalized 0..1 where 1 is the top. */
    var level: Float = 0.5f
        set(value) {
            // The value is clamped first and then rounded to two decimals, so the stored value
            // matches the whole percent in the label: 0.537 becomes 53.7, rounds to 54 and is
            // stored as 0.54.
            field = (value.coerceIn(minLevel, maxLevel) * 100).roundToInt() / 100f
            invalidate()
        }

    /** Formats the label shown inside the knob from the displayed percentage. */
    var format: (Int) -> String = { percent -> "$percent%" }

    /**
     * onChanging runs on every touch event of a drag, onChanged only on ACTION_UP or
     * ACTION_CANCEL, and both receive the already clamped and rounded level.
     */
    var onChanging: ((Float) -> Unit)? = null
    var onChanged: ((Float) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val scaledDensity = resources.displayMetrics.scaledDensity
    private val darkPurple = ContextCompat.getColor(context, R.color.dark_purple)

    private val waterLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        pathEffect = DashPathEffect(floatArrayOf(10f * density, 6f * density), 0f)
        setShadowLayer(3f * density, 0f, 1f * density, 0x99000000.toInt())
    }

    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        setShadowLayer(4f * density, 0f, 1f * density, 0x66000000)
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = darkPurple
        textSize = 14f * scaledDensity
        typeface = Typeface.DEFAULT_BOLD
    }

    private val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = darkPurple
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val linePath = Path()

    private val arrowPath = Path()

    private val knobRect = RectF()

    init {
        // Keep the overlay's soft shadows on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        // Level 1 puts the line at the top and 0 at the bottom: with a height of 1000 px and level
        // 0.25 the line is at y 750.
        val lineY = height * (1f - level)

        linePath.rewind()
        linePath.moveTo(0f, lineY)
        linePath.lineTo(width.toFloat(), lineY)
        canvas.drawPath(linePath, waterLinePaint)

        val label = format((level * 100).roundToInt())
        val pad = 12f * density
        val arrowW = 10f * density
        val textW = textPaint.measureText(label)
        val knobH = 32f * density
        // The knob width adds padding, the arrow width, an 8 dp gap, the measured label width and
        // padding again, so the knob widens with the label.
        val knobW = pad + arrowW + 8f * density + textW + pad
        val knobLeft = 12f * density
        val knobRight = knobLeft + knobW
        val knobCy = lineY

        knobRect.set(knobLeft, knobCy - knobH / 2, knobRight, knobCy + knobH / 2)
        canvas.drawRoundRect(knobRect, knobH / 2, knobH / 2, knobPaint)

        val arrowCx = knobLeft + pad + arrowW / 2
        val half = arrowW / 2
        arrowPath.rewind()
        // Two chevrons, one pointing up above the line and one pointing down below it, each 3 dp
        // from the line and half the arrow width tall.
        arrowPath.moveTo(arrowCx - half, lineY - 3f * density)
        arrowPath.lineTo(arrowCx, lineY - 3f * density - half)
        arrowPath.lineTo(arrowCx + half, lineY - 3f * density)
        arrowPath.moveTo(arrowCx - half, lineY + 3f * density)
        arrowPath.lineTo(arrowCx, lineY + 3f * density + half)
        arrowPath.lineTo(arrowCx + half, lineY + 3f * density)
        canvas.drawPath(arrowPath, arrowPaint)

        val textX = knobLeft + pad + arrowW + 8f * density
        // ascent is negative and descent positive, so subtracting their mean from lineY centers
        // the text vertically on the line.
        canvas.drawText(label, textX, lineY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A zero height would divide by zero below, and returning false declines the gesture.
        if (height == 0) return false
        // Every action, moves included, maps y to a level: with a height of 800 and y 200 this
        // gives 0.75, before the setter clamps and rounds it.
        level = (1f - event.y / height)
        onChanging?.invoke(level)

        when (event.actionMasked) {
            // Keeps scrolling parents from taking over the vertical drag once it starts.
            MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onChanged?.invoke(level)
        }
        return true
    }
}
