/*
 * Paints one icon for each SlimeCharm entry into a single transparent ARGB strip bitmap.
 * renderSheet gives each charm its own iconSize cell, moves the origin to the cell's centre and
 * scales by half the cell, so every draw routine works in a space where ±1 reaches the cell edges
 * and y grows downward. It then picks the routine for that charm. The routines layer paths,
 * gradients and strokes in painter's order, and many finish with drawShine. Any routine that
 * rotates, translates or clips wraps that change in its own save/restore, so the cell transform
 * stays intact for the next charm.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the icon for every [SlimeCharm] into one horizontal-strip bitmap, one [iconSize]-pixel
 * cell per charm in entry order.
 */
object CharmIconRenderer {

    /**
     * Cell edge in pixels. It is the sheet height and the width of each cell, and shapes are
     * scaled by half of it, so 1 unit equals 128 px.
     */
    const val iconSize = 256

    private fun solidPaint(color: Int): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    /**
     * Widths are in the scaled unit space, so 0.035 comes to about 4.5 px when iconSize is 256.
     */
    private fun strokePaint(color: Int, width: Float): Paint =
        solidPaint(color).apply {
            style = Paint.Style.STROKE
            strokeWidth = width
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

    /**
     * CLAMP keeps the outer colour beyond radius r, so the rest of a shape outside the gradient
     * circle is filled solid.
     */
    private fun radialPaint(cx: Float, cy: Float, r: Float, inner: Int, outer: Int): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(cx, cy, r, inner, outer, Shader.TileMode.CLAMP)
        }

    /** A specular highlight — what makes a fill read as glossy candy. */
    private fun drawShine(c: Canvas, cx: Float, cy: Float, size: Float) {
        // The white starts at 0xB0 alpha and fades to fully transparent at half of size. The
        // gradient is centred up and to the left of (cx, cy), inside the oval below, so the gloss
        // sits on the upper-left of the shape.
        val shine = radialPaint(
            cx - 0.35f * size, cy - 0.45f * size, 0.5f * size,
            0xB0FFFFFF.toInt(), 0x00FFFFFF
        )
        c.drawOval(
            RectF(
                cx - 0.75f * size, cy - 0.85f * size,
                cx + 0.05f * size, cy - 0.1f * size
            ),
            shine
        )
    }

