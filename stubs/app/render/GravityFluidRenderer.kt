// Stand-in for the project's missing GL renderer of the gravity fluid (app.render.GravityFluidRenderer).
// Its GL drawing is a plain stand-in: it clears to the scene's mean colour and draws the particles,
// creatures, bubbles and embers as round points in the material's colours. What it does for the rest
// of the code is written for real: sizing the simulation to the surface, stepping it from the frame
// time, the scene layers, the opacity and the one-shot frame callback.
package app.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.lanbenix.fluidwallpaper.engine.FluidSimulation
import com.lanbenix.fluidwallpaper.engine.MaterialLook
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GravityFluidRenderer(
    private val context: Context,
    private val sim: FluidSimulation,
) : GLSurfaceView.Renderer {

    @Volatile private var opacity = 1f
    @Volatile private var frameCallback: ((Bitmap) -> Unit)? = null
    private var scene: CachedTexture? = null
    private var backdropColor = Color.BLACK
    private var lastFrameNanos = 0L
    private var width = 0
    private var height = 0
    private var program = 0
    private var points: FloatBuffer = bufferFactory(0)

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        program = buildProgram()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
        GLES20.glViewport(0, 0, width, height)
        sim.resize(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // The first frame after a reset steps by 0, so a pause is not replayed as one long step.
        val now = System.nanoTime()
        val dt = if (lastFrameNanos == 0L) 0f else (now - lastFrameNanos) / 1_000_000_000f
        lastFrameNanos = now
        sim.update(dt)
        draw()
        frameCallback?.let { callback ->
            frameCallback = null
            callback(readFrame())
        }
    }

    /** The next frame steps from 0 (call on the GL thread). */
    fun resetFrameTime() {
        lastFrameNanos = 0L
    }

    /** The preset scene behind the fluid; null draws the material alone (call on the GL thread). */
    fun setLayers(scene: CachedTexture?) {
        this.scene = scene
        backdropColor = scene?.let(::meanColor) ?: Color.BLACK
    }

    /** Opacity of the fluid over the scene, 0..1; may be called from any thread. */
    fun setOpacity(value: Float) {
        opacity = value.coerceIn(0f, 1f)
    }

    /** Hands the next drawn frame to [callback] as a Bitmap, once; the receiver recycles it. */
    fun setFrameCallback(callback: (Bitmap) -> Unit) {
        frameCallback = callback
    }

    private fun draw() {
        GLES20.glClearColor(Color.red(backdropColor) / 255f, Color.green(backdropColor) / 255f,
            Color.blue(backdropColor) / 255f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (program == 0 || sim.worldWidth <= 0f) return
        GLES20.glUseProgram(program)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uWorld"), sim.worldWidth, sim.worldHeight)

        val fluid = LOOK_COLORS[sim.material.look] ?: Color.BLUE
        drawPoints(sim.count, sim.px, sim.py, sim.particleSize * 1.6f, fluid, opacity)
        val tank = sim.creatureSystem
        for (c in tank.allCreatures) {
            if (c.dormant) continue
            drawPoints(1, floatArrayOf(c.x), floatArrayOf(c.y), c.size * 0.6f, Color.WHITE, c.turnVel)
        }
        drawPoints(tank.bubbleCount, tank.bubbleX, tank.bubbleY, 0.3f, Color.WHITE, 0.6f)
        drawPoints(tank.emberCount, tank.emberX, tank.emberY, 0.2f, Color.YELLOW, 1f)
    }

    private fun drawPoints(count: Int, xs: FloatArray, ys: FloatArray, size: Float, color: Int, alpha: Float) {
        if (count <= 0) return
        if (points.capacity() < count * 2) points = bufferFactory(count * 2)
        points.clear()
        for (i in 0 until count) points.put(xs[i]).put(ys[i])
        points.flip()
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSize"), size * sim.scaleX)
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"), Color.red(color) / 255f,
            Color.green(color) / 255f, Color.blue(color) / 255f, alpha)
        val pos = GLES20.glGetAttribLocation(program, "aPos")
        GLES20.glEnableVertexAttribArray(pos)
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, points)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)
    }

    private fun readFrame(): Bitmap {
        val w = width.coerceAtLeast(1)
        val h = height.coerceAtLeast(1)
        val rgba = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba)
        val argb = IntArray(w * h)
        // GL rows run bottom-up.
        for (y in 0 until h) {
            for (x in 0 until w) {
                val i = ((h - 1 - y) * w + x) * 4
                argb[y * w + x] = Color.argb(rgba.get(i + 3).toInt() and 0xFF, rgba.get(i).toInt() and 0xFF,
                    rgba.get(i + 1).toInt() and 0xFF, rgba.get(i + 2).toInt() and 0xFF)
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun meanColor(texture: CachedTexture): Int {
        val pixels = texture.pixels ?: texture.albedo?.let { bmp ->
            IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        } ?: return Color.BLACK
        if (pixels.isEmpty()) return Color.BLACK
        var r = 0L; var g = 0L; var b = 0L
        for (p in pixels) { r += Color.red(p); g += Color.green(p); b += Color.blue(p) }
        return Color.rgb((r / pixels.size).toInt(), (g / pixels.size).toInt(), (b / pixels.size).toInt())
    }

    private fun buildProgram(): Int {
        val vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        val id = GLES20.glCreateProgram()
        GLES20.glAttachShader(id, vs)
        GLES20.glAttachShader(id, fs)
        GLES20.glLinkProgram(id)
        return id
    }

    private fun compile(type: Int, source: String): Int {
        val id = GLES20.glCreateShader(type)
        GLES20.glShaderSource(id, source)
        GLES20.glCompileShader(id)
        return id
    }

    companion object {
        /** Direct float buffers in native order, as GL reads them. */
        val bufferFactory: (Int) -> FloatBuffer = { floats ->
            ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        }

        private val LOOK_COLORS = mapOf(
            MaterialLook.WATER to Color.rgb(60, 150, 235),
            MaterialLook.HONEY to Color.rgb(235, 160, 30),
            MaterialLook.MERCURY to Color.rgb(200, 204, 212),
            MaterialLook.LAVA to Color.rgb(240, 80, 10),
            MaterialLook.GLITTER_SLIME to Color.rgb(90, 220, 110),
            MaterialLook.SEA to Color.rgb(30, 160, 190),
        )

        private const val VERTEX_SHADER = """
            attribute vec2 aPos;
            uniform vec2 uWorld;
            uniform float uSize;
            void main() {
                gl_Position = vec4(aPos.x / uWorld.x * 2.0 - 1.0, 1.0 - aPos.y / uWorld.y * 2.0, 0.0, 1.0);
                gl_PointSize = uSize;
            }
        """

        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform vec4 uColor;
            void main() {
                vec2 d = gl_PointCoord - vec2(0.5);
                if (dot(d, d) > 0.25) discard;
                gl_FragColor = uColor;
            }
        """
    }
}
