/*
 * Implements WallpaperTarget. Its setters store speed, size, corner radii, brightness, colours, a
 * texture, a background and the hole, U/V and notch measurements, and draw renders them each
 * frame. drawLight derives a rotation angle and an alpha from the time since construction and from
 * mode. It builds one paint, a sweep gradient or a solid colour, and strokes the edge path and the
 * optional hole ring with it, or stamps the texture along them. edgePath and holePath rebuild
 * their geometry from the fields on every call, so a setter's change shows in the next frame.
 * resize must set width and height before anything is drawn.
 */
package com.lanbenix.lededge.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.SweepGradient
import android.os.SystemClock
import com.lanbenix.lededge.models.HoleShape
import com.lanbenix.lededge.models.InfinityShape
import com.lanbenix.lededge.ultis.PrefUtils
import wallpaper.WallpaperTarget
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws the LED edge light on a canvas: a line (or a stamped shape) running round the screen edge,
 * its corners, and a notch, a U/V cut-out or a camera hole, coloured by the colour set, turning with
 * the speed. Sizes are in screen pixels of the surface given to resize.
 */
class CanvasRenderer(context: Context) : WallpaperTarget {
    /** 0/1 the colour set (1 blended, 0 in bands), 2-9 one solid colour; see PrefUtils.getGradient. */
    var gradient = PrefUtils.getGradient(context)
    /** 0 running, 1 breathing, 2 steady. */
    var mode = PrefUtils.getMode(context)

