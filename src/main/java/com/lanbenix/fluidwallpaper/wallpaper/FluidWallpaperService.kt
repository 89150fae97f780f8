/*
 * Runs a FluidView as a live wallpaper. Each engine builds an EngineView that draws into the
 * engine's own surface, applies the theme to it through ConfigUtils.applyThemeToEngine, pauses or
 * resumes it with visibility and forwards touches to it. A local broadcast with
 * ACTION_START_WALLPAPER applies the theme again to the same view. The view must exist before the
 * theme is applied and before the receiver is registered. On destroy the receiver goes first, then
 * the view is paused and detached.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.utils.ConfigUtils
import com.lanbenix.fluidwallpaper.engine.FluidView

/**
 * The classic fluid live wallpaper: runs the saved config and theme (or the custom pair) and
 * reloads them when the app announces a newly applied wallpaper.
 */
class FluidWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = GLEngine()

    inner class GLEngine : Engine() {
        lateinit var engineView: EngineView
            private set

        // LocalBroadcastManager delivers on the main thread; each matching broadcast reapplies the
        // theme to the existing view rather than building a new one.
        private val reloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                ConfigUtils.instance.applyThemeToEngine(this@FluidWallpaperService, engineView)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Without this the framework does not deliver onTouchEvent to the engine.
            setTouchEventsEnabled(true)
            engineView = EngineView()
            ConfigUtils.instance.applyThemeToEngine(this@FluidWallpaperService, engineView)
            // Registered only after engineView is assigned, because the receiver reads the
            // lateinit property and would throw if a broadcast came first.
            LocalBroadcastManager.getInstance(this@FluidWallpaperService)
                .registerReceiver(reloadReceiver, IntentFilter(ACTION_START_WALLPAPER))
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) engineView.onResume() else engineView.onPause()
        }

        override fun onTouchEvent(event: MotionEvent) {
            engineView.dispatchTouch(event)
        }

        override fun onDestroy() {
            // Unregistered first, so no broadcast reapplies a theme to a view that is being torn
            // down.
            LocalBroadcastManager.getInstance(this@FluidWallpaperService).unregisterReceiver(reloadReceiver)
            engineView.onPause()
            engineView.detach()
            super.onDestroy()
        }

        /** The fluid view drawing into the wallpaper engine's surface. */
        inner class EngineView : FluidView(this@FluidWallpaperService) {
            /**
             * The view is never added to a window, so it is pointed at the wallpaper engine's
             * surface instead.
             */
            override fun getHolder(): SurfaceHolder = this@GLEngine.surfaceHolder

            /** onDetachedFromWindow stops the GLSurfaceView render thread. */
            fun detach() = onDetachedFromWindow()
        }
    }

    companion object {
        const val ACTION_START_WALLPAPER = "action_start_wallpaper"
    }
}
