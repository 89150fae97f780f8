/*
 * Hosts a GLES 3 surface that draws a slime simulation only on request and routes touches. In
 * arrange mode, a touch-down near a charm claims the gesture, and later moves report that charm's
 * normalized position through onStickerMoved until up or cancel. Any other event goes to
 * SlimeSound and SlimeSimulation, then asks the controller to resume. Pause and resume toggle the
 * controller's keepRendering flag around GLSurfaceView's own pause handling.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import app.render.SlimeGlRenderer

class SlimeSurfaceView(context: Context, preset: SlimePreset) : GLSurfaceView(context) {
    val sim: SlimeSimulation = SlimeSimulation().apply { params = preset }
    private val renderer: SlimeGlRenderer
    private val touchController: SlimeSurfaceController
    val sound: SlimeSound
    /**
     * A value of -1 means no charm is held; every move, up and cancel checks it.
     */
    private var dragIndex = -1
    private var dragPointerId = -1
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    var arranging = false
    var onStickerMoved: ((index: Int, nx: Float, ny: Float) -> Unit)? = null
    // Fires once on the first touch-down, then clears itself.
    var onFirstTouch: (() -> Unit)? = null

    init {
        renderer = SlimeGlRenderer(context.applicationContext, sim)
        sound = SlimeSound(context)
        // GLSurfaceView needs the version and config set before setRenderer; this config has no
        // depth or stencil buffer.
        setEGLContextClientVersion(3)
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        setPreserveEGLContextOnPause(true)
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
        touchController = SlimeSurfaceController(this, sim, renderer)
        sound.settings = preset
    }

    fun setPreset(preset: SlimePreset) {
        renderer.setPreset(preset)
        sound.settings = preset
        touchController.resumeIfActive()
    }

    fun setFrameListener(listener: (Bitmap) -> Unit) {
        // Requests a render, since in when-dirty mode nothing is drawn until asked.
        renderer.frameCountListener = listener
        requestRender()
    }

    override fun onPause() {
        touchController.keepRendering = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        touchController.keepRendering = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A hit or an ongoing drag consumes the event, so neither sound nor simulation sees it.
        if (arranging && handleDrag(event)) return true
        sound.onTouchEvent(event)
        sim.onTouchEvent(event)
        touchController.resumeIfActive()
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            onFirstTouch?.invoke()
            onFirstTouch = null
        }
        return true
    }

    // ── ARRANGE: hit-test and drag sticker charms ────────────────────
    // Charm data is packed as (x, y, radius) triples.
    fun handleDrag(event: MotionEvent): Boolean = when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            var best = -1
            var bestDist = Float.MAX_VALUE
            val cd = renderer.charmData
            // Keeps the nearest charm whose scaled radius holds the touch, using squared
            // distances: radius 20 scales to 26, so a touch 25 px away (625 < 676) hits.
            for (i in 0 until cd.size / 3) {
                val dx = event.x - cd[i * 3]
                val dy = event.y - cd[i * 3 + 1]
                val d = dx * dx + dy * dy
                val r = cd[i * 3 + 2] * HIT_RADIUS_SCALE
                if (d < r * r && d < bestDist) { best = i; bestDist = d }
            }
            if (best < 0) false else {
                dragIndex = best
                dragPointerId = event.getPointerId(0)
                val i = best * 3
                // The finger-to-centre offset keeps the charm from jumping under the finger.
                touchOffsetX = cd[i] - event.x
                touchOffsetY = cd[i + 1] - event.y
                true
            }
        }
        MotionEvent.ACTION_MOVE -> {
            if (dragIndex < 0) false
            else {
                val idx = event.findPointerIndex(dragPointerId)
                // A move without the dragging pointer is still consumed.
                if (idx < 0) true
                else {
                    onStickerMoved?.invoke(
                        dragIndex,
                        (event.getX(idx) + touchOffsetX) / width,
                        (event.getY(idx) + touchOffsetY) / height,
                    )
                    true
                }
            }
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            if (dragIndex < 0) false else { dragIndex = -1; true }
        }
        else -> dragIndex >= 0
    }

    fun requestShape(onShape: (ByteArray?) -> Unit) {
        // saveState runs on the GL thread, and post hands its result back on the UI thread.
        queueEvent {
            val bytes = sim.saveState()
            post { onShape(bytes) }
        }
    }

    fun stopSound() {
        sound.release()
    }

    companion object {
        // Pickup radius multiplier over a charm's stored radius.
        private const val HIT_RADIUS_SCALE = 1.3f
    }
}
