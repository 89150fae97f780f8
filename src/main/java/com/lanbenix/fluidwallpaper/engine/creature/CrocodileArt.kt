package com.lanbenix.fluidwallpaper.engine.creature

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.pow
import kotlin.math.sin

/**
 * A crocodile in side view; the swim wave along its body is driven by `phase`.
 */
internal object CrocodileArt {

    /**
     * These are used as x positions: CENTER_Y is the snout tip and BOTTOM_Y the tail tip, the ends
     * of SAMPLE_X.
     */
    private const val BOTTOM_Y = -0.52f
    private const val CENTER_Y = 0.5f

    class Look(
        val bodyColor: Int,
        val bellyColor: Int,
        val stripeColor: Int,
        /** Offset of the outline from the spine at the front of the head. */
        val bulgeScale: Float,
        /** Iris colour. */
        val eyeColor: Int,
    )

    val greenLook = Look(
        Color.rgb(104, 118, 76), Color.rgb(226, 214, 160), Color.rgb(64, 66, 42),
        0.028f, Color.rgb(200, 172, 60),
    )

    val darkLook = Look(
        Color.rgb(50, 54, 46), Color.rgb(206, 196, 150), Color.rgb(150, 140, 98),
        0.032f, Color.rgb(186, 150, 56),
    )

    val paleLook = Look(
        Color.rgb(62, 68, 50), Color.rgb(232, 224, 190), Color.rgb(36, 40, 30),
        0.042f, Color.rgb(204, 182, 60),
    )

    private const val TAU = 6.2831855f

    /**
     * Sample positions from snout to tail, with the outline's offset from the spine above
     * ([TOP_BULGE]) and below ([BOTTOM_BULGE]) at each.
     */
    private val SAMPLE_X = floatArrayOf(0.50f, 0.42f, 0.30f, 0.24f, 0.17f, 0.10f, 0.00f, -0.10f, -0.16f, -0.30f, -0.42f, -0.52f)
    private val TOP_BULGE =
        floatArrayOf(0.00f, 0.00f, 0.050f, 0.058f, 0.050f, 0.070f, 0.082f, 0.075f, 0.058f, 0.035f, 0.018f, 0.004f)
    private val BOTTOM_BULGE =
        floatArrayOf(0.00f, 0.00f, 0.045f, 0.050f, 0.055f, 0.065f, 0.088f, 0.080f, 0.055f, 0.030f, 0.015f, 0.004f)

    /**
     * Offset of the outline from the spine at [x], smoothstepped between samples. The first two
     * samples take their offset from [bulgeScale] instead of the table.
     */
    private fun bulge(bulge: FloatArray, x: Float, bulgeScale: Float, onBottom: Boolean): Float {
        for (i in 0 until SAMPLE_X.size - 1) {
            if (x <= SAMPLE_X[i] && x >= SAMPLE_X[i + 1]) {
                // Segments touching the first two samples ignore the table. They use bulgeScale at
                // the snout (0.9 of it on the bottom) and bulgeScale + 0.008 at the second sample.
                val a = if (i == 0) (if (onBottom) 0.9f else 1f) * bulgeScale
                else if (i == 1) bulgeScale + 0.008f
                else bulge[i]
                val b = if (i + 1 == 1) bulgeScale + 0.008f else bulge[i + 1]
                val f = (SAMPLE_X[i] - x) / (SAMPLE_X[i] - SAMPLE_X[i + 1])
                // Smoothstep gives zero slope at each sample, so the outline has no kinks; f = 0.5
                // gives s = 0.5.
                val s = f * f * (3f - 2f * f)
                return a + (b - a) * s
            }
        }
        // Outside 0.50..-0.52 the offset is the tail-end value 0.004.
        return 0.004f
    }

