/*
 * Runs a live wallpaper engine that renders a FluidSimulation through a GLSurfaceView drawing onto
 * the wallpaper's surface, with device tilt fed into the simulation's setTouch. onCreate loads the
 * current configuration, builds the renderer and view and registers a screen-off receiver, and
 * onVisibilityChanged re-reads the configuration, applies a preset and switches between continuous
 * and on-demand rendering. Preset textures are built on one worker thread and handed to the GL
 * thread with queueEvent. A process-wide preview count lets a normal engine commit staged changes
 * while a preview engine is alive.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import com.lanbenix.fluidwallpaper.engine.FluidSimulation
import com.lanbenix.fluidwallpaper.engine.GravitySensorListener
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import app.render.GravityFluidRenderer
import app.utils.WindowInsetsHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Gravity fluid live wallpaper, tilted by the device sensor. Renders through [GravityFluidRenderer].
 */
class GravityFluidWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = GravityFluidEngine()

    inner class GravityFluidEngine : Engine() {

        private val simulator = FluidSimulation()

        private val tiltSensor =
            GravitySensorListener(this@GravityFluidWallpaperService, simulator::setTouch)

        private lateinit var glView: GravityGlView
        private lateinit var renderer: GravityFluidRenderer

        // Single background thread for decoding presets off the GL thread.
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /** Identity of the preset currently applied to the shader — survives visibility cycles. */
        private var presetId: String? = null

        // Set first in onDestroy, so a late screen-off broadcast or download callback does nothing
        // after teardown.
        private var destroyed = false

        private var receiverRegistered = false

        /** Whether this engine was counted in [previewCount]. */
        private var countedAsPreview = false

        // Reinitializes the simulation when the screen turns off.
        private val screenOffReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (destroyed) return
                // The simulation and frame-time resets run on the GL thread, and requestRender
                // then asks for one frame, because rendering is on demand while the wallpaper is
                // hidden.
                glView.queueEvent {
                    simulator.reinitialize()
                    renderer.resetFrameTime()
                }
                glView.requestRender()
            }
        }

        /** Downloads + renders [preset] in the background and installs it; no-op if already applied. */
        fun applyPreset(preset: GravityPreset?) {
            // A null preset maps to an empty id, so clearing the preset is deduplicated like any
            // other preset; presetId starts as null, so the first call always goes ahead.
            val id = preset?.id.orEmpty()
            if (id == presetId) return
            presetId = id
            val ctx = this@GravityFluidWallpaperService
            // The download runs alongside the render below, and that render still goes ahead with
            // the preset in its current state.
            if (preset != null && !GravityPresetStore.isDownloaded(ctx, preset)) {
                GravityPresetStore.download(ctx, preset) { result ->
                    // Retry once the download finishes, unless another preset was chosen meanwhile.
                    if (result == GravityPresetStore.Download.DONE && !destroyed && presetId == id) {
                        // Clearing presetId lets the recursive call pass the duplicate check and
                        // render again with the downloaded files.
                        presetId = null
                        applyPreset(preset)
                    }
                }
            }
            val screenSize = WindowInsetsHelper.getScreenSize(ctx)
            executor.execute {
                val texture = GravityPresetStore.renderPreset(ctx, preset, screenSize.x, screenSize.y)
                // The texture is installed on the GL thread, and delayedStart is cleared there,
                // which releases the hold that onCreate sets for preset items.
                glView.queueEvent {
                    renderer.setLayers(texture)
                    simulator.delayedStart = false
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            val ctx = this@GravityFluidWallpaperService
            // Each preview engine is counted once, and a normal engine created while any preview
            // is alive commits the staged changes.
            if (isPreview) {
                previewCount++
                countedAsPreview = true
            } else if (previewCount > 0) {
                GravityPresetStore.commitChanges(ctx)
            }
            val (item, config) = GravityPresetStore.currentConfig(ctx, isPreview)
            simulator.delayedStart = item is GravityItem.Preset
            simulator.setMaterial(config.material, config.gain, config.layers)
            renderer = GravityFluidRenderer(applicationContext, simulator)
            renderer.setOpacity(config.transparency)
            glView = GravityGlView().apply {
                // Requests an OpenGL ES 3 context with 8-bit RGBA and no depth or stencil buffer,
                // keeps the context across pauses, and draws only on request until the engine
                // becomes visible.
                setEGLContextClientVersion(3)
                setEGLConfigChooser(8, 8, 8, 8, 0, 0)
                setPreserveEGLContextOnPause(true)
                setRenderer(renderer)
                renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            }
            ContextCompat.registerReceiver(
                ctx,
                screenOffReceiver,
                IntentFilter(Intent.ACTION_SCREEN_OFF),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
            receiverRegistered = true
        }

        override fun onDestroy() {
            destroyed = true
            // countedAsPreview makes sure the decrement matches exactly one increment made in
            // onCreate.
            if (countedAsPreview) {
                countedAsPreview = false
                previewCount--
            }
            if (receiverRegistered) {
                receiverRegistered = false
                try {
                    unregisterReceiver(screenOffReceiver)
                } catch (_: IllegalArgumentException) {
                    // Receiver was already unregistered.
                }
            }
            // shutdown lets an already queued render finish but accepts no new tasks.
            executor.shutdown()
            tiltSensor.stop()
            // glView is lateinit and may still be unassigned if onCreate never reached it.
            if (::glView.isInitialized) {
                glView.detach()
            }
            super.onDestroy()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                // The configuration is re-read each time the wallpaper is shown, so changes made
                // while hidden take effect: opacity is set directly, and the material is set on
                // the GL thread.
                val (item, config) =
                    GravityPresetStore.currentConfig(this@GravityFluidWallpaperService, isPreview)
                renderer.setOpacity(config.transparency)
                glView.queueEvent {
                    simulator.setMaterial(config.material, config.gain, config.layers)
                    renderer.resetFrameTime()
                }
                // Items that are not presets pass null, which applyPreset handles as the empty id.
                applyPreset((item as? GravityItem.Preset)?.preset)
                if (tiltSensor.hasSensor) tiltSensor.start()
                // Frames are drawn continuously only while visible; when hidden, rendering falls
                // back to on demand and the tilt sensor stops.
                glView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            } else {
                glView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                tiltSensor.stop()
            }
        }

        /** GLSurfaceView that draws into the wallpaper engine's surface. */
        inner class GravityGlView : GLSurfaceView(this@GravityFluidWallpaperService) {
            /**
             * Points GLSurfaceView at the engine's surface holder, because the view is never added
             * to a window.
             */
            override fun getHolder(): SurfaceHolder = this@GravityFluidEngine.surfaceHolder
            /**
             * Calls the window-detach hook by hand to shut down the GL thread, since no window
             * ever detaches this view.
             */
            fun detach() = onDetachedFromWindow()
        }
    }

    companion object {
        /** Number of preview engines currently alive in this process. */
        private var previewCount = 0
    }
}
