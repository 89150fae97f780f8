/*
 * Switches a GLSurfaceView between continuous and on-demand rendering. Setting keepRendering
 * passes its value to applyRenderMode. When the renderer reports a frame number matching the
 * simulation's current eventCount, the check posted to the main looper switches back to when-dirty
 * without clearing keepRendering. continuousRender caches the last mode applied, so a repeated
 * request returns early without touching the view.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import app.render.SlimeGlRenderer

class SlimeSurfaceController(
    private val view: GLSurfaceView,
    private val sim: SlimeSimulation,
    renderer: SlimeGlRenderer,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var continuousRender = false

    var keepRendering: Boolean = false
        set(value) {
            field = value
            applyRenderMode(value)
        }

    init {
        // The comparison runs when the posted block executes. If events arrived after the frame
        // was reported, the counts differ and continuous rendering goes on.
        renderer.onFrameCount { eventCount ->
            val frame = eventCount.toInt()
            mainHandler.post {
                // Fall back to on-demand rendering once the renderer has caught up with the latest event.
                if (sim.eventCount.get() == frame) {
                    applyRenderMode(keepRendering = false)
                }
            }
        }
    }

    private fun applyRenderMode(keepRendering: Boolean) {
        if (keepRendering == continuousRender) return
        continuousRender = keepRendering
        view.renderMode = if (keepRendering) {
            GLSurfaceView.RENDERMODE_CONTINUOUSLY
        } else {
            GLSurfaceView.RENDERMODE_WHEN_DIRTY
        }
    }

    fun resumeIfActive() {
        if (keepRendering) {
            applyRenderMode(keepRendering = true)
        }
    }
}