    /** 5-point star with its gradient centred toward the upper-left. */
    private fun drawStar(c: Canvas) {
        val outer = 0.88f
        val inner = 0.42f
        val path = Path()
        // Ten vertices alternate between the outer and inner radius, 36° apart, starting at -90°,
        // which points straight up because y is flipped. For example, i = 1 is at -54° with radius
        // 0.42.
        repeat(10) { i ->
            val rr = if (i % 2 == 0) outer else inner
            val ang = -PI.toFloat() / 2f + i * PI.toFloat() / 5f
            val x = cos(ang) * rr
            val y = sin(ang) * rr
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        // Pale core + warmer glow.
        c.drawPath(path, radialPaint(-0.2f, -0.25f, 1.0f, 0xFFFFF3A0.toInt(), 0xFFFFB21E.toInt()))
        // The stroke is 0.04 units, about 5 px, and uses the default butt caps rather than the
        // round ones from strokePaint.
        c.drawPath(path, solidPaint(0x66B36B00).apply {
            style = Paint.Style.STROKE
            strokeWidth = 0.04f
        })
        drawShine(c, 0f, 0f, 0.7f)
    }

    private fun drawHeart(c: Canvas) {
        val path = Path().apply {
            moveTo(0f, 0.82f)
            // The two mirrored cubics meet at the notch (0, -0.38) and the tip (0, 0.82).
            cubicTo(-1.05f, 0.10f, -0.78f, -0.85f, 0f, -0.38f)
            cubicTo(0.78f, -0.85f, 1.05f, 0.10f, 0f, 0.82f)
            close()
        }
        c.drawPath(path, radialPaint(-0.25f, -0.30f, 1.1f, 0xFFFF8AB3.toInt(), 0xFFE0185A.toInt()))
        c.drawPath(path, strokePaint(0x55900030, 0.035f))
        drawShine(c, -0.2f, -0.05f, 0.7f)
    }

    private fun drawBubble(c: Canvas) {
        // Hollow body: clear inside, a soft rim, and an iridescent shell.
        c.drawCircle(
            0f, 0f, 0.82f,
            radialPaint(0f, 0f, 0.82f, 0x10FFFFFF, 0x55E8F4FF)
        )
        // Both ends of the sweep use the same colour, so there is no seam where the sweep wraps at
        // 0°. The shader replaces the paint's white as the stroke colour.
        c.drawCircle(
            0f, 0f, 0.79f,
            strokePaint(0xFFFFFFFF.toInt(), 0.07f).apply {
                shader = SweepGradient(
                    0f, 0f,
                    intArrayOf(
                        0xA0FF8AD8.toInt(), 0xA08AD8FF.toInt(), 0xA0B8FF8A.toInt(),
                        0xA0FFE08A.toInt(), 0xA0FF8AD8.toInt()
                    ), null
                )
            }
        )
        // Big crescent highlight + tiny pin-sparkle, the classic bubble tells.
        c.drawOval(
            RectF(-0.55f, -0.60f, -0.15f, -0.32f),
            solidPaint(0xC8FFFFFF.toInt())
        )
        c.drawCircle(0.42f, 0.45f, 0.08f, solidPaint(0x90FFFFFF.toInt()))
    }

    private fun drawCandy(c: Canvas) {
        // Wrapped sweet: two twisted wrapper ends around a striped oval.
        val wrapper = solidPaint(0xFFFFC94D.toInt())
        // The wrapper ends are drawn before the body. The body reaches x = ±0.48 and covers their
        // inner points at ±0.38.
        val left = Path().apply {
            moveTo(-0.38f, 0f)
            lineTo(-0.92f, -0.36f)
            lineTo(-0.82f, 0f)
            lineTo(-0.92f, 0.36f)
            close()
        }
        c.drawPath(left, wrapper)
        val right = Path().apply {
            moveTo(0.38f, 0f)
            lineTo(0.92f, -0.36f)
            lineTo(0.82f, 0f)
            lineTo(0.92f, 0.36f)
            close()
        }
        c.drawPath(right, wrapper)
        val body = RectF(-0.48f, -0.34f, 0.48f, 0.34f)
        c.drawOval(body, radialPaint(-0.15f, -0.15f, 0.7f, 0xFFFFB25C.toInt(), 0xFFF2731D.toInt()))
        // Diagonal stripes, clipped to the oval.
        c.save()
        // The clip stops the stripes from spilling past the oval. The save/restore around it
        // removes the clip before the outline is drawn.
        c.clipPath(Path().apply { addOval(body, Path.Direction.CW) })
        // This paint keeps FILL style, but drawLine still uses strokeWidth. Each line runs from y
        // = 0.45 to y = -0.45, past the body's ±0.34, so every stripe crosses the whole oval.
        // Their x centres run from -0.8 to 0.8.
        val stripe = solidPaint(0xCCFFF3D6.toInt()).apply { strokeWidth = 0.09f }
        for (i in -4..4) {
            val x = i * 0.2f
            c.drawLine(x - 0.3f, 0.45f, x + 0.3f, -0.45f, stripe)
        }
        c.restore()
        c.drawOval(body, strokePaint(0x55A04000, 0.03f))
        drawShine(c, 0f, 0f, 0.5f)
    }

    private fun drawGrape(c: Canvas) {
        // Bunch as a little triangle of like shades, topped with two leaves.
        val stalk = solidPaint(0xFF3E9B3A.toInt())
        c.save()
        // The rotation is about the cell centre, not the leaf, so this swings the leaf sideways
        // along a circle. restore undoes it before the second leaf.
        c.rotate(-25f)
        c.drawOval(RectF(-0.05f, -0.95f, 0.55f, -0.55f), stalk)
        c.restore()
        c.save()
        c.rotate(20f)
        c.drawOval(RectF(-0.55f, -0.95f, 0.05f, -0.60f), stalk)
        c.restore()
        // 4-4-3-2-1 rows.
        val rows = intArrayOf(4, 4, 3, 2, 1)
        val r = 0.19f
        // The rows hold 14 grapes in all, 0.30 apart from y = -0.52 down to 0.68. In a 4-grape row
        // the x centres are ±0.195 and ±0.584. Horizontal spacing is 2.05r = 0.39, just over one
        // diameter, so side neighbours don't touch. Rows overlap vertically, and later rows are
        // drawn on top.
        rows.forEachIndexed { row, n ->
            val y = -0.52f + row * 0.30f
            for (i in 0 until n) {
                val x = (i - (n - 1) / 2f) * r * 2.05f
                // A new gradient is made for each grape because its centre follows the grape.
                c.drawCircle(x, y, r, radialPaint(x - r * 0.35f, y - r * 0.35f, r * 1.4f, 0xFFE3A6FF.toInt(), 0xFF7A2EB8.toInt()))
                // tiny sparkle per grape
                c.drawCircle(x - r * 0.35f, y - r * 0.40f, r * 0.22f, solidPaint(0xA0FFFFFF.toInt()))
            }
        }
    }

    private fun drawStrawberry(c: Canvas) {
        // Body: a heart-ish berry with the point down.
        val body = Path().apply {
            moveTo(0f, 0.90f)
            cubicTo(-0.55f, 0.55f, -0.85f, 0.0f, -0.7f, -0.38f)
            cubicTo(-0.55f, -0.70f, 0.55f, -0.70f, 0.7f, -0.38f)
            cubicTo(0.85f, 0.0f, 0.55f, 0.55f, 0f, 0.90f)
            close()
        }
        c.drawPath(body, radialPaint(-0.15f, -0.20f, 1.0f, 0xFFFF5A5F.toInt(), 0xFFB3122A.toInt()))

        // Seeds scattered over the surface.
        val seed = solidPaint(0xFFFFE07A.toInt())
        for (row in 0 until 5) {
            for (col in -3..3) {
                // Odd rows shift by half a column (0.10) to stagger the seeds.
                val x = col * 0.20f + (row % 2) * 0.10f
                val y = -0.30f + row * 0.24f
                // clip to the body's rough silhouette
                if (x * x * 1.3f + (y - 0.05f) * (y - 0.05f) * 0.60f > 0.36f - row * 0.03f) continue
                c.drawOval(RectF(x - 0.025f, y - 0.045f, x + 0.025f, y + 0.045f), seed)
            }
        }

        // Leafy cap: five little leaves.
        val leaf = solidPaint(0xFF3E9B3A.toInt())
        for (i in 0 until 5) {
            c.save()
            // Translating before rotating makes each leaf pivot about (0, -0.55) and fan from -70°
            // to +70° in 35° steps.
            c.translate(0f, -0.55f)
            c.rotate(-70f + i * 35f)
            c.drawOval(RectF(-0.10f, -0.42f, 0.10f, 0.02f), leaf)
            c.restore()
        }
        drawShine(c, -0.1f, 0f, 0.75f)
    }

    private fun drawLollipop(c: Canvas) {
        // Stick
        c.drawRoundRect(RectF(-0.05f, 0.10f, 0.05f, 0.95f), 0.05f, 0.05f, solidPaint(0xFFF4EFE6.toInt()))
        // Candy disc
        val cy = -0.25f
        c.drawCircle(0f, cy, 0.62f, radialPaint(-0.20f, cy - 0.20f, 0.80f, 0xFFFFA3CF.toInt(), 0xFFE83E8C.toInt()))
        // Spiral swirl
        val swirl = Path()
        val maxA = 6f * PI.toFloat()
        var a = 0f
        swirl.moveTo(0.03f, cy)
        // The radius grows linearly from 0.03 to about 0.58 over three turns (6π), in steps of
        // 0.08 rad, so the path has about 236 segments. The moveTo point matches the curve at a =
        // 0.
        while (a < maxA) {
            a += 0.08f
            val rr = 0.03f + 0.55f * (a / maxA)
            swirl.lineTo(cos(a) * rr, cy + sin(a) * rr)
        }
        c.drawPath(swirl, strokePaint(0xEEFFFFFF.toInt(), 0.075f))
        c.drawCircle(0f, cy, 0.62f, strokePaint(0x55A0145A, 0.03f))
        drawShine(c, 0f, cy, 0.62f)
    }

    private fun drawDonut(c: Canvas) {
        // Dough: a filled annulus, EVEN_ODD cutting the hole.
        val dough = Path().apply {
            // Both circles are wound the same way, and EVEN_ODD leaves points inside both
            // unfilled, which cuts the hole.
            addCircle(0f, 0f, 0.86f, Path.Direction.CW)
            addCircle(0f, 0f, 0.27f, Path.Direction.CW)
            fillType = Path.FillType.EVEN_ODD
        }
        c.drawPath(dough, radialPaint(-0.20f, -0.25f, 1.1f, 0xFFF0C48A.toInt(), 0xFFC07A3A.toInt()))

        // Frosting: wavy outer edge, hole through the centre.
        val frosting = Path().apply {
            val segs = 72
            val wobble = 0.05f
            // The loop runs segs + 1 times, so i = 72 lands back on a = 2π and ends the edge where
            // it began. The radius is 0.72, varied by up to ±0.08 through seven fast lobes and
            // three slow ones. The 0.34 hole is larger than the dough's 0.27 hole, so a ring of
            // dough shows inside it.
            repeat(segs + 1) { i ->
                val a = 2f * PI.toFloat() * i / segs
                val r = 0.72f + wobble * sin(a * 7f) + 0.03f * sin(a * 3f + 1f)
                val x = cos(a) * r
                val y = sin(a) * r
                if (i == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
            addCircle(0f, 0f, 0.34f, Path.Direction.CW)
            fillType = Path.FillType.EVEN_ODD
        }
        c.drawPath(frosting, radialPaint(-0.20f, -0.25f, 1.0f, 0xFFFFB5D5.toInt(), 0xFFF0609E.toInt()))

        // Sprinkles.
        val sprinkleColors = intArrayOf(
            0xFFFFFFFF.toInt(), 0xFF7FD3FF.toInt(), 0xFFFFE14D.toInt(),
            0xFF8CE07A.toInt(), 0xFFB98CFF.toInt()
        )
        repeat(18) { i ->
            val ang = i * 2.399f // golden-ish spread, no clumps
            // (i * 37 % 10) cycles 0, 7, 4, 1, 8, 5, 2, 9, 6, 3, so radii range from 0.45 to 0.63,
            // inside the frosting band. For example, i = 1 gives 0.59.
            val rad = 0.45f + 0.20f * ((i * 37 % 10) / 10f)
            val cx = cos(ang) * rad
            val cy = sin(ang) * rad
            val paint = solidPaint(sprinkleColors[i % sprinkleColors.size]).apply {
                strokeWidth = 0.05f
                strokeCap = Paint.Cap.ROUND
            }
            // Scaling the angle by 1.7 tilts each 0.10-long sprinkle independently of where it
            // sits on the ring.
            val dir = ang * 1.7f
            c.drawLine(
                cx - cos(dir) * 0.05f, cy - sin(dir) * 0.05f,
                cx + cos(dir) * 0.05f, cy + sin(dir) * 0.05f, paint
            )
        }
        drawShine(c, 0f, 0f, 0.8f)
    }

    private fun drawKiwi(c: Canvas) {
        // Kiwi slice: brown skin, green flesh, pale core and a ring of seeds.
        c.drawCircle(0f, 0f, 0.86f, solidPaint(0xFF7A5230.toInt()))
        c.drawCircle(0f, 0f, 0.78f, radialPaint(0f, 0f, 0.78f, 0xFFD8EE7A.toInt(), 0xFF6FA82A.toInt()))
        // Radiating hairs around the core.
        val hair = solidPaint(0x33FFFFFF).apply { strokeWidth = 0.02f }
        repeat(24) { i ->
            val a = 2f * PI.toFloat() * i / 24
            c.drawLine(
                cos(a) * 0.22f, sin(a) * 0.22f,
                cos(a) * 0.70f, sin(a) * 0.70f, hair
            )
        }
        c.drawCircle(0f, 0f, 0.20f, solidPaint(0xFFF4F7D8.toInt()))
        // Ring of dark seeds.
        val seed = solidPaint(0xFF1E1A14.toInt())
        repeat(16) { i ->
            val a = 2f * PI.toFloat() * i / 16
            c.save()
            // Translating to radius 0.33 and then rotating by the same angle points each seed's
            // long axis outward.
            c.translate(cos(a) * 0.33f, sin(a) * 0.33f)
            c.rotate(Math.toDegrees(a.toDouble()).toFloat())
            c.drawOval(RectF(-0.06f, -0.025f, 0.06f, 0.025f), seed)
            c.restore()
        }
        drawShine(c, 0f, 0f, 0.8f)
    }

    private fun drawLemon(c: Canvas) {
        // Lemon slice: rind, pith, nine segments around a pale centre.
        c.drawCircle(0f, 0f, 0.86f, solidPaint(0xFFF2C420.toInt()))
        c.drawCircle(0f, 0f, 0.76f, solidPaint(0xFFFFF4C8.toInt()))
        val segment = radialPaint(0f, 0f, 0.7f, 0xFFFFF59A.toInt(), 0xFFFFD84A.toInt())
        // Nine pie wedges, each 34° wide and spaced 40° apart with a 3° offset, leave 6° gaps
        // where the pith shows as membranes. useCenter = true makes them wedges, and the small
        // circle drawn next covers their meeting tips.
        repeat(9) { i ->
            c.drawArc(
                RectF(-0.68f, -0.68f, 0.68f, 0.68f),
                i * 40f + 3f,
                34f, true, segment
            )
        }
        c.drawCircle(0f, 0f, 0.08f, solidPaint(0xFFFFF4C8.toInt()))
        drawShine(c, 0f, 0f, 0.8f)
    }

    private fun drawUnicorn(c: Canvas) {
        // Pastel mane puffs behind the head.
        val puffs = listOf(
            Triple(-0.42f, -0.42f, 0.24f), Triple(-0.58f, -0.12f, 0.24f),
            Triple(-0.62f, 0.20f, 0.22f), Triple(-0.52f, 0.50f, 0.20f),
            Triple(-0.22f, -0.60f, 0.20f)
        )
        val colors = intArrayOf(0xFFFFA6D1.toInt(), 0xFFC6A8FF.toInt(), 0xFF9FE3F5.toInt(), 0xFFFFE08A.toInt())
        puffs.forEachIndexed { i, (x, y, r) ->
            c.drawCircle(x, y, r, solidPaint(colors[i % colors.size]))
        }
        // Head and muzzle: outline first, white fill on top.
        val skin = radialPaint(-0.10f, -0.20f, 1.1f, 0xFFFFFFFF.toInt(), 0xFFE6DDF5.toInt())
        val outline = strokePaint(0x40705A9E, 0.03f)
        // The outline is stroked before the fills. The fills cover its inner half, leaving a
        // single outer edge around the merged head and muzzle and no line where they overlap.
        c.drawCircle(-0.12f, 0.02f, 0.50f, outline)
        c.drawOval(RectF(0.05f, -0.05f, 0.85f, 0.55f), outline)
        c.drawCircle(-0.12f, 0.02f, 0.50f, skin)
        c.drawOval(RectF(0.05f, -0.05f, 0.85f, 0.55f), skin)
        // Ear with a pink inside
        val ear = Path().apply {
            moveTo(-0.38f, -0.32f); lineTo(-0.30f, -0.78f); lineTo(-0.08f, -0.42f); close()
        }
        // The ear is drawn after the head with the same skin paint, so it merges over the top of
        // the head.
        c.drawPath(ear, skin)
        val innerEar = Path().apply {
            moveTo(-0.31f, -0.38f); lineTo(-0.28f, -0.64f); lineTo(-0.16f, -0.43f); close()
        }
        c.drawPath(innerEar, solidPaint(0xFFFFB8D6.toInt()))
        // Horn with spiral
        val horn = Path().apply {
            moveTo(-0.08f, -0.42f); lineTo(0.30f, -0.96f); lineTo(0.12f, -0.34f); close()
        }
        c.drawPath(horn, radialPaint(0.05f, -0.60f, 0.6f, 0xFFFFF0A8.toInt(), 0xFFF2B53A.toInt()))
        val spiral = strokePaint(0x99C98A10.toInt(), 0.025f)
        // Lines sit at 1/4, 1/2 and 3/4 of the horn's length. Each starts on the left edge,
        // between (-0.08, -0.42) and the tip (0.30, -0.96), and ends near the right edge. For f =
        // 0.5 the line runs from (0.10, -0.69) to (0.21, -0.60).
        repeat(3) { i ->
            val f = (i + 1) / 4f
            c.drawLine(-0.08f + f * 0.36f, -0.42f - f * 0.54f, 0.12f + f * 0.18f, -0.29f - f * 0.62f, spiral)
        }
        // Closed smile-eye + rosy cheek + sparkle
        val eye = strokePaint(0xFF3A2B4F.toInt(), 0.045f)
        // With y pointing down, the 20° to 160° sweep traces the lower part of the oval, a
        // downward curve. The next two lines add short strokes hanging below it.
        c.drawArc(RectF(0.00f, -0.12f, 0.26f, 0.08f), 20f, 140f, false, eye)
        c.drawLine(0.03f, 0.00f, -0.03f, 0.07f, eye)
        c.drawLine(0.11f, 0.06f, 0.09f, 0.14f, eye)
        c.drawOval(RectF(0.20f, 0.12f, 0.42f, 0.26f), solidPaint(0x88FF8AB3.toInt()))
        c.drawCircle(0.70f, 0.28f, 0.035f, solidPaint(0xFFB49ACB.toInt()))
        drawShine(c, -0.1f, 0f, 0.6f)
    }

    private fun drawRainbow(c: Canvas) {
        // Six concentric arc strips, red outermost → violet innermost.
        val cy = 0.30f
        val colors = intArrayOf(
            0xFFFF6B6B.toInt(), 0xFFFFA94D.toInt(), 0xFFFFE066.toInt(),
            0xFF8CE99A.toInt(), 0xFF74C0FC.toInt(), 0xFFB197FC.toInt()
        )
        val wStroke = 0.11f
        // Radii run from 0.77 for red down to 0.27 for violet, 0.10 apart. The 0.11 stroke makes
        // neighbouring strips overlap slightly, leaving no gaps. BUTT caps end each strip flat at
        // y = cy, and 180° to 360° is the upper half.
        colors.forEachIndexed { i, color ->
            val r = 0.82f - i * 0.10f - 0.10f / 2
            val stroke = strokePaint(color, wStroke).apply { strokeCap = Paint.Cap.BUTT }
            c.drawArc(RectF(-r, cy - r, r, cy + r), 180f, 180f, false, stroke)
        }
        // Two fluffy ends.
        val puff = radialPaint(0f, 0.20f, 0.5f, 0xFFFFFFFF.toInt(), 0xFFE8EEF8.toInt())
        // Clouds sit at x = ±0.62, under the middle of the strips, which span radii 0.27 to 0.82.
        // Both share one shader centred on the cell, so their shading is set relative to the cell
        // rather than to each cloud.
        for (side in intArrayOf(-1, 1)) {
            val x = side * 0.62f
            c.drawCircle(x - 0.14f, cy + 0.06f, 0.16f, puff)
            c.drawCircle(x + 0.14f, cy + 0.06f, 0.16f, puff)
            c.drawCircle(x, cy - 0.04f, 0.20f, puff)
        }
    }

    /**
     * Full sheet: one drawable per charm, side by side. [iconSize]px each, ordinal-indexed
     * left to right.
     */
    fun renderSheet(): Bitmap {
        val charms = SlimeCharm.entries
        // A new bitmap starts fully transparent, so anything outside the drawn shapes stays
        // see-through. With 12 entries the sheet would be 3072×256.
        val bitmap = Bitmap.createBitmap(iconSize * charms.size, iconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        charms.forEachIndexed { i, charm ->
            canvas.save()
            // The translation happens before the scale, so it is in pixels. For i = 2 the origin
            // lands at (640, 128). Scaling by 128 then maps ±1 to the cell edges.
            canvas.translate(i * iconSize + iconSize / 2f, iconSize / 2f)
            canvas.scale(iconSize / 2f, iconSize / 2f)
            when (charm) {
                SlimeCharm.STAR -> drawStar(canvas)
                SlimeCharm.HEART -> drawHeart(canvas)
                SlimeCharm.BUBBLE -> drawBubble(canvas)
                SlimeCharm.GRAPE -> drawGrape(canvas)
                SlimeCharm.STRAWBERRY -> drawStrawberry(canvas)
                SlimeCharm.LOLLIPOP -> drawLollipop(canvas)
                SlimeCharm.CANDY -> drawCandy(canvas)
                SlimeCharm.DONUT -> drawDonut(canvas)
                SlimeCharm.KIWI -> drawKiwi(canvas)
                SlimeCharm.LEMON -> drawLemon(canvas)
                SlimeCharm.UNICORN -> drawUnicorn(canvas)
                SlimeCharm.RAINBOW -> drawRainbow(canvas)
            }
            // Restoring here resets the origin and scale before the next cell.
            canvas.restore()
        }
        return bitmap
    }
}
