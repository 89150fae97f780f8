/*
 * Runs a live wallpaper engine that draws a SlimeSimulation through SlimeGlRenderer on a
 * GLSurfaceView drawing onto the wallpaper surface. Touch events go to a SlimeSound and to the
 * simulation. A SlimeSurfaceController is given the view, simulation and renderer: touches call
 * its resumeIfActive, and visibility sets its keepRendering. applySettings pulls the staged
 * preset, shape bytes, sound mode and haptics flag from SlimeShapeStore at creation and each time
 * the wallpaper is shown.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.render.SlimeGlRenderer
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSimulation
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSound
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSurfaceController
import com.lanbenix.fluidwallpaper.helper.SlimeShapeStore

class SlimeWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = SlimeEngine()

    inner class SlimeEngine : Engine() {

        // --- GL objects ---
        private lateinit var renderer: SlimeGlRenderer
        private lateinit var glView: SlimeGlView
        private lateinit var idle: SlimeSurfaceController
        private lateinit var sound: SlimeSound

        // --- Settings last applied (preset and shape are tracked separately) ---
        private var settings: SlimePreset? = null
        private val simulation = SlimeSimulation()
        // -1 is a starting marker, so the first applySettings loads the shape unless the store
        // also reports -1.
        private var lastQualityId = -1

        private fun applySettings() {
            val ctx = this@SlimeWallpaperService
            val newSettings = SlimeShapeStore.loadStagedPreset(ctx, isPreview)
            // The preset is compared by equality and is pushed to the renderer and sound only when
            // it differs from the last one applied.
            if (newSettings != settings) {
                settings = newSettings
                renderer.setPreset(newSettings)
                sound.settings = newSettings
            }

            val version = SlimeShapeStore.getShapeVersion(ctx)
            if (version != lastQualityId) {
                lastQualityId = version
                // A null result leaves the current shape in place, but the version is still
                // recorded.
                SlimeShapeStore.loadStagedBytes(ctx, isPreview)?.let(renderer::setPendingShape)
            }
            // Sound mode and haptics are reassigned on every call, whether they changed or not.
            sound.mode = SlimeShapeStore.getSoundMode(ctx)
            sound.hapticsEnabled = SlimeShapeStore.isHapticsEnabled(ctx)
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            val ctx = this@SlimeWallpaperService
            if (isPreview) {
                previewCount++
            } else if (previewCount > 0) {
                SlimeShapeStore.commitStagedOnEngineAttach(ctx)
            }
            // Without this call the engine's onTouchEvent receives no events.
            setTouchEventsEnabled(true)

            sound = SlimeSound(ctx)

            renderer = SlimeGlRenderer(applicationContext, simulation)
            glView = SlimeGlView().apply {
                setEGLContextClientVersion(3)
                setEGLConfigChooser(8, 8, 8, 8, 0, 0)
                setPreserveEGLContextOnPause(true)
                setRenderer(renderer)
                renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            }
            idle = SlimeSurfaceController(glView, simulation, renderer)

            // Runs last because it uses renderer and sound, which are lateinit and assigned above.
            applySettings()
        }

        override fun onDestroy() {
            if (isPreview) previewCount--
            idle.keepRendering = false
            sound.release()
            glView.detach()
            super.onDestroy()
        }

        override fun onTouchEvent(event: MotionEvent) {
            sound.onTouchEvent(event)
            // The sound sees each event first and the simulation second, and then the controller's
            // resumeIfActive is called.
            simulation.onTouchEvent(event)
            idle.resumeIfActive()
            super.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // Settings are refreshed only when becoming visible, while keepRendering follows
            // visibility in both directions.
            if (visible) applySettings()
            idle.keepRendering = visible
        }

        /** GLSurfaceView that draws into the wallpaper engine's surface. */
        inner class SlimeGlView : GLSurfaceView(this@SlimeWallpaperService) {
            override fun getHolder(): SurfaceHolder = this@SlimeEngine.surfaceHolder
            fun detach() = onDetachedFromWindow()
        }
    }

    companion object {
        /** Number of preview engines currently alive in this process. */
        internal var previewCount = 0
    }
}
