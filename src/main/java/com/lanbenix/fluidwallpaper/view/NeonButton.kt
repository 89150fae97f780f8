/*
 * Draws one bar with semicircular ends, since the corner radius is half the height. setColors
 * replaces the list, falls back to white when it is empty, and redraws.
 */
package com.lanbenix.fluidwallpaper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/** A rounded bar glowing in the fluid's colours: one colour fills it, several run across it. */
class NeonButton(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var colors: List<Int> = listOf(Color.WHITE)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColors(colors: List<Int>) {
        this.colors = colors.ifEmpty { listOf(Color.WHITE) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // A new gradient is built on every draw, spread evenly across the full width because no
        // positions are given.
        paint.shader = if (colors.size == 1) null else
            LinearGradient(0f, 0f, w, 0f, colors.toIntArray(), null, Shader.TileMode.CLAMP)
        // Only visible when there is no shader, which means exactly one colour.
        paint.color = colors[0]
        canvas.drawRoundRect(0f, 0f, w, h, h / 2, h / 2, paint)
    }
}
