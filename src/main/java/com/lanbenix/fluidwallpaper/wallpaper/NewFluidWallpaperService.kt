/*
 * Runs the native fluid engine as a live wallpaper. Each engine owns one NativeInterface and one
 * SensorTracker. onCreate hands the native side the assets, builds an EngineView with a
 * FluidRenderer over both, creates the native state at the surface's size, loads the config
 * through ConfigUtils and resumes it. Visibility drives the view's render thread, continuous
 * rendering and the sensors, and becoming visible consumes a pending reload flag from
 * Config.LWPCurrent. Touches go to MotionEventDispatcher, and teardown stops the sensors and the
 * render thread before the native state is destroyed.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.fluid.FluidRenderer
import app.fluid.FluidView2
import app.fluid.MotionEventDispatcher
import app.fluid.SensorTracker
import app.utils.ConfigUtils
import com.magicfluids.Config
import com.magicfluids.NativeInterface

/**
 * The new (native) engine's live wallpaper: runs the saved theme's preset and reloads it when the
 * app flags a reload (ReloadRequired, or ReloadRequiredPreview for the chooser's preview).
 */
class NewFluidWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = NewEngine()

    inner class NewEngine : Engine() {
        val nativeInterface = NativeInterface()
        private lateinit var sensorTracker: SensorTracker
        lateinit var engineView: EngineView
            private set

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            val ctx = this@NewFluidWallpaperService
            nativeInterface.setAssetManager(assets)
            sensorTracker = SensorTracker(application, ctx)
            engineView = EngineView().apply {
                // configureGL runs before setFluidRenderer because GLSurfaceView rejects EGL
                // configuration calls made after its renderer is set.
                configureGL()
                setFluidRenderer(FluidRenderer(null, nativeInterface, sensorTracker))
            }
            // The surface's size at creation, plus isPreview, which tells the native side whether
            // this is the chooser's preview engine.
            val size = surfaceHolder.surfaceFrame
            nativeInterface.onCreate(size.width(), size.height(), isPreview)
            ConfigUtils.instance.updateNativeConfig(ctx, nativeInterface)
            nativeInterface.onResume()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                val config = Config.LWPCurrent
                // Each engine kind checks only its own flag, so a preview reload does not consume
                // the home-screen request, nor the reverse. The flag is cleared before reloading,
                // so one request gives one reload.
                if (if (isPreview) config.ReloadRequiredPreview else config.ReloadRequired) {
                    if (isPreview) config.ReloadRequiredPreview = false else config.ReloadRequired = false
                    ConfigUtils.instance.updateNativeConfig(this@NewFluidWallpaperService, nativeInterface)
                }
                engineView.onResume()
            } else {
                engineView.onPause()
                // While hidden, the engine also stops listening to sensors through the tracker.
                sensorTracker.unregister()
            }
            engineView.setContinuousRender(visible)
        }

        override fun onTouchEvent(event: MotionEvent) {
            MotionEventDispatcher.dispatchMotionEvent(event)
        }

        override fun onDestroy() {
            sensorTracker.unregister()
            // The render thread is stopped before nativeInterface.onDestroy, so the renderer that
            // was given nativeInterface is gone before the native state is destroyed.
            engineView.detach()
            nativeInterface.onDestroy()
            super.onDestroy()
        }

        /** The new engine's view drawing into the wallpaper engine's surface. */
        inner class EngineView : FluidView2(this@NewFluidWallpaperService) {
            /**
             * The view is never added to a window, so it renders into the wallpaper engine's
             * surface.
             */
            override fun getHolder(): SurfaceHolder = this@NewEngine.surfaceHolder

            /** onDetachedFromWindow stops the GLSurfaceView render thread. */
            fun detach() = onDetachedFromWindow()
        }
    }
}