    /**
     * Zero until resize; drawLight draws nothing while either is zero.
     */
    var width = 0
        private set
    var height = 0
        private set
    private var background: Bitmap? = null
    private var texture: Bitmap? = null
    /**
     * Scales both the turning rate and the breathing rate in drawLight.
     */
    private var speed = 5
    /**
     * Stroke width in pixels; stamps are twice as wide, and zero or less draws no light.
     */
    private var size = 10
    private var cornerTop = 100
    private var cornerBottom = 100
    /**
     * Brightness in percent, clamped to 0-100 and scaled to an alpha of 0-255.
     */
    private var light = 100
    private var colors = intArrayOf(Color.RED, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.GREEN)
    private var holeShape = HoleShape.NO_SHAPE.value
    /**
     * x, y, radiusX, radiusY, corner: the order setHole copies in and holePath destructures.
     */
    private val hole = IntArray(5)
    private var infinityShape = InfinityShape.NO_INFINITY.value
    /**
     * width, height, radiusTop, radiusBottom, as setInfinity copies them and addInfinity reads
     * them.
     */
    private val infinity = IntArray(4)
    private var notchChecked = false
    /**
     * top, bottom, height, radiusTop, radiusBottom, as setNotch copies them and addNotch reads
     * them.
     */
    private val notch = IntArray(5)
    /**
     * Origin of the animation clock. uptimeMillis excludes deep sleep, so after sleep the angle
     * resumes where it stopped.
     */
    private val start = SystemClock.uptimeMillis()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Bitmap filtering smooths the texture when it is scaled to stamp size.
     */
    private val stampPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /** The background (or black), then the light. */
    fun draw(canvas: Canvas) {
        val bg = background
        if (bg != null) {
            // A null source rect stretches the whole bitmap to width by height, ignoring its
            // aspect ratio.
            canvas.drawBitmap(bg, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), null)
        } else {
            canvas.drawColor(Color.BLACK)
        }
        drawLight(canvas)
    }

    fun drawLight(canvas: Canvas) {
        if (width <= 0 || height <= 0 || size <= 0) return
        val seconds = (SystemClock.uptimeMillis() - start) / 1000f
        // Mode 0 turns 36 × speed degrees per second. At speed 5 that is 180° a second, a full
        // turn every 2 s. Other modes do not turn.
        val angle = if (mode == 0) (seconds * speed * 36f) % 360f else 0f
        // Integer maths: light 50 gives 50 × 255 / 100 = 127.
        var alpha = light.coerceIn(0, 100) * 255 / 100
        // Breathing scales alpha by a factor swinging from 0.1 to 1.0. At speed 5 the sine period
        // is 2π/3, about 2.1 s.
        if (mode == 1) alpha = (alpha * (0.55f + 0.45f * sin(seconds * speed * 0.6f))).toInt()

        val matrix = Matrix().apply { setRotate(angle, width / 2f, height / 2f) }
        // Codes 2-9 draw a flat colour. Any other code, out-of-range ones included, gets the sweep
        // gradient, and only code 0 gets stop positions.
        val shader = if (gradient in 2..9) null else SweepGradient(width / 2f, height / 2f, sweepColors(), sweepPositions())
        // The rotation is set on the shader, so the colours turn round the screen centre while the
        // path stays still.
        shader?.setLocalMatrix(matrix)
        paint.shader = shader
        // With a shader, the paint's colour counts only for its alpha, so it is white. A solid
        // code picks SOLID_COLORS[gradient - 2], so code 2 gives index 0.
        paint.color = if (shader == null) SOLID_COLORS[gradient - 2] else Color.WHITE
        paint.alpha = alpha
        paint.strokeWidth = size.toFloat()

        // holePath may return null, and listOfNotNull drops it.
        val paths = listOfNotNull(edgePath(), holePath())
        val stamp = texture
        if (stamp == null) {
            paths.forEach { canvas.drawPath(it, paint) }
        } else {
            // The texture replaces the stroke; stampAlong ignores the shader and tints each stamp
            // by its position.
            paths.forEach { stampAlong(canvas, it, stamp, angle, alpha) }
        }
    }

    /** The screen outline inset by half the line width, with the top notch or U/V cut-out. */
    fun edgePath(): Path {
        // Insetting by half the stroke keeps the whole line on screen.
        val inset = size / 2f
        val l = inset
        val t = inset
        val r = width - inset
        val b = height - inset
        // For 1080×2400 and size 10: l 5, r 1075, t 5, b 2395, maxR = min(1070, 2390) / 2 = 535.
        // cornerTop 100 stays 100, and 900 is clamped to 535, so the arcs always fit.
        val maxR = min(r - l, b - t) / 2f
        val rt = cornerTop.toFloat().coerceIn(0f, maxR)
        val rb = cornerBottom.toFloat().coerceIn(0f, maxR)
        val cx = width / 2f
        return Path().apply {
            // The path starts where the top-left arc ends and runs clockwise. The top edge reaches
            // cx first, so the notch or cut-out is inserted there before the line to the top-right
            // corner.
            moveTo(l + rt, t)
            // When the notch is on, it wins over any U/V shape.
            if (notchChecked) {
                addNotch(cx, t)
            } else if (infinityShape == InfinityShape.INFINITY_U.value || infinityShape == InfinityShape.INFINITY_V.value) {
                addInfinity(cx, t)
            }
            lineTo(r - rt, t)
            // arcTo joins the arc from the current point. Each arc's box has sides of twice the
            // radius and sits in its corner.
            arcTo(RectF(r - 2 * rt, t, r, t + 2 * rt), -90f, 90f)
            lineTo(r, b - rb)
            arcTo(RectF(r - 2 * rb, b - 2 * rb, r, b), 0f, 90f)
            lineTo(l + rb, b)
            arcTo(RectF(l, b - 2 * rb, l + 2 * rb, b), 90f, 90f)
            lineTo(l, t + rt)
            arcTo(RectF(l, t, l + 2 * rt, t + 2 * rt), 180f, 90f)
            close()
        }
    }

    /** A trapezoid dipping from the top edge: half-widths top and bottom, its depth, corner radii. */
    private fun Path.addNotch(cx: Float, y0: Float) {
        // Example with cx 540, y0 5, top 100, bottom 80, depth 60, radii 20 and 10: line to x 420,
        // curves through (450, 35) to (470, 65), line to (610, 65), then back up through (630, 35)
        // to (660, 5).
        val (top, bottom, depth, radiusTop, radiusBottom) = notch.map { it.toFloat() }
        val y1 = y0 + depth
        lineTo(cx - top - radiusTop, y0)
        quadTo(cx - top, y0, cx - (top + bottom) / 2f, y0 + depth / 2f)
        quadTo(cx - bottom, y1, cx - bottom + radiusBottom, y1)
        lineTo(cx + bottom - radiusBottom, y1)
        quadTo(cx + bottom, y1, cx + (top + bottom) / 2f, y0 + depth / 2f)
        quadTo(cx + top, y0, cx + top + radiusTop, y0)
    }

    /** A U (round bottom) or V (pointed bottom) cut-out of the given half-width and depth. */
    private fun Path.addInfinity(cx: Float, y0: Float) {
        // U example with y0 5, h 60, radiusTop 10: the sides drop to y 15. The cubic's controls
        // sit at y 85, so its lowest point is (15 + 3 × 85) / 4 = 67.5.
        val (w, h, radiusTop, radiusBottom) = infinity.map { it.toFloat() }
        val y1 = y0 + h
        lineTo(cx - w - radiusTop, y0)
        if (infinityShape == InfinityShape.INFINITY_U.value) {
            quadTo(cx - w, y0, cx - w, y0 + radiusTop)
            cubicTo(cx - w, y1 + h / 3f, cx + w, y1 + h / 3f, cx + w, y0 + radiusTop)
            quadTo(cx + w, y0, cx + w + radiusTop, y0)
        } else {
            // Capping the tip at w keeps the rounded V tip inside the cut-out's width.
            val tip = radiusBottom.coerceAtMost(w)
            quadTo(cx - w, y0, cx - w + radiusTop / 2f, y0 + radiusTop / 2f)
            lineTo(cx - tip / 2f, y1 - tip / 2f)
            quadTo(cx, y1, cx + tip / 2f, y1 - tip / 2f)
            lineTo(cx + w - radiusTop / 2f, y0 + radiusTop / 2f)
            quadTo(cx + w, y0, cx + w + radiusTop, y0)
        }
    }

    /** The ring round the camera hole, when there is one (and no notch). */
    fun holePath(): Path? {
        if (notchChecked) return null
        // CIRCLE uses only x, y and rx; ROUND treats rx and ry as half-width and half-height with
        // corner as radius. Any other shape string gives no ring.
        val (x, y, rx, ry, corner) = hole.map { it.toFloat() }
        return when (holeShape) {
            HoleShape.CIRCLE.value -> Path().apply { addCircle(x, y, rx, Path.Direction.CW) }
            HoleShape.ROUND.value -> Path().apply { addRoundRect(RectF(x - rx, y - ry, x + rx, y + ry), corner, corner, Path.Direction.CW) }
            else -> null
        }
    }

    /** Stamps the shape along the path, one every 1.5 shape widths, each tinted by its place on the gradient. */
    private fun stampAlong(canvas: Canvas, path: Path, stamp: Bitmap, angle: Float, alpha: Int) {
        val measure = PathMeasure(path, false)
        // Size 10 gives stamps 20 px wide placed every 30 px along the path.
        val side = size * 2f
        val step = side * 1.5f
        val pos = FloatArray(2)
        val palette = if (gradient in 2..9) intArrayOf(SOLID_COLORS[gradient - 2]) else colors
        stampPaint.alpha = alpha
        // do-while: the first contour is measured before nextContour moves to the next one.
        do {
            var d = 0f
            while (d < measure.length) {
                measure.getPosTan(d, pos, null)
                // atan2 gives −180..180 degrees from the centre. Subtracting the angle (0..360)
                // and adding 720 keeps the result positive before the modulo.
                val deg = (Math.toDegrees(atan2((pos[1] - height / 2f).toDouble(), (pos[0] - width / 2f).toDouble())).toFloat() - angle + 720f) % 360f
                // With 6 colours and deg 130, 130 / 360 × 6 = 2.17, so the stamp takes index 2.
                // The modulo keeps the index in range. SRC_IN keeps the bitmap's alpha shape and
                // replaces its colour.
                stampPaint.colorFilter = PorterDuffColorFilter(palette[(deg / 360f * palette.size).toInt() % palette.size], PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(stamp, null, RectF(pos[0] - side / 2, pos[1] - side / 2, pos[0] + side / 2, pos[1] + side / 2), stampPaint)
                d += step
            }
        } while (measure.nextContour())
    }

    private fun sweepColors(): IntArray {
        val c = if (colors.isEmpty()) intArrayOf(Color.WHITE) else colors
        // Code 0 doubles each colour, so [A, B, C] becomes [A, A, B, B, C, C], giving hard bands
        // with the positions below.
        if (gradient == 0) return IntArray(c.size * 2) { c[it / 2] }
        // Code 1 repeats the first colour at the end, so the blend closes without a seam at 360°.
        return c + c[0]
    }

    private fun sweepPositions(): FloatArray? {
        if (gradient != 0) return null
        val n = colors.size.coerceAtLeast(1)
        // With 3 colours the positions are [0, 1/3, 1/3, 2/3, 2/3, 1]: A fills 0 to 1/3, B 1/3 to
        // 2/3, C the rest.
        return FloatArray(n * 2) { ((it + 1) / 2).toFloat() / n }
    }

    override fun setTexture(key: String, bitmap: Bitmap?) {
        // key is not used; the bitmap becomes the stamp, and null returns to stroking.
        texture = bitmap
    }

    override fun setBackground(bitmap: Bitmap) {
        background = bitmap
    }

    override fun setSpeed(speed: Int) {
        this.speed = speed
    }

    override fun setSize(size: Int) {
        this.size = size
    }

    override fun setTopBottom(top: Int, bottom: Int) {
        cornerTop = top
        cornerBottom = bottom
    }

    override fun setLight(light: Int) {
        this.light = light
    }

    override fun setColors(colors: IntArray) {
        this.colors = colors
    }

    override fun setHole(shape: String, x: Int, y: Int, radiusX: Int, radiusY: Int, corner: Int) {
        holeShape = shape
        // Copied in place into the fixed-size array, in the order holePath destructures.
        intArrayOf(x, y, radiusX, radiusY, corner).copyInto(hole)
    }

    override fun setInfinity(shape: String, width: Int, height: Int, radiusTop: Int, radiusBottom: Int) {
        infinityShape = shape
        // Copied in place in the order addInfinity destructures.
        intArrayOf(width, height, radiusTop, radiusBottom).copyInto(infinity)
    }

    override fun setNotch(checked: Boolean, top: Int, bottom: Int, height: Int, radiusTop: Int, radiusBottom: Int) {
        notchChecked = checked
        // Copied in place in the order addNotch destructures.
        intArrayOf(top, bottom, height, radiusTop, radiusBottom).copyInto(notch)
    }

    private companion object {
        /** The editor's solid colours, gradient codes 2-9: red, orange, yellow, green, purple, cyan, blue, pink. */
        val SOLID_COLORS = intArrayOf(
            0xFFF44336.toInt(), 0xFFFF9800.toInt(), 0xFFFFEB3B.toInt(), 0xFF4CAF50.toInt(),
            0xFF9C27B0.toInt(), 0xFF00BCD4.toInt(), 0xFF2196F3.toInt(), 0xFFE91E63.toInt(),
        )
    }
}
