// Stand-in for the missing slime GL renderer (app.render.SlimeGlRenderer): its drawing is a plain
// clear in the preset's primary colour; what it does for the rest of the app is real: it sizes and
// steps the simulation and the crumbs each frame, applies presets and pending shapes on the GL
// thread, reports the touch events a settled frame has consumed, keeps the charm hit data and hands
// out one-shot frame captures.
package app.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.lanbenix.fluidwallpaper.engine.slime.SlimeParticles
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSimulation
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Renders [simulation] with its preset. [screenWidth] is the surface width as a share of the
 * screen width (1 on screen, smaller for thumbnails); lengths in dp are scaled by it and the
 * density. [isHomeRendering] is false for off-screen renders, whose frames advance by a fixed
 * 1/60 s instead of the clock.
 */
class SlimeGlRenderer(
    context: Context,
    private val simulation: SlimeSimulation,
    screenWidth: Float = 1f,
    private val isHomeRendering: Boolean = true,
) : GLSurfaceView.Renderer {

    private val scale = context.resources.displayMetrics.density * screenWidth
    private val particles = SlimeParticles(scale)
    private var preset: SlimePreset = simulation.params

    @Volatile private var pendingPreset: SlimePreset? = null
    @Volatile private var pendingShape: ByteArray? = null
    @Volatile private var charms = FloatArray(0)
    private var frameListener: ((Int) -> Unit)? = null
    private var lastFrameNanos = 0L
    private val sample = FloatArray(5)

    /** One-shot: receives the next drawn frame, then clears itself. */
    @Volatile var frameCountListener: ((Bitmap) -> Unit)? = null

    /** (x, y, radius) in view pixels for each visible sticker, as last drawn. */
    val charmData: FloatArray get() = charms

    fun setPreset(preset: SlimePreset) {
        pendingPreset = preset
    }

    /** Shape blob restored into the simulation on the GL thread once its grid exists. */
    fun setPendingShape(bytes: ByteArray) {
        pendingShape = bytes
    }

    /** [listener] gets the simulation's event count each time a frame has consumed them all and settled. */
    fun onFrameCount(listener: (Int) -> Unit) {
        frameListener = listener
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        lastFrameNanos = 0L
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        applyPreset()
        simulation.resize(width, height, scale)
        applyShape()
    }

    override fun onDrawFrame(gl: GL10?) {
        val now = System.nanoTime()
        val dt = if (!isHomeRendering || lastFrameNanos == 0L) FRAME_DT else (now - lastFrameNanos) / 1e9f
        lastFrameNanos = now
        // Events counted before the step are all drained by it.
        val consumed = simulation.eventCount.get()
        val busy = stepSimulation(dt)
        frameCountListener?.let {
            frameCountListener = null
            it(captureFrame())
        }
        if (!busy) frameListener?.invoke(consumed)
    }

    /** Steps the simulation and the crumbs by [dt] seconds and draws; returns whether anything still moves. */
    fun stepSimulation(dt: Float): Boolean {
        applyPreset()
        applyShape()
        val moving = simulation.step(dt)
        val crumbs = particles.update(dt, simulation, preset)
        updateCharms()
        draw()
        return moving || crumbs
    }

    fun releaseGl() {
        particles.clear()
    }

    private fun applyPreset() {
        val next = pendingPreset ?: return
        pendingPreset = null
        preset = next
        simulation.params = next
    }

    private fun applyShape() {
        if (simulation.gridWidth == 0) return
        val shape = pendingShape ?: return
        pendingShape = null
        simulation.restoreState(shape)
    }

    /** Stickers ride the deformed surface: each sits where its rest point has been moved. */
    private fun updateCharms() {
        val stickers = preset.visibleStickers
        if (simulation.gridWidth == 0) return
        val out = FloatArray(stickers.size * 3)
        stickers.forEachIndexed { i, sticker ->
            simulation.sampleAt(sticker.x * simulation.viewWidth, sticker.y * simulation.viewHeight, sample)
            out[i * 3] = sample[0]
            out[i * 3 + 1] = sample[1]
            out[i * 3 + 2] = CHARM_RADIUS_DP * scale
        }
        charms = out
    }

    private fun draw() {
        val c = preset.primaryColor
        GLES20.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }

    private fun captureFrame(): Bitmap =
        Bitmap.createBitmap(simulation.viewWidth.coerceAtLeast(1), simulation.viewHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .apply { eraseColor(preset.primaryColor) }

    private companion object {
        const val FRAME_DT = 1f / 60f
        const val CHARM_RADIUS_DP = 28f
    }
}
