/*
 * Paints underwater wallpaper backgrounds for each Backdrop, either into a new bitmap through
 * render or onto any canvas through draw. draw seeds one Random from the backdrop's ordinal, fills
 * the area with a three-stop vertical gradient, and then calls a fixed sequence of prop painters.
 * All of those painters share that one Random, and they take values from it in call order. Because
 * of this, adding, removing or reordering a call (or a nextFloat inside a helper) shifts the
 * layout of every prop drawn after it in that backdrop. The helpers keep no state between calls
 * and size everything as fractions of w and h.
 */
package com.lanbenix.fluidwallpaper.engine.creature

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Color.argb
import android.graphics.Color.rgb
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Deterministic [Bitmap] illustrator for [Backdrop]s.
 *
 * Each backdrop paints one calm environment: a vertical water gradient plus a
 * few seeded props (light rays, sand, rocks, plants, glow spots). The same
 * [Backdrop] always yields the same picture, because its `Random` is seeded
 * from the enum ordinal.
 */
object BackdropRenderer {

    /** Render [backdrop] at [width]×[height] px as an opaque bitmap. Deterministic. */
    fun render(backdrop: Backdrop, width: Int, height: Int): Bitmap {
        // Bitmap.createBitmap rejects zero or negative sizes, so both sides are clamped to at
        // least one pixel before allocation; draw then receives the clamped sizes.
        val outWidth = width.coerceAtLeast(1)
        val outHeight = height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap), backdrop, outWidth.toFloat(), outHeight.toFloat())
        return bitmap
    }

    /** Paint [backdrop] onto [canvas] over a [w]×[h] area. Deterministic. */
    fun draw(canvas: Canvas, backdrop: Backdrop, w: Float, h: Float) {
        // Example seeds: ordinal 0 gives 17, and ordinal 2 gives 2*7919+17 = 15855. This single
        // generator is passed to every prop below in turn, so each prop's positions depend on how
        // many values the earlier props consumed.
        val random = Random(seed = backdrop.ordinal * 7919 + 17)

        // Each branch calls drawSkyGradient first, because that call covers the whole w×h
        // rectangle with opaque colours and would hide any prop painted before it. draw never
        // translates the canvas, so the area always starts at the canvas origin.
        when (backdrop) {
            Backdrop.AQUARIUM -> {
                drawSkyGradient(canvas, w, h, rgb(170, 234, 244), rgb(70, 186, 214), rgb(20, 110, 150))
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 55)
                drawPebbles(canvas, w, h, random)
                drawSeaGrass(canvas, w, h, random, xFraction = 0.10f, count = 6, color = rgb(46, 150, 64))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.85f, count = 7, color = rgb(70, 170, 70))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.50f, count = 3, color = rgb(34, 120, 60))
                drawBubbleColumn(canvas, w, h, random, xFraction = 0.72f)
            }
            Backdrop.KOI_POND -> {
                drawSkyGradient(canvas, w, h, rgb(150, 214, 240), rgb(48, 140, 196), rgb(14, 70, 112))
                drawLightRays(canvas, w, h, random, rays = 7, alpha = 60)
                drawRocks(canvas, w, h, random, count = 9, color = rgb(70, 86, 92))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.06f, count = 5, color = rgb(40, 140, 70))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.92f, count = 5, color = rgb(56, 160, 84))
                drawGlowSpots(canvas, w, h, random, count = 30, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 80)
            }
            Backdrop.JELLY_DEEP -> {
                drawSkyGradient(canvas, w, h, rgb(52, 36, 124), rgb(26, 20, 84), rgb(6, 7, 30))
                drawLightRays(canvas, w, h, random, rays = 4, alpha = 26)
                drawGlowSpots(canvas, w, h, random, count = 40, color = rgb(180, 140, 255),
                    minRadius = 0.006f, maxRadius = 0.030f, alpha = 60)
                drawGlowSpots(canvas, w, h, random, count = 30, color = rgb(120, 200, 255),
                    minRadius = 0.004f, maxRadius = 0.020f, alpha = 70)
            }
            Backdrop.OPEN_OCEAN -> {
                drawSkyGradient(canvas, w, h, rgb(84, 190, 236), rgb(20, 104, 176), rgb(4, 30, 74))
                // Centred on the top edge with a radius of 0.8w, so only the lower half of the
                // glow disc is visible. Like drawLeaf and drawLog, drawGlow takes no values from
                // random.
                drawGlow(canvas, w * 0.5f, 0f, w * 0.8f, argb(120, 220, 250, 255))
                drawLightRays(canvas, w, h, random, rays = 10, alpha = 46)
                drawGlowSpots(canvas, w, h, random, count = 40, color = Color.WHITE,
                    minRadius = 0.003f, maxRadius = 0.012f, alpha = 60)
            }
            Backdrop.DEEP_ABYSS -> {
                drawSkyGradient(canvas, w, h, rgb(16, 32, 70), rgb(6, 12, 34), rgb(0, 2, 8))
                drawLightRays(canvas, w, h, random, rays = 3, alpha = 16)
                drawGlowSpots(canvas, w, h, random, count = 60, color = rgb(120, 220, 255),
                    minRadius = 0.002f, maxRadius = 0.008f, alpha = 90)
                drawGlowSpots(canvas, w, h, random, count = 20, color = rgb(190, 130, 255),
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 70)
            }
            Backdrop.SEABED -> {
                drawSkyGradient(canvas, w, h, rgb(120, 196, 240), rgb(40, 120, 200), rgb(12, 58, 120))
                drawLightRays(canvas, w, h, random, rays = 7, alpha = 60)
                drawSandFloor(canvas, w, h, random, floorFraction = 0.14f)
                drawKelp(canvas, w * 0.10f, h * 0.90f, h * 0.16f, random, rgb(255, 128, 90))
                drawKelp(canvas, w * 0.88f, h * 0.91f, h * 0.18f, random, rgb(240, 96, 160))
                drawLeaf(canvas, w * 0.75f, h * 0.90f, h * 0.15f, rgb(200, 90, 220))
                drawGlowSpots(canvas, w, h, random, count = 28, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 80)
            }
            Backdrop.CORAL_REEF -> {
                drawSkyGradient(canvas, w, h, rgb(90, 150, 230), rgb(46, 76, 180), rgb(22, 26, 96))
                drawLightRays(canvas, w, h, random, rays = 7, alpha = 55)
                drawSandFloor(canvas, w, h, random, floorFraction = 0.10f)
                val palette = intArrayOf(
                    rgb(255, 110, 170), rgb(170, 100, 255), rgb(255, 150, 80),
                    rgb(250, 90, 120), rgb(120, 200, 255),
                )
                // Nine props spaced 0.115w apart with up to 0.04w of jitter. For example, i = 8
                // lands between 0.96w and 1.0w. Two random values are taken per prop before the
                // kelp-or-leaf choice.
                for (i in 0 until 9) {
                    val x = w * (0.04f + i * 0.115f + random.nextFloat() * 0.04f)
                    val base = h * 0.94f
                    val size = h * (0.12f + random.nextFloat() * 0.10f)
                    // Colours cycle through the five palette entries, so i = 5 reuses the first
                    // colour.
                    val color = palette[i % palette.size]
                    // Indices 1, 4 and 7 become leaves. drawLeaf consumes no random values,
                    // whereas drawKelp consumes several, and this changes the jitter of the props
                    // that follow.
                    if (i % 3 == 1) drawLeaf(canvas, x, h * 0.93f, size, color)
                    else drawKelp(canvas, x, base, size, random, color)
                }
                drawGlowSpots(canvas, w, h, random, count = 30, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 70)
            }
            Backdrop.TIDE_POOL -> {
                drawSkyGradient(canvas, w, h, rgb(176, 232, 236), rgb(70, 178, 196), rgb(26, 104, 130))
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 50)
                drawSandFloor(canvas, w, h, random, floorFraction = 0.16f)
                drawRocks(canvas, w, h, random, count = 7, color = rgb(96, 104, 100))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.08f, count = 4, color = rgb(60, 150, 80))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.90f, count = 5, color = rgb(150, 120, 50))
                drawKelp(canvas, w * 0.7f, h * 0.92f, h * 0.10f, random, rgb(255, 140, 110))
                drawGlowSpots(canvas, w, h, random, count = 24, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 80)
            }
            Backdrop.LAGOON -> {
                drawSkyGradient(canvas, w, h, rgb(200, 250, 246), rgb(64, 206, 214), rgb(18, 128, 160))
                drawGlow(canvas, w * 0.2f, 0f, w * 0.7f, argb(140, 255, 255, 230))
                drawLightRays(canvas, w, h, random, rays = 9, alpha = 60)
                drawSandFloor(canvas, w, h, random, floorFraction = 0.15f)
                drawKelp(canvas, w * 0.12f, h * 0.93f, h * 0.12f, random, rgb(255, 150, 120))
                drawLeaf(canvas, w * 0.86f, h * 0.92f, h * 0.13f, rgb(250, 120, 190))
                drawGlowSpots(canvas, w, h, random, count = 30, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 80)
            }
            Backdrop.FLOODED_FOREST -> {
                drawSkyGradient(canvas, w, h, rgb(196, 206, 150), rgb(96, 112, 66), rgb(28, 34, 18))
                drawShadowBands(canvas, w, h, random, rgb(40, 32, 20))
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 40)
                drawWeeds(canvas, w, h, random, rgb(52, 38, 22))
                drawWeeds(canvas, w, h, random, rgb(70, 52, 30))
                drawLog(canvas, w * 0.05f, h * 0.97f, w * 0.50f, h * 0.035f, rgb(84, 60, 36))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.85f, count = 5, color = rgb(110, 130, 50))
                drawGlowSpots(canvas, w, h, random, count = 34, color = rgb(240, 230, 170),
                    minRadius = 0.004f, maxRadius = 0.014f, alpha = 60)
            }
            Backdrop.BLACKWATER -> {
                drawSkyGradient(canvas, w, h, rgb(150, 100, 52), rgb(70, 40, 18), rgb(16, 8, 4))
                drawShadowBands(canvas, w, h, random, rgb(24, 14, 6))
                drawLightRays(canvas, w, h, random, rays = 4, alpha = 28)
                drawWeeds(canvas, w, h, random, rgb(40, 24, 12))
                drawWeeds(canvas, w, h, random, rgb(56, 34, 16))
                drawLog(canvas, w * 0.50f, h * 0.975f, w * 0.45f, h * 0.04f, rgb(60, 40, 22))
                drawSandFloor(canvas, w, h, random, floorFraction = 0.06f)
                drawGlowSpots(canvas, w, h, random, count = 40, color = rgb(255, 200, 120),
                    minRadius = 0.003f, maxRadius = 0.012f, alpha = 55)
            }
            Backdrop.ROCKY_LAKE -> {
                drawSkyGradient(canvas, w, h, rgb(140, 206, 240), rgb(40, 116, 176), rgb(14, 48, 90))
                drawLightRays(canvas, w, h, random, rays = 8, alpha = 55)
                drawSandFloor(canvas, w, h, random, floorFraction = 0.12f)
                drawRocks(canvas, w, h, random, count = 14, color = rgb(110, 104, 96))
                drawRocks(canvas, w, h, random, count = 8, color = rgb(140, 128, 110))
                drawGlowSpots(canvas, w, h, random, count = 26, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 70)
            }
            Backdrop.LAKE -> {
                drawSkyGradient(canvas, w, h, rgb(170, 206, 160), rgb(70, 120, 80), rgb(20, 44, 28))
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 45)
                drawRocks(canvas, w, h, random, count = 8, color = rgb(84, 90, 70))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.08f, count = 7, color = rgb(150, 160, 70))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.90f, count = 7, color = rgb(120, 150, 60))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.55f, count = 3, color = rgb(90, 130, 50))
                drawGlowSpots(canvas, w, h, random, count = 30, color = rgb(230, 240, 200),
                    minRadius = 0.004f, maxRadius = 0.014f, alpha = 60)
            }
            Backdrop.SUNNY_POND -> {
                drawSkyGradient(canvas, w, h, rgb(196, 236, 255), rgb(120, 200, 245), rgb(40, 140, 214))
                // A warm glow near the upper-right corner, radius 0.5w, drawn before caustics and
                // rays so they blend over it.
                drawGlow(canvas, w * 0.82f, h * 0.08f, w * 0.5f, argb(200, 255, 250, 210))
                drawCaustics(canvas, w, h, random)
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 50)
                // With minY = 0.45, the spots fall only in the lower 55% of the height, below the
                // bright caustic band near the top.
                drawGlowSpots(canvas, w, h, random, count = 26, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.018f, alpha = 70, minY = 0.45f)
            }
            Backdrop.ARCTIC -> {
                drawSkyGradient(canvas, w, h, rgb(222, 242, 252), rgb(110, 170, 212), rgb(26, 64, 104))
                drawLightRays(canvas, w, h, random, rays = 7, alpha = 50)
                drawIceShards(canvas, w, h, random)
                drawRocks(canvas, w, h, random, count = 8, color = rgb(96, 110, 124))
                drawGlowSpots(canvas, w, h, random, count = 34, color = Color.WHITE,
                    minRadius = 0.003f, maxRadius = 0.012f, alpha = 90)
            }
            Backdrop.AMAZON_RIVER -> {
                drawSkyGradient(canvas, w, h, rgb(196, 176, 112), rgb(104, 92, 46), rgb(34, 30, 14))
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 40)
                drawWeeds(canvas, w, h, random, rgb(58, 40, 24))
                drawSandFloor(canvas, w, h, random, floorFraction = 0.10f)
                drawSeaGrass(canvas, w, h, random, xFraction = 0.12f, count = 5, color = rgb(80, 120, 40))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.82f, count = 4, color = rgb(100, 130, 50))
                drawGlowSpots(canvas, w, h, random, count = 30, color = rgb(255, 230, 170),
                    minRadius = 0.004f, maxRadius = 0.014f, alpha = 60)
            }
            Backdrop.SWAMP -> {
                drawSkyGradient(canvas, w, h, rgb(160, 176, 110), rgb(74, 92, 50), rgb(22, 30, 14))
                drawLightRays(canvas, w, h, random, rays = 5, alpha = 36)
                drawSandFloor(canvas, w, h, random, floorFraction = 0.08f)
                drawLog(canvas, w * 0.45f, h * 0.975f, w * 0.48f, h * 0.040f, rgb(70, 52, 32))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.06f, count = 8, color = rgb(150, 150, 60))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.30f, count = 4, color = rgb(110, 130, 50))
                drawSeaGrass(canvas, w, h, random, xFraction = 0.92f, count = 8, color = rgb(140, 150, 60))
                drawGlowSpots(canvas, w, h, random, count = 30, color = rgb(220, 230, 170),
                    minRadius = 0.004f, maxRadius = 0.016f, alpha = 55)
            }
            Backdrop.PLANTED_TANK -> {
                drawSkyGradient(canvas, w, h, rgb(196, 240, 214), rgb(84, 180, 150), rgb(20, 90, 70))
                drawLightRays(canvas, w, h, random, rays = 6, alpha = 55)
                drawPebbles(canvas, w, h, random)
                // Seven clumps at xFraction 0.06, 0.21, … 0.96. Blade counts cycle 4, 5, 6. Red
                // rises by 12 per clump and green cycles through 150, 170 and 190; for example, i
                // = 4 gives rgb(88, 170, 60).
                for (i in 0 until 7) {
                    drawSeaGrass(canvas, w, h, random, xFraction = 0.06f + i * 0.15f, count = 4 + (i % 3),
                        color = rgb(40 + i * 12, 150 + (i % 3) * 20, 60))
                }
                drawBubbleColumn(canvas, w, h, random, xFraction = 0.30f)
                drawGlowSpots(canvas, w, h, random, count = 20, color = Color.WHITE,
                    minRadius = 0.004f, maxRadius = 0.014f, alpha = 70)
            }
        }
    }

    // ── Props ────────────────────────────────────────────────────────────

    /** Tapered blades/leaves rooted at the bottom, swaying via a fixed phase. */
    private fun drawSeaGrass(
        canvas: Canvas,
        w: Float,
        h: Float,
        random: Random,
        xFraction: Float,
        count: Int,
        color: Int,
    ) {
        // A single Paint is reused for all blades, and its colour and width are reassigned before
        // each line is drawn.
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        val segments = 14
        for (blade in 0 until count) {
            // Each blade takes exactly four random values in this order: root offset within ±0.04w
            // of the anchor, height between 0.22h and 0.47h, phase, and shade.
            val rootX = w * xFraction + (random.nextFloat() - 0.5f) * w * 0.08f
            val bladeHeight = h * (0.22f + random.nextFloat() * 0.25f)
            val phase = random.nextFloat() * 6f
            // The shade factor lies between 0.75 and 1.15. Above 1 a channel could exceed 255, so
            // each channel is capped. For example, 240 × 1.1 = 264 is capped to 255.
            val shade = 0.75f + random.nextFloat() * 0.4f
            stroke.color = rgb(
                (Color.red(color) * shade).toInt().coerceAtMost(255),
                (Color.green(color) * shade).toInt().coerceAtMost(255),
                (Color.blue(color) * shade).toInt().coerceAtMost(255),
            )
            // The blade starts exactly at the root on the bottom edge. Segment i = 0 is skipped,
            // so the first line runs from here to t = 1/14.
            var prevX = rootX
            var prevY = h
            for (i in 1..segments) {
                val t = i.toFloat() / segments
                // The sideways sway is scaled by t. The root stays put, and the tip can bend up to
                // 0.03w to either side.
                val x = rootX + sin(t * 4f + phase) * w * 0.03f * t
                val y = h - bladeHeight * t
                // The stroke tapers linearly to 25% at the tip. For w = 1080, it runs from 17.28
                // px near the root down to 4.32 px for the last segment.
                stroke.strokeWidth = (w * 0.016f) * (1f - t * 0.75f)
                canvas.drawLine(prevX, prevY, x, y, stroke)
                prevX = x
                prevY = y
            }
        }
    }

    /** Gravel bed: a sand band along the bottom scattered with colored pebbles. */
    private fun drawPebbles(canvas: Canvas, w: Float, h: Float, random: Random) {
        // A fixed band covering the bottom 10% of the height, shaded from a lighter grey-brown at
        // its top to a darker one at the bottom.
        val sandline = h * 0.90f
        val sand = Paint().apply {
            shader = LinearGradient(
                0f, sandline, 0f, h, rgb(120, 110, 100), rgb(70, 64, 58), Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRect(0f, sandline, w, h, sand)

        val palette = intArrayOf(
            rgb(250, 240, 230), rgb(220, 120, 110), rgb(120, 170, 220),
            rgb(240, 200, 120), rgb(170, 210, 160),
        )
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        val count = 90
        // Each of the 90 pebbles takes four random values: x, y within the sand band, radius, and
        // palette index. For w = 1080 the radius ranges from 8.64 to 21.6 px.
        for (i in 0 until count) {
            val x = random.nextFloat() * w
            val y = h * (0.90f + random.nextFloat() * 0.10f)
            val r = w * (0.008f + random.nextFloat() * 0.012f)
            val color = palette[random.nextInt(palette.size)]
            // Offsetting the gradient centre up and to the left, with a radius of 1.2r, puts a
            // white highlight on the upper-left of each pebble that fades to its colour.
            fill.shader = RadialGradient(
                x - r * 0.3f, y - r * 0.3f, r * 1.2f,
                Color.WHITE, color, Shader.TileMode.CLAMP,
            )
            // The oval is squashed to 0.7 of its width vertically, and pebbles near the bottom can
            // extend past the canvas edge.
            canvas.drawOval(RectF(x - r, y - r * 0.7f, x + r, y + r * 0.7f), fill)
        }
    }

    /** Soft radial highlights blended over the water. */
    private fun drawCaustics(canvas: Canvas, w: Float, h: Float, random: Random) {
        val clusters = 4
        for (c in 0 until clusters) {
            val cx = w * random.nextFloat()
            val cy = h * (0.06f + random.nextFloat() * 0.22f)
            val motes = 5
            for (i in 0 until motes) {
                // motes / 2 is integer division (2), so the five motes sit at offsets of −0.14w,
                // −0.07w, 0, +0.07w and +0.14w from the cluster centre.
                val x = cx + (i - motes / 2) * w * 0.07f
                val y = cy + random.nextFloat() * h * 0.015f
                // Each mote's radius is 0.08w to 0.14w, wider than the 0.07w spacing, so
                // neighbouring glows overlap into one band.
                val radius = w * (0.08f + random.nextFloat() * 0.06f)
                drawGlow(canvas, x, y, radius, argb(150, 255, 255, 255))
            }
        }
    }

    /** Soft blobs for mist / distant particulates / fireflies. */
    private fun drawGlowSpots(
        canvas: Canvas,
        w: Float,
        h: Float,
        random: Random,
        count: Int,
        color: Int,
        minRadius: Float,
        maxRadius: Float,
        alpha: Int,
        minY: Float = 0f,
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for (i in 0 until count) {
            // Radii are fractions of the width even for vertical placement, so spots keep their
            // size relative to w whatever the aspect ratio.
            val radius = w * (minRadius + random.nextFloat() * (maxRadius - minRadius))
            val cx = w * random.nextFloat()
            // cy is spread evenly over minY·h to h, which covers the full height when minY keeps
            // its default of 0.
            val cy = h * (minY + random.nextFloat() * (1f - minY))
            // Each spot's peak alpha is 40% to 100% of the requested alpha. For example, alpha =
            // 80 gives values from 32 to 80.
            val a = (alpha * (0.4f + random.nextFloat() * 0.6f)).toInt()
            // The gradient runs from the spot's alpha to zero alpha in the same RGB, so edges fade
            // out without darkening.
            paint.shader = RadialGradient(
                cx, cy, radius,
                argb(a, Color.red(color), Color.green(color), Color.blue(color)),
                argb(0, Color.red(color), Color.green(color), Color.blue(color)),
                Shader.TileMode.CLAMP,
            )
            canvas.drawCircle(cx, cy, radius, paint)
        }
    }

    /** Jagged icy silhouette hanging from the top edge. */
    private fun drawIceShards(canvas: Canvas, w: Float, h: Float, random: Random) {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        // Starting at −0.05w makes the first shard overlap the left edge. The loop stops once x
        // reaches w, and the last shard may run past the right edge.
        var x = -w * 0.05f
        while (x < w) {
            val shardWidth = w * (0.15f + random.nextFloat() * 0.20f)
            val shardLength = h * (0.03f + random.nextFloat() * 0.05f)
            // A five-point outline: a flat top on y = 0, then down to an off-centre point at 0.55
            // of the width, which is the lowest point at shardLength.
            val path = Path().apply {
                moveTo(x, 0f)
                lineTo(x + shardWidth, 0f)
                lineTo(x + shardWidth * 0.90f, shardLength * 0.70f)
                lineTo(x + shardWidth * 0.55f, shardLength)
                lineTo(x + shardWidth * 0.15f, shardLength * 0.80f)
                close()
            }
            fill.shader = LinearGradient(
                0f, 0f, 0f, shardLength,
                argb(230, 250, 254, 255), argb(170, 190, 226, 246), Shader.TileMode.CLAMP,
            )
            canvas.drawPath(path, fill)
            // The step is 1.0 to 1.3 times the shard's width, so shards either touch or leave a
            // gap of up to 30% of their width.
            x += shardWidth * (1f + random.nextFloat() * 0.3f)
        }
    }

    /**
     * Submerged fallen-tree log: a rounded bar shaded from a lighter top to
     * [color] at the bottom, with a lighter round end on the right.
     */
    private fun drawLog(canvas: Canvas, x: Float, y: Float, length: Float, thickness: Float, color: Int) {
        // (x, y) is the bottom-left corner: the bar spans x to x + length horizontally and y −
        // thickness to y vertically.
        val top = y - thickness
        val right = x + length
        val outline = RectF(x, top, right, y)
        val radius = thickness / 2f
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The top edge is lifted by +40/+30/+20 per channel and capped at 255. For example,
            // rgb(84, 60, 36) shades from rgb(124, 90, 56) down to the base colour.
            shader = LinearGradient(
                0f, top, 0f, y,
                rgb((Color.red(color) + 40).coerceAtMost(255), (Color.green(color) + 30).coerceAtMost(255),
                    (Color.blue(color) + 20).coerceAtMost(255)),
                color, Shader.TileMode.CLAMP,
            )
        }
        // A corner radius of half the thickness rounds both ends into a pill shape.
        canvas.drawRoundRect(outline, radius, radius, fill)
        // The lighter cut end on the right.
        val stub = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = rgb((Color.red(color) + 70).coerceAtMost(255), (Color.green(color) + 55).coerceAtMost(255),
                (Color.blue(color) + 30).coerceAtMost(255))
        }
        // The stub circle has the same radius as the rounded end and is centred on the bar's right
        // end at mid-height, so it covers that end entirely.
        canvas.drawCircle(right, y - radius, radius, stub)
    }

    /** Column of bubble rings rising from near the bottom, wobbling sideways with [sin]. */
    private fun drawBubbleColumn(canvas: Canvas, w: Float, h: Float, random: Random, xFraction: Float) {
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = w * 0.003f
            color = argb(150, 255, 255, 255)
        }
        // Bubbles run from 0.92h up to 0.50h. Each step moves 0.02h to 0.05h, so a column holds
        // roughly 9 to 21 rings.
        var y = h * 0.92f
        val top = h * 0.50f
        while (y > top) {
            // The wobble uses the pixel value of y, not a fraction of h. One sideways cycle
            // therefore spans about 209 px (2π / 0.03) at any canvas height, with an amplitude of
            // ±0.015w.
            val x = w * xFraction + sin(y * 0.03f) * w * 0.015f
            val r = w * (0.006f + random.nextFloat() * 0.010f)
            canvas.drawCircle(x, y, r, stroke)
            y -= h * (0.02f + random.nextFloat() * 0.03f)
        }
    }

    /**
     * Sand bank covering the bottom [floorFraction] of the height, with a gently
     * waving top edge and small darker specks.
     */
    private fun drawSandFloor(canvas: Canvas, w: Float, h: Float, random: Random, floorFraction: Float) {
        // For example, with floorFraction = 0.14 and h = 2400, the sand starts at y = 2064.
        val top = h * (1f - floorFraction)
        val path = Path().apply {
            // The outline starts slightly below the wave line at x = 0, then walks right in w/24
            // steps before dropping to the bottom corners.
            moveTo(0f, top + h * 0.02f)
            var fx = 0f
            while (fx <= w) {
                // The phase advances 7 radians across the full width (just over one wave), and the
                // amplitude is ±0.012h.
                val ny = top + sin(fx / w * 7f) * h * 0.012f
                lineTo(fx, ny)
                fx += w / 24f
            }
            // The outline closes along the bottom edge so the whole band below the wave is filled.
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f, top, 0f, h, rgb(236, 214, 160), rgb(196, 160, 104), Shader.TileMode.CLAMP,
            )
        }
        canvas.drawPath(path, fill)
        val speck = Paint(Paint.ANTI_ALIAS_FLAG)
        // Sixty specks, each taking two random values, scattered anywhere between the sand's top
        // line and the bottom edge.
        repeat(60) {
            speck.color = argb(90, 150, 110, 60)
            canvas.drawCircle(
                w * random.nextFloat(),
                top + (h - top) * random.nextFloat(), w * 0.003f, speck,
            )
        }
    }

    /** [count] shaded oval rocks half-sunk into the bottom edge. */
    private fun drawRocks(canvas: Canvas, w: Float, h: Float, random: Random, count: Int, color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for (i in 0 until count) {
            val cx = w * random.nextFloat()
            val rw = w * (0.05f + random.nextFloat() * 0.07f)
            // Each rock is a half-width rw of 0.05w to 0.12w, with a height of 0.5 to 0.8 times
            // that.
            val rh = rw * (0.5f + random.nextFloat() * 0.3f)
            // The centre sits 0.6·rh above the bottom, so the lowest 0.4·rh of each oval (a fifth
            // of its height) falls below the canvas.
            val cy = h - rh * 0.6f
            // This highlight is offset up-left from the centre. Its colour adds 50 to each channel
            // of the rock colour.
            paint.shader = RadialGradient(
                cx - rw * 0.3f, cy - rh * 0.5f, rw * 1.3f,
                rgb(Color.red(color) + 50, Color.green(color) + 50, Color.blue(color) + 50),
                color, Shader.TileMode.CLAMP,
            )
            canvas.drawOval(RectF(cx - rw, cy - rh, cx + rw, cy + rh), paint)
        }
    }

    /**
     * Thick tangled roots hanging from the top edge, wandering downward and
     * thinning out, for the murky river and forest backdrops.
     */
    private fun drawWeeds(canvas: Canvas, w: Float, h: Float, random: Random, color: Int) {
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            this.color = color
        }
        val segments = 16
        repeat(9) {
            val rootX = w * random.nextFloat()
            // Screen y grows downward, so π/2 points straight down. Each root starts within ±0.4
            // rad of that.
            var angle = Math.PI.toFloat() / 2f + (random.nextFloat() - 0.5f) * 0.8f
            val bladeHeight = h * (0.25f + random.nextFloat() * 0.30f)
            var prevX = rootX
            var prevY = 0f
            // Each root takes three random values up front and then one per segment, so each call
            // consumes 9 × 19 = 171 values from random.
            for (i in 0 until segments) {
                val t = i.toFloat() / segments
                // A random walk of up to ±0.25 rad per segment makes each root wander as it
                // descends. Each segment is bladeHeight / 16 long.
                angle += (random.nextFloat() - 0.5f) * 0.5f
                val nx = prevX + kotlin.math.cos(angle) * bladeHeight / segments
                val ny = prevY + kotlin.math.sin(angle) * bladeHeight / segments
                // t reaches only 15/16, so the width narrows from 0.022w to 25% of that on the
                // last segment.
                stroke.strokeWidth = (w * 0.022f) * (1f - t * 0.8f)
                canvas.drawLine(prevX, prevY, nx, ny, stroke)
                prevX = nx
                prevY = ny
            }
        }
    }

    /**
     * Soft vertical dark bands suggesting tree shadow in flooded forest water.
     */
    private fun drawShadowBands(canvas: Canvas, w: Float, h: Float, random: Random, color: Int) {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        repeat(4) {
            // Bands are centred between 0.1w and 0.9w, with half-widths of 0.04w to 0.09w, and run
            // the full height.
            val cx = w * (0.1f + random.nextFloat() * 0.8f)
            val half = w * (0.04f + random.nextFloat() * 0.05f)
            // With null positions the three colours are spaced evenly, so each band is darkest
            // (alpha 120) at its centre and transparent at both sides.
            fill.shader = LinearGradient(
                cx - half, 0f, cx + half, 0f,
                intArrayOf(
                    argb(0, Color.red(color), Color.green(color), Color.blue(color)),
                    argb(120, Color.red(color), Color.green(color), Color.blue(color)),
                    argb(0, Color.red(color), Color.green(color), Color.blue(color)),
                ),
                null, Shader.TileMode.CLAMP,
            )
            canvas.drawRect(cx - half, 0f, cx + half, h, fill)
        }
    }

    /** Underwater crepuscular light rays: soft triangular wedges from the top. */
    private fun drawLightRays(
        canvas: Canvas, w: Float, h: Float, random: Random, rays: Int, alpha: Int,
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Rays end at 0.85h, where their gradient reaches zero alpha, so they fade out before the
        // floor props.
        val fadeBottom = h * 0.85f
        // One vertical shader serves every ray. The fade depends only on y, so each wedge dims at
        // the same rate from the top.
        paint.shader = LinearGradient(
            0f, 0f, 0f, fadeBottom,
            argb(alpha, 255, 255, 255), argb(0, 255, 255, 255), Shader.TileMode.CLAMP,
        )
        val path = Path()
        for (i in 0 until rays) {
            // Centres range from −0.1w to 1.1w, so some rays start partly or wholly off-screen and
            // show only their spread-out lower part.
            val cx = w * (-0.1f + random.nextFloat() * 1.2f)
            val topHalf = w * (0.03f + random.nextFloat() * 0.05f)
            // The bottom half-width is 3 to 6 times the top half-width, so each wedge widens as it
            // descends.
            val bottomHalf = topHalf * (3f + random.nextFloat() * 3f)
            // The drift ranges from −0.12w to +0.28w, which shifts the bottom of the wedge
            // sideways. With this range, more rays lean right than left.
            val drift = w * (random.nextFloat() - 0.3f) * 0.4f
            path.reset()
            path.moveTo(cx - topHalf, 0f)
            path.lineTo(cx + topHalf, 0f)
            path.lineTo(cx + drift + bottomHalf, fadeBottom)
            path.lineTo(cx + drift - bottomHalf, fadeBottom)
            path.close()
            canvas.drawPath(path, paint)
        }
    }

    // ── Low-level helpers ──

    /** Branching coral growing up from ([x], [groundY]), with lighter round tips. */
    private fun drawKelp(
        canvas: Canvas, x: Float, groundY: Float, size: Float,
        random: Random, color: Int,
    ) {
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            this.color = color
        }
        val tip = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = rgb(
                (Color.red(color) + 60).coerceAtMost(255), (Color.green(color) + 60).coerceAtMost(255),
                (Color.blue(color) + 60).coerceAtMost(255),
            )
        }
        // −π/2 points straight up on screen, and the trunk may tilt by up to ±0.15 rad.
        val base = -PI.toFloat() / 2f + (random.nextFloat() - 0.5f) * 0.3f
        // A depth of 3 yields 15 segments and 8 tip dots. For size = 200, the trunk is 76 px long
        // and 24 px thick, and the final twigs are about 28.4 px long and 9 px thick, with tip
        // dots of about 5.4 px radius.
        drawBranch(stroke, canvas, tip, random, x, groundY, base, size * 0.38f, size * 0.12f, 3)
    }

    /**
     * Recursively draws one segment from (x, y) along angle, then splits into two children that
     * are each 0.72 times as long and thick, until depth reaches 0, where a round tip is drawn
     * instead. Branches go depth-first, left before right. Each non-final call takes one random
     * value for its spread, so the order of calls fixes which random value each branch gets.
     */
    private fun drawBranch(
        stroke: Paint,
        canvas: Canvas,
        tip: Paint,
        random: Random,
        x: Float,
        y: Float,
        angle: Float,
        length: Float,
        thickness: Float,
        depth: Int,
    ) {
        val nx = x + length * cos(angle)
        val ny = y + length * sin(angle)
        stroke.strokeWidth = thickness
        canvas.drawLine(x, y, nx, ny, stroke)
        if (depth == 0) {
            canvas.drawCircle(nx, ny, thickness * 0.6f, tip)
            return
        }
        // Children fan out by 0.35 to 0.6 rad on each side of the parent's direction, sharing the
        // same spread value.
        val spread = 0.35f + random.nextFloat() * 0.25f
        drawBranch(stroke, canvas, tip, random, nx, ny, angle - spread, length * 0.72f, thickness * 0.72f, depth - 1)
        drawBranch(stroke, canvas, tip, random, nx, ny, angle + spread, length * 0.72f, thickness * 0.72f, depth - 1)
    }

    /** A curved-lanceolate leaf standing upright on [baseY], with veins. */
    private fun drawLeaf(canvas: Canvas, x: Float, baseY: Float, size: Float, color: Int) {
        val tipY = baseY - size
        val body = Path().apply {
            moveTo(x, baseY)
            // Two mirrored cubic Béziers run from the base out to about 0.7·size on each side and
            // meet at the tip, size above the base.
            cubicTo(x - size * 0.7f, baseY - size * 0.3f, x - size * 0.6f, tipY, x, tipY)
            cubicTo(x + size * 0.6f, tipY, x + size * 0.7f, baseY - size * 0.3f, x, baseY)
            close()
        }
        // The body is filled at alpha 150 so the backdrop shows through. The veins use the opaque
        // colour.
        val leaf = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = argb(150, Color.red(color), Color.green(color), Color.blue(color)) }
        canvas.drawPath(body, leaf)
        val vein = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = size * 0.015f
            this.color = color
        }
        // The clip keeps the veins inside the leaf outline. save/restore scopes that clip so props
        // drawn later are not clipped.
        canvas.save()
        canvas.clipPath(body)
        // Thirteen lines fan out from the base to points on the tip's row, from −0.72·size to
        // +0.72·size. Only the parts inside the body remain visible.
        for (i in -6..6) {
            canvas.drawLine(x, baseY, x + i * size * 0.12f, tipY, vein)
        }
        // Cross veins run every 0.12·size from 0.15·size above the base, giving eight lines before
        // the tip row.
        var vy = baseY - size * 0.15f
        while (vy > tipY) {
            canvas.drawLine(x - size, vy, x + size, vy, vein)
            vy -= size * 0.12f
        }
        canvas.restore()
    }

    /** Soft radial glow: [color] at the center fading to transparent. */
    private fun drawGlow(canvas: Canvas, cx: Float, cy: Float, radius: Float, color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Masking off the alpha byte keeps the RGB but makes the edge transparent. For example,
        // argb(120, 220, 250, 255) fades toward the same colour at zero alpha instead of
        // transparent black.
        paint.shader = RadialGradient(
            cx, cy, radius, color, color and 0x00FFFFFF, Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(cx, cy, radius, paint)
    }

    /**
     * Fills the whole w×h area with opaque colours, which is what makes render's bitmap opaque.
     * Each backdrop calls this first.
     */
    private fun drawSkyGradient(
        canvas: Canvas, w: Float, h: Float, top: Int, middle: Int, bottom: Int,
    ) {
        val paint = Paint().apply {
            // Stops at 0, 0.45 and 1 place the middle colour just above mid-height. For h = 2400,
            // that is at y = 1080.
            shader = LinearGradient(
                0f, 0f, 0f, h, intArrayOf(top, middle, bottom),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRect(0f, 0f, w, h, paint)
    }
}