    private fun paintFor(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    /**
     * Channels are clamped to 0..255, so a factor above 1 brightens without wrapping, and alpha is
     * dropped. For example, 0.72 of (104, 118, 76) gives (74, 84, 54).
     */
    private fun scaleColor(color: Int, f: Float) = Color.rgb(
        (Color.red(color) * f).toInt().coerceIn(0, 255),
        (Color.green(color) * f).toInt().coerceIn(0, 255),
        (Color.blue(color) * f).toInt().coerceIn(0, 255),
    )

    fun draw(c: Canvas, em: Float, phase: Float, look: Look) {
        c.save()
        // Stretch the body vertically.
        c.scale(1f, 1.35f)
        drawBody(c, em, phase, look)
        c.restore()
    }

    /** The body with its legs, markings, mouth, nostril and eye. */
    private fun drawBody(canvas: Canvas, em: Float, phase: Float, look: Look) {
        /** Centre line of the body, bending with the swim wave; the bend grows toward the tail. */
        fun spine(x: Float): Float {
            val d = CENTER_Y - x
            // t is 0 at the snout and 1 at the tail tip, so the head never bends. At x = 0, t ≈
            // 0.49 and t^2.2 ≈ 0.21, about a fifth of the 0.035 tail amplitude.
            val t = (d / (CENTER_Y - BOTTOM_Y)).coerceAtLeast(0f)
            // Subtracting d * 5 moves each crest toward the tail as phase grows.
            return t.pow(2.2f) * 0.035f * sin(phase * TAU - d * 5f)
        }

        /** Belly line: the spine pushed down by the bottom offset. */
        fun botY(x: Float) = spine(x) + bulge(BOTTOM_BULGE, x, look.bulgeScale, onBottom = true)

        /** Back line: the spine raised by the top offset. */
        fun topY(x: Float) = spine(x) - bulge(TOP_BULGE, x, look.bulgeScale, onBottom = false)

        val back = look.bodyColor
        val flank = scaleColor(back, 0.72f)
        val fringe = scaleColor(back, 0.6f)

        // Far-side legs first, so the body paints over their roots.
        drawRidges(canvas, em, phase, ::spine, ::botY, fringe, shadow = true)

        // Outline: along the back from snout to tail, then back along the belly.
        val samples = 72
        val shellPath = Path()
        for (i in 0..samples) {
            // At i = samples, x = 0.5 - 1.02 = -0.52, the tail tip, so the 73 points span the
            // whole body.
            val x = CENTER_Y - i * 1.02f / samples
            val y = topY(x) * em
            if (i == 0) shellPath.moveTo(x * em, y) else shellPath.lineTo(x * em, y)
        }
        // The belly is walked in reverse so the path closes without crossing itself.
        for (i in samples downTo 0) {
            val x = CENTER_Y - i * 1.02f / samples
            shellPath.lineTo(x * em, botY(x) * em)
        }
        shellPath.close()
        // Body colour fading into the belly colour toward the bottom.
        canvas.drawPath(shellPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient is fixed in y and does not follow the swim bend. It is body colour up
            // to stop 0.45, a blend to 0.7, then belly colour.
            shader = LinearGradient(
                0f, em * -0.08f, 0f, em * 0.09f,
                intArrayOf(back, back, look.bellyColor, look.bellyColor),
                floatArrayOf(0f, 0.45f, 0.7f, 1f), Shader.TileMode.CLAMP,
            )
        })

        // Two rows of rounded scutes just below the back line.
        canvas.save()
        // The clip keeps scutes, stripes and belly lines inside the outline. It is lifted before
        // the spikes, which must stand out past the back line.
        canvas.clipPath(shellPath)
        val overlayPaint = paintFor(Color.argb(150, Color.red(flank), Color.green(flank), Color.blue(flank)))
        var bx = 0.13f
        // This gives 10 columns, from 0.13 down to -0.176.
        while (bx > -0.2f) {
            repeat(2) { side ->
                val st = bx
                val cy = topY(st) + 0.016f + side * 0.024f
                val w = 0.013f
                val h = 0.008f
                canvas.drawRoundRect(
                    RectF((st - w) * em, (cy - h) * em, (st + w) * em, (cy + h) * em),
                    em * 0.005f, em * 0.005f, overlayPaint,
                )
            }
            bx -= 0.034f
        }

        // Slanted stripes across the rear body and tail, from above the back line down toward
        // the belly.
        val armorPaint = paintFor(Color.argb(190, Color.red(look.stripeColor), Color.green(look.stripeColor), Color.blue(look.stripeColor)))
        var ax = -0.06f
        // Each stripe starts 0.020 above the back line, so the clip trims its top to the outline.
        // Its bottom is shifted toward the tail, which gives the slant; 7 stripes fit.
        while (ax > -0.48f) {
            val shield = Path().apply {
                moveTo((ax + 0.012f) * em, (topY(ax) - 0.020f) * em)
                lineTo((ax + 0.026f) * em, (topY(ax) - 0.020f) * em)
                lineTo((ax + 0.008f) * em, (botY(ax) - 0.010f) * em)
                lineTo((ax - 0.006f) * em, (botY(ax) - 0.010f) * em)
                close()
            }
            canvas.drawPath(shield, armorPaint)
            ax -= 0.060f
        }
        // Faint short lines along the belly.
        val scalePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = em * 0.004f
            color = Color.argb(70, 120, 100, 60)
        }
        var sx = 0.160f
        while (sx > -0.20f) {
            canvas.drawLine(sx * em, (botY(sx) - 0.030f) * em, (sx - 0.004f) * em, botY(sx) * em, scalePaint)
            sx -= 0.022f
        }
        canvas.restore()

