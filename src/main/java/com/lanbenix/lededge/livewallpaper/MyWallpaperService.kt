/*
 * Draws CanvasRenderer frames on the main thread with a Handler. The frame Runnable draws once,
 * then reposts itself after FRAME_MS while the engine is visible and not stopped. onSurfaceChanged
 * sizes the renderer, loads the settings through WallpaperRenderer and starts the loop. Visibility
 * changes and broadcasts cancel any pending frame and post a new one, and visible and stopped
 * decide whether the loop goes on.
 */
package com.lanbenix.lededge.livewallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.lighting.preview.WallpaperRenderer
import com.lanbenix.lededge.render.CanvasRenderer
import com.lanbenix.lededge.ultis.PrefUtils

/**
 * The LED edge live wallpaper: the edge light drawn by CanvasRenderer from the finish_ settings
 * (the chooser's preview shows the working settings, which are not applied yet). The app's
 * actionSetLiveWallpaper broadcast reloads the settings, or with actionStopLiveWallpaper
 * "stop" pauses the drawing and "run" resumes it with the settings reloaded.
 */
class MyWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = EdgeEngine()

    inner class EdgeEngine : Engine() {
        val renderer = CanvasRenderer(this@MyWallpaperService)
        // On the main looper, frames, the receiver and the lifecycle callbacks share one thread,
        // so visible and stopped need no locking.
        private val handler = Handler(Looper.getMainLooper())
        private var visible = false
        private var stopped = false
        private val frame = object : Runnable {
            override fun run() {
                drawFrame()
                // Clearing any other pending copy before reposting keeps at most one frame queued,
                // even when a broadcast or a visibility change has posted one too.
                handler.removeCallbacks(this)
                if (visible && !stopped) handler.postDelayed(this, FRAME_MS)
            }
        }
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing or unknown extra counts as a plain reload. "stop" does not reload, and
                // "run" reloads before resuming.
                when (intent.getStringExtra(EXTRA_STOP)) {
                    "stop" -> stopped = true
                    "run" -> { stopped = false; loadSettings() }
                    else -> loadSettings()
                }
                // Cancelling, then posting, restarts the loop at once. When stopped, nothing is
                // posted, so the last frame stays on screen.
                handler.removeCallbacks(frame)
                if (visible && !stopped) handler.post(frame)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            LocalBroadcastManager.getInstance(this@MyWallpaperService)
                .registerReceiver(receiver, IntentFilter(ACTION_SET_LIVE_WALLPAPER))
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // resize must come first, because loadSettings hands renderer.width and
            // renderer.height to WallpaperRenderer.
            renderer.resize(width, height)
            loadSettings()
            // Posted even while hidden: one frame is drawn at the new size, and the loop goes on
            // only if visible.
            handler.post(frame)
        }

        /** Pushes the stored settings into the renderer, as the preview screen does. */
        fun loadSettings() {
            // The two action strings double here as the key sets for the preview engine and the
            // home engine.
            val keys = if (isPreview) ACTION_DEMO else ACTION_SET_LIVE_WALLPAPER
            renderer.gradient = PrefUtils.getGradient(this@MyWallpaperService)
            renderer.mode = PrefUtils.getMode(this@MyWallpaperService)
            WallpaperRenderer(renderer, this@MyWallpaperService, renderer.width, renderer.height).apply {
                drawBackground(keys)
                applyShapeSettings(keys)
                applyColorPrefs(keys)
                applySpeedAndSize(keys)
                applyHoleSettings(keys)
                applyNotchSettings(keys)
                applyInfinitySettings(keys)
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            handler.removeCallbacks(frame)
            // stopped is not checked here, so a stopped engine draws one frame when shown and then
            // halts.
            if (visible) handler.post(frame)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // Cleared so a frame already running does not repost onto a dead surface.
            visible = false
            handler.removeCallbacks(frame)
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            handler.removeCallbacks(frame)
            LocalBroadcastManager.getInstance(this@MyWallpaperService).unregisterReceiver(receiver)
            super.onDestroy()
        }

        private fun drawFrame() {
            val holder = surfaceHolder
            // lockCanvas returns null while the surface is not ready; that frame is skipped.
            val canvas = holder.lockCanvas() ?: return
            try {
                renderer.draw(canvas)
            } finally {
                // In finally, so the canvas is posted and the surface unlocked even if draw
                // throws.
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }

    companion object {
        const val ACTION_SET_LIVE_WALLPAPER = "com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper"
        const val EXTRA_STOP = "com.cutestudio.edge.lighting.colors.actionStopLiveWallpaper"
        private const val ACTION_DEMO = "com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper"
        /**
         * 16 ms between frames, about 62 frames per second at most, plus the draw time.
         */
        private const val FRAME_MS = 16L
    }
}
