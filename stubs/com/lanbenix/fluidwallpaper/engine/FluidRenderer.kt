// Stand-in for the classic GL fluid renderer (engine.FluidRenderer), which the first commit lacks.
// Its GL drawing is a plain stand-in: each frame clears the surface to the background the config
// asks for. What it does for the rest of the app is real: it runs with the config it is handed
// (simulation and dye sizes from the surface size, reset on request), turns touches, taps, long
// presses and random bursts into splats that each frame takes in, keeps the gravity force, the
// background and foreground bitmaps and the video path, and stops stepping while the config pauses.
package com.lanbenix.fluidwallpaper.engine

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.SystemClock
import android.view.MotionEvent
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.LongPressMode
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class FluidRenderer(private val view: GLSurfaceView, private val isPreview: Boolean) : GLSurfaceView.Renderer {

    /** One splat: position in 0..1 (y up), velocity added, dye colour (r, g, b). */
    class Splat(val x: Float, val y: Float, val dx: Float, val dy: Float, val color: FloatArray)

    private class Pointer(val id: Int) {
        var x = 0f
        var y = 0f
        var prevX = 0f
        var prevY = 0f
        var color = floatArrayOf(0f, 0f, 0f)
    }

    var config = Config()
        private set

    /** Gravity (x, y) from the sensor, in g. */
    val force = FloatArray(2)

    var width = 0
        private set
    var height = 0
        private set
    var simWidth = 0
        private set
    var simHeight = 0
        private set
    var dyeWidth = 0
        private set
    var dyeHeight = 0
        private set

    var backgroundBitmap: Bitmap? = null
        private set
    var foregroundBitmap: Bitmap? = null
        private set
    var videoPath: String? = null
        private set

    /** Splats waiting for the next frame. */
    val pendingSplats = ArrayList<Splat>()

    /** The splats the last frame took in. */
    var lastSplats: List<Splat> = emptyList()
        private set

    /** Splats taken in by frames since the last reset. */
    var splatCount = 0
        private set
    var frameCount = 0L
        private set
    var resetCount = 0
        private set

    private val pointers = HashMap<Int, Pointer>()
    private var longPress: Pointer? = null
    private var longPressAngle = 0f
    private var colorTimer = 0f
    private var lastFrameTime = 0L

    override fun onSurfaceCreated(gl: GL10?, eglConfig: EGLConfig?) {
        lastFrameTime = SystemClock.uptimeMillis()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
        GLES20.glViewport(0, 0, width, height)
        initFramebuffers()
    }

    override fun onDrawFrame(gl: GL10?) {
        val now = SystemClock.uptimeMillis()
        val dt = ((now - lastFrameTime) / 1000f).coerceIn(0f, 0.016666f)
        lastFrameTime = now
        if (!config.pause) {
            step(dt)
        }
        draw()
    }

    /** A reset (or a change of the simulation or dye size) clears the fluid. */
    fun applyConfig(config: Config, reset: Boolean) {
        val resized = config.simResolution != this.config.simResolution ||
            config.dyeResolution != this.config.dyeResolution
        this.config = config
        if (reset || resized) {
            initFramebuffers()
        }
    }

    fun setGravity(x: Float, y: Float) {
        force[0] = x
        force[1] = y
    }

    fun onPointersDown(event: MotionEvent) {
        val indices = if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            listOf(event.actionIndex)
        } else {
            (0 until event.pointerCount).toList()
        }
        for (i in indices) {
            val p = Pointer(event.getPointerId(i))
            p.x = normX(event.getX(i))
            p.y = normY(event.getY(i))
            p.prevX = p.x
            p.prevY = p.y
            p.color = generateColor()
            pointers[p.id] = p
        }
    }

    fun onPointersMove(event: MotionEvent) {
        for (i in 0 until event.pointerCount) {
            val p = pointers[event.getPointerId(i)] ?: continue
            p.prevX = p.x
            p.prevY = p.y
            p.x = normX(event.getX(i))
            p.y = normY(event.getY(i))
            val dx = (p.x - p.prevX) * config.splatForce
            val dy = (p.y - p.prevY) * config.splatForce
            if (dx != 0f || dy != 0f) {
                pendingSplats.add(Splat(p.x, p.y, dx, dy, p.color))
            }
            if (longPress?.id == p.id) {
                longPress?.x = p.x
                longPress?.y = p.y
            }
        }
    }

    fun onMultiTouchMove(event: MotionEvent) {
        onPointersMove(event)
    }

    fun onPointersUp(event: MotionEvent) {
        val indices = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            listOf(event.actionIndex)
        } else {
            (0 until event.pointerCount).toList()
        }
        for (i in indices) {
            val id = event.getPointerId(i)
            pointers.remove(id)
            if (longPress?.id == id) {
                longPress = null
            }
        }
    }

    /** A tap: one burst at the point in a random direction. */
    fun onSingleTap(event: MotionEvent) {
        val angle = (Math.random() * 2 * Math.PI).toFloat()
        val speed = config.splatForce * 0.1f
        pendingSplats.add(
            Splat(normX(event.x), normY(event.y), cos(angle) * speed, sin(angle) * speed, generateColor(10f))
        )
    }

    /** Holds a source at the point that splats every frame, shaped by the long-press mode, until the pointer is lifted. */
    fun startLongPress(event: MotionEvent) {
        val p = Pointer(event.getPointerId(event.actionIndex))
        p.x = normX(event.x)
        p.y = normY(event.y)
        p.color = generateColor()
        longPress = p
        longPressAngle = 0f
    }

    /** A burst of 5 to 24 splats at random places. */
    fun splatRandomPosition() {
        val count = (Math.random() * 20).toInt() + 5
        repeat(count) {
            val dx = 1000f * (Math.random().toFloat() - 0.5f)
            val dy = 1000f * (Math.random().toFloat() - 0.5f)
            pendingSplats.add(Splat(Math.random().toFloat(), Math.random().toFloat(), dx, dy, generateColor(10f)))
        }
        view.requestRender()
    }

    fun requestSplatReset() {
        initFramebuffers()
    }

    fun releaseVideo() {
        videoPath = null
    }

    fun setVideoBackground(path: String?) {
        videoPath = path
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        backgroundBitmap = bitmap
    }

    fun setForegroundBitmap(bitmap: Bitmap) {
        foregroundBitmap = bitmap
    }

    private fun initFramebuffers() {
        val sim = resolution(config.simResolution)
        val dye = resolution(config.dyeResolution)
        simWidth = sim[0]
        simHeight = sim[1]
        dyeWidth = dye[0]
        dyeHeight = dye[1]
        pendingSplats.clear()
        splatCount = 0
        resetCount++
    }

    /** The short side gets the resolution, the long side follows the aspect ratio; a preview runs at half. */
    private fun resolution(res: Int): IntArray {
        val r = if (isPreview) res / 2 else res
        val w = if (width > 0) width else view.width
        val h = if (height > 0) height else view.height
        if (w <= 0 || h <= 0) return intArrayOf(r, r)
        var aspect = w.toFloat() / h
        if (aspect < 1f) aspect = 1f / aspect
        val min = r
        val max = (r * aspect).roundToInt()
        return if (w > h) intArrayOf(max, min) else intArrayOf(min, max)
    }

    private fun step(dt: Float) {
        if (config.isAutoRun && Math.random() < dt) {
            splatRandomPosition()
        }
        longPress?.let { emitLongPress(it, dt) }
        colorTimer += dt * config.colorUpdateSpeed
        if (colorTimer >= 1f) {
            colorTimer = 0f
            if (config.colorful) {
                pointers.values.forEach { it.color = generateColor() }
            }
        }
        // The gravity pull is added to each splat's velocity.
        val gx = force[0] * config.gravityStrength
        val gy = force[1] * config.gravityStrength
        lastSplats = pendingSplats.map { Splat(it.x, it.y, it.dx + gx, it.dy - gy, it.color) }
        pendingSplats.clear()
        splatCount += lastSplats.size
        frameCount++
    }

    private fun emitLongPress(p: Pointer, dt: Float) {
        val f = config.splatForce * 0.05f
        longPressAngle += dt * 2f * Math.PI.toFloat()
        val a = longPressAngle
        when (config.longPressMode) {
            LongPressMode.STREAM_SOURCE -> pendingSplats.add(Splat(p.x, p.y, 0f, f, p.color))
            LongPressMode.TWO_WAY_BLOWER -> {
                pendingSplats.add(Splat(p.x, p.y, f, 0f, p.color))
                pendingSplats.add(Splat(p.x, p.y, -f, 0f, p.color))
            }
            LongPressMode.ROTATING_BLOWER -> pendingSplats.add(Splat(p.x, p.y, cos(a) * f, sin(a) * f, p.color))
            LongPressMode.OPPOSITE_BLOWER -> {
                pendingSplats.add(Splat(p.x, p.y, cos(a) * f, sin(a) * f, p.color))
                pendingSplats.add(Splat(p.x, p.y, -cos(a) * f, -sin(a) * f, p.color))
            }
            LongPressMode.SOURCE, LongPressMode.SINK, LongPressMode.SOURCE_SINK -> {
                val sign = when (config.longPressMode) {
                    LongPressMode.SINK -> -1f
                    LongPressMode.SOURCE_SINK -> if (frameCount % 2 == 0L) 1f else -1f
                    else -> 1f
                }
                for (k in 0 until 4) {
                    val d = k * Math.PI.toFloat() / 2
                    pendingSplats.add(Splat(p.x, p.y, sign * cos(d) * f, sign * sin(d) * f, p.color))
                }
            }
        }
    }

    /** A dye colour: the config's palette (its first colour when sole-coloured), else a random bright hue; dim as WebGL fluid uses it. */
    private fun generateColor(scale: Float = 1f): FloatArray {
        val c = if (config.colors.isNotEmpty() && !config.colorful) {
            Color.parseColor(if (config.isSoleColor) config.colors[0] else config.colors.random())
        } else if (config.colors.isNotEmpty()) {
            Color.parseColor(config.colors.random())
        } else {
            Color.HSVToColor(floatArrayOf((Math.random() * 360).toFloat(), 1f, 1f))
        }
        val k = 0.15f * scale
        return floatArrayOf(Color.red(c) / 255f * k, Color.green(c) / 255f * k, Color.blue(c) / 255f * k)
    }

    private fun normX(x: Float): Float {
        val w = if (width > 0) width else view.width
        return if (w > 0) x / w else 0f
    }

    private fun normY(y: Float): Float {
        val h = if (height > 0) height else view.height
        return if (h > 0) 1f - y / h else 0f
    }

    private fun draw() {
        when (config.backgroundMode) {
            BackgroundMode.TRANSPARENT -> GLES20.glClearColor(0f, 0f, 0f, 0f)
            BackgroundMode.COLOR -> {
                val c = Color.parseColor(config.backgroundColor)
                GLES20.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, 1f)
            }
            else -> GLES20.glClearColor(0f, 0f, 0f, 1f)
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
}
