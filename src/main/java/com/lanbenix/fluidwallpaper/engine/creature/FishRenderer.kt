package com.lanbenix.fluidwallpaper.engine.creature

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.sin

/**
 * The procedural fish rig. The rig's art is missing from the project, so a fish is drawn as a plain
 * placeholder: one oval body in the spec's colour with a tail that beats with the phase.
 */
internal object FishRenderer {
    fun drawFish(canvas: Canvas, spec: FishSpec, scale: Float, phase: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = spec.hue }
        val half = scale * 0.5f
        val tail = FishGeometry.computeTotalLength(spec) - 160f
        val bodyRight = half
        val bodyLeft = half - scale * 160f / (160f + tail)
        val h = scale * spec.width
        canvas.drawOval(RectF(bodyLeft, -h, bodyRight, h), paint)
        val beat = sin(phase * 2f * PI.toFloat()) * h * 0.5f
        canvas.drawPath(Path().apply {
            moveTo(bodyLeft + scale * 0.05f, 0f)
            lineTo(-half, -h + beat)
            lineTo(-half, h + beat)
            close()
        }, paint)
    }
}