        // Spikes along the back.
        val spikePaint = paintFor(flank)
        var ex = 0.11f
        while (ex > -0.46f) {
            val cx = ex
            // Behind the hips the spikes sit closer together and shrink toward the tail.
            val tail = cx < -0.16f
            // Behind the hips the height falls from 0.022 at x = -0.16 to its floor, 0.35 × 0.022
            // ≈ 0.0077, at x = -0.42.
            val dip = if (tail) (1f - (-0.16f - cx) / 0.4f).coerceAtLeast(0.35f) * 0.022f else 0.012f
            val step = if (tail) 0.030f else 0.034f
            val cy = topY(cx)
            val spike = Path().apply {
                // The base sits 0.004 below the back line so no gap shows between spike and body.
                moveTo((cx + 0.014f) * em, (cy + 0.004f) * em)
                lineTo(cx * em, (cy - dip) * em)
                lineTo((cx - 0.014f) * em, (cy + 0.004f) * em)
                close()
            }
            canvas.drawPath(spike, spikePaint)
            ex -= step
        }
        // Near-side legs come last, over the body, markings and spikes.
        drawRidges(canvas, em, phase, ::spine, ::botY, back, shadow = false)

        // The mouth line: a dark curve from the snout back along the spine.
        val jawMid = spine(0.36f) + 0.008f
        val overline = Path().apply {
            moveTo(0.494f * em, (spine(0.50f) + 0.006f) * em)
            quadTo(0.32f * em, jawMid * em, em * 0.2f, (spine(0.2f) - 0.006f) * em)
        }
        canvas.drawPath(
            overline,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = em * 0.007f
                color = scaleColor(back, 0.4f)
                strokeCap = Paint.Cap.ROUND
            },
        )
        // Teeth along the mouth line, pointing alternately down and up.
        val bright = paintFor(Color.rgb(250, 246, 232))
        var p = 0.47f
        var up = true
        while (p > 0.25f) {
            // t runs from 0 at x = 0.5 to 1 at x = 0.2, the ends of the mouth curve, and ty uses
            // the quadratic Bézier form. For example, p = 0.47 gives t = 0.1, and nine teeth fit
            // before p passes 0.25.
            val t = (0.5f - p) / 0.3f
            val ty = spine(0.50f) + 0.006f + (jawMid - spine(0.50f) - 0.006f) * 2f * t * (1f - t) +
                (spine(0.2f) - 0.006f - spine(0.50f) - 0.006f) * t * t
            // Canvas y grows downward, so the first tooth points down.
            val dir = if (up) 1f else -1f
            val tooth = Path().apply {
                moveTo((p + 0.007f) * em, ty * em)
                lineTo(p * em, (ty + dir * 0.016f) * em)
                lineTo((p - 0.007f) * em, ty * em)
                close()
            }
            canvas.drawPath(tooth, bright)
            p -= 0.026f
            up = !up
        }

        // Nostril on top of the snout.
        val noseX = 0.48f
        canvas.drawCircle(
            noseX * em,
            (topY(noseX) - 0.004f) * em,
            em * 0.012f,
            paintFor(back),
        )
        canvas.drawCircle(noseX * em, (topY(noseX) - 0.008f) * em, em * 0.004f, paintFor(scaleColor(back, 0.3f)))

        // Eye: shaded bump, iris, slit pupil and a highlight.
        val eyeX = 0.235f
        val eyeY = topY(eyeX) - 0.010f
        canvas.drawCircle(
            eyeX * em, eyeY * em,
            em * 0.030f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The gradient centre sits behind and above the eye centre, so the bump is lighter
                // there.
                shader = RadialGradient(
                    0.227f * em, (eyeY - 0.010f) * em, 0.035f * em,
                    scaleColor(back, 1.2f), back, Shader.TileMode.CLAMP,
                )
            },
        )
        canvas.drawCircle(eyeX * em, eyeY * em, em * 0.019f, paintFor(look.eyeColor))
        canvas.drawOval(RectF(0.231f * em, (eyeY - 0.016f) * em, 0.239f * em, (eyeY + 0.016f) * em), paintFor(Color.rgb(16, 14, 10)))
        canvas.drawCircle(0.228f * em, (eyeY - 0.007f) * em, em * 0.005f, paintFor(Color.WHITE))
    }

    /**
     * A pair of legs hanging from [floorYAt], each a thick two-segment stroke ending in a fan of
     * three claws, swinging with [phase]. [shadow] shifts the pair and its swing for the set drawn
     * behind the body.
     */
    private fun drawRidges(
        canvas: Canvas,
        em: Float,
        phase: Float,
        spine: (Float) -> Float,
        floorYAt: (Float) -> Float,
        color: Int,
        shadow: Boolean,
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            this.color = color
        }
        // The front leg is at x = 0.11 and the rear at -0.11, which swings 2.4 radians behind.
        val offsets = listOf(0.11f to 0f, -0.11f to 2.4f)
        for ((dx, lag) in offsets) {
            // The far pair is shifted 0.025 toward the snout and swings 3.1 radians, about half a
            // cycle, out of step with the near pair.
            val x = dx + if (shadow) 0.025f else 0f
            val sway = 0.025f * sin(TAU * phase + lag + if (shadow) 3.1f else 0f)
            // The root sits 0.020 above the belly line so the body covers it.
            val baseY = floorYAt(x) - 0.020f
            val kneeX = x - 0.040f + sway
            val kneeY = 0.035f + baseY
            val tipX = kneeX - 0.055f + sway
            val tipY = kneeY + 0.008f
            val ridge = Path().apply {
                moveTo(x * em, baseY * em)
                lineTo(kneeX * em, kneeY * em)
                lineTo(tipX * em, tipY * em)
            }
            // Thick leg stroke, then three thin claws fanning out from the tip.
            paint.strokeWidth = em * 0.042f
            canvas.drawPath(ridge, paint)
            // One paint serves both leg and claws, so its width is set before each.
            paint.strokeWidth = em * 0.011f
            // The claws fan out 0.011 apart vertically and point toward the tail.
            for (r in -1..1) {
                canvas.drawLine(
                    tipX * em, tipY * em,
                    (tipX - 0.026f) * em, (r * 0.011f + tipY) * em,
                    paint,
                )
            }
        }
    }
}
