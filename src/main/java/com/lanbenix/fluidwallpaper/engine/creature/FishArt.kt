package com.lanbenix.fluidwallpaper.engine.creature

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.sin

/**
 * Art of the creatures CreatureRenderer does not draw itself. Their drawings are missing from the
 * project, so each is a plain placeholder: one solid shape in a colour of its own, facing right
 * (+x) around the origin, sized by [size] (the body length in pixels), and where a phase is given
 * its tail or edge moves with it.
 */
internal object FishArt {
    fun drawPufferfish(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(230, 200, 90), 0.34f)
    fun drawMantaRay(canvas: Canvas, size: Float, phase: Float) = wing(canvas, size, phase, Color.rgb(50, 60, 90))
    fun drawMotoroStingray(canvas: Canvas, size: Float, phase: Float) = wing(canvas, size, phase, Color.rgb(120, 90, 60))
    fun drawSeaTurtle(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(90, 140, 70), 0.3f)
    fun drawOctopus(canvas: Canvas, size: Float, phase: Float) = blob(canvas, size, phase, Color.rgb(200, 80, 70))
    fun drawSquid(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(240, 170, 190), 0.12f)
    fun drawNautilus(canvas: Canvas, size: Float, phase: Float) = blob(canvas, size, phase, Color.rgb(235, 220, 200))
    fun drawCrab(canvas: Canvas, size: Float, phase: Float) = blob(canvas, size, phase, Color.rgb(220, 70, 40))
    fun drawSeaUrchin(canvas: Canvas, size: Float) = blob(canvas, size, 0f, Color.rgb(70, 40, 90))
    fun drawConch(canvas: Canvas, size: Float) = blob(canvas, size, 0f, Color.rgb(245, 190, 160))
    fun drawAngelfish(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(240, 230, 120), 0.3f)
    fun drawLionfish(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(190, 60, 50), 0.22f)
    fun drawMoorishIdol(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(250, 240, 200), 0.28f)
    fun drawBetta(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(120, 40, 200), 0.18f)
    fun drawButterflyfish(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(255, 225, 60), 0.26f)
    fun drawParrotfish(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(60, 200, 190), 0.2f)
    fun drawDiscus(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(230, 120, 60), 0.36f)
    fun drawMandarinFish(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(40, 120, 230), 0.16f)
    fun drawShark(canvas: Canvas, size: Float, phase: Float) = fish(canvas, size, phase, Color.rgb(130, 145, 160), 0.14f)
    fun drawDolphin(canvas: Canvas, size: Float, phase: Float, pink: Boolean = false) =
        fish(canvas, size, phase, if (pink) Color.rgb(240, 160, 180) else Color.rgb(110, 140, 175), 0.15f)
    fun drawSeahorse(canvas: Canvas, size: Float, phase: Float) = blob(canvas, size * 0.8f, phase, Color.rgb(250, 170, 40))

    /** Oval body of half-height [height] × size and a tail that beats with the phase. */
    private fun fish(canvas: Canvas, size: Float, phase: Float, color: Int, height: Float) {
        val paint = fill(color)
        val h = size * height
        val beat = wave(phase) * h * 0.4f
        canvas.drawOval(RectF(-size * 0.3f, -h, size * 0.5f, h), paint)
        canvas.drawPath(Path().apply {
            moveTo(-size * 0.25f, 0f)
            lineTo(-size * 0.5f, -h * 0.8f + beat)
            lineTo(-size * 0.5f, h * 0.8f + beat)
            close()
        }, paint)
    }

    /** Flat diamond of a ray, its wing tips moving with the phase. */
    private fun wing(canvas: Canvas, size: Float, phase: Float, color: Int) {
        val flap = wave(phase) * size * 0.05f
        canvas.drawPath(Path().apply {
            moveTo(size * 0.4f, 0f)
            lineTo(0f, -size * 0.45f + flap)
            lineTo(-size * 0.3f, 0f)
            lineTo(0f, size * 0.45f - flap)
            close()
        }, fill(color))
    }

    /** Round body that breathes a little with the phase. */
    private fun blob(canvas: Canvas, size: Float, phase: Float, color: Int) {
        canvas.drawCircle(0f, 0f, size * (0.3f + 0.02f * wave(phase)), fill(color))
    }

    private fun fill(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    private fun wave(phase: Float) = sin(phase * 2f * PI.toFloat())
}
