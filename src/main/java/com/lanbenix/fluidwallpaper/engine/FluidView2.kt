/*
 * Wraps a GLSurfaceView around a FluidRenderer and moves calls from the UI thread onto the GL
 * thread through queueEvent, where the companion functions forward them to the renderer. Touch
 * events are copied before queuing and recycled once the renderer has used them. Bitmaps and the
 * video path take an extra hop: they are first posted to the main looper, then queued. The visible
 * flag gates touch input and decides whether the renderer is unpaused after a surface change.
 */
package com.lanbenix.fluidwallpaper.engine

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.Config
import extensions.showToast

class FluidView2(context: Context) : GLSurfaceView(context) {
    /**
     * Written from the UI thread and read on the GL thread in syncPausedWithVisibility.
     */
    private var visible = true
    /**
     * Must be set through setFluidRenderer before any queued dispatch runs. Every companion
     * function reads it and would throw if it were still uninitialised.
     */
    private lateinit var fluidRenderer: FluidRenderer

    fun isVisible(): Boolean = visible

    fun setVisible(value: Boolean) {
        visible = value
    }

    /**
     * queueEvent runs in order on the GL thread. The renderer is therefore paused across the
     * resize, then paused or resumed to match visible afterwards.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        queueEvent { pauseRendering(this) }
        super.surfaceChanged(holder, format, width, height)
        queueEvent { syncPausedWithVisibility(this) }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        queueEvent { pauseOnSurfaceDestroyed(this) }
        super.surfaceDestroyed(holder)
    }

    fun setupEglContext() {
        // GLSurfaceView rejects these settings with an IllegalStateException once a renderer is
        // set, so this must run before setFluidRenderer. Any RuntimeException here only shows an
        // error toast.
        try {
            preserveEGLContextOnPause = true
            setEGLContextClientVersion(3)
            setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        } catch (e: RuntimeException) {
            context.showToast(R.string.error)
        }
    }

    fun setFluidRenderer(renderer: FluidRenderer) {
        fluidRenderer = renderer
        setRenderer(fluidRenderer)
        // Continuous rendering stays in effect until setInteractive(false) switches to on-demand
        // rendering.
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    fun startRendering() {
        queueEvent { startRenderer(this) }
    }

    fun setLongPress(touchEvent: MotionEvent) {
        // The framework may reuse the original event after dispatch returns. A copy is therefore
        // queued, and the dispatch function recycles it once the renderer is done.
        val copy = MotionEvent.obtain(touchEvent)
        queueEvent { dispatchLongPress(this, copy) }
    }

    fun setConfig(config: Config, reload: Boolean) {
        queueEvent { applyConfig(this, config, reload) }
    }

    fun refreshFrame() {
        queueEvent { dispatchRefresh(this) }
    }

    fun setInteractive(interactive: Boolean) {
        visible = interactive
        // Non-interactive mode renders only on request and also pauses the renderer on the GL
        // thread.
        renderMode = if (interactive) RENDERMODE_CONTINUOUSLY else RENDERMODE_WHEN_DIRTY
        queueEvent { dispatchInteractive(this, interactive) }
    }

    fun setWallpaperBitmap(bitmap: android.graphics.Bitmap) {
        // A new main-looper Handler is made on each call. The bitmap reaches the renderer only
        // after this post runs and dispatchWallpaperBitmap queues it to the GL thread.
        Handler(Looper.getMainLooper()).post { dispatchWallpaperBitmap(this, bitmap) }
    }

    fun setOverlayBitmap(bitmap: Bitmap) {
        Handler(Looper.getMainLooper()).post { dispatchOverlayBitmap(this, bitmap) }
    }

    fun setVideoPath(value: String?) {
        Handler(Looper.getMainLooper()).post { dispatchVideoPath(this, value) }
    }

    private fun touchDown(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent { dispatchTouchDown(this, copy) }
    }

    private fun touchMove(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent { dispatchTouchMove(this, copy) }
    }

    fun touchDrag(touchEvent: MotionEvent) {
        val copy = MotionEvent.obtain(touchEvent)
        queueEvent { dispatchTouchDrag(this, copy) }
    }

    private fun touchCancel(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent { dispatchTouchCancel(this, copy) }
    }

    private fun touchUp(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent { dispatchTouchUp(this, copy) }
    }

    fun handleTouch(touchEvent: MotionEvent) {
        if (!visible) return
        // Masking action with actionMasked yields actionMasked, so the pointer-index bits are
        // dropped. Cancel goes to touchCancel; other actions are ignored.
        when ((touchEvent.action and touchEvent.actionMasked)) {
            MotionEvent.ACTION_DOWN -> touchDown(touchEvent)
            MotionEvent.ACTION_CANCEL -> touchCancel(touchEvent)
            MotionEvent.ACTION_MOVE -> touchMove(touchEvent)
            MotionEvent.ACTION_UP -> touchUp(touchEvent)
            // Extra fingers going down or up reuse the single-pointer down and up paths, so the
            // renderer receives the whole multi-pointer event.
            MotionEvent.ACTION_POINTER_DOWN -> touchDown(touchEvent)
            MotionEvent.ACTION_POINTER_UP -> touchUp(touchEvent)
        }
    }

    /**
     * Most functions here run on the GL thread via queueEvent. The exceptions are the bitmap and
     * video dispatchers: they run on the main thread and queue the actual work.
     */
    companion object FluidViewCompanion {
        fun dispatchTouchDown(view: FluidView2, event: MotionEvent) {
            view.fluidRenderer.onPointersDown(event)
            event.recycle()
        }

        fun dispatchTouchMove(view: FluidView2, event: MotionEvent) {
            view.fluidRenderer.onPointersMove(event)
            event.recycle()
        }

        fun dispatchTouchDrag(view: FluidView2, event: MotionEvent) {
            view.fluidRenderer.onSingleTap(event)
            event.recycle()
        }

        fun dispatchTouchCancel(view: FluidView2, event: MotionEvent) {
            view.fluidRenderer.onMultiTouchMove(event)
            event.recycle()
        }

        fun dispatchTouchUp(view: FluidView2, event: MotionEvent) {
            view.fluidRenderer.onPointersUp(event)
            event.recycle()
        }

        fun dispatchLongPress(view: FluidView2, event: MotionEvent) {
            view.fluidRenderer.startLongPress(event)
            event.recycle()
        }

        fun applyConfig(view: FluidView2, config: Config, reload: Boolean) {
            view.fluidRenderer.applyConfig(config, reload)
        }

        fun dispatchRefresh(view: FluidView2) {
            view.fluidRenderer.splatRandomPosition()
        }

        fun dispatchInteractive(view: FluidView2, interactive: Boolean) {
            view.fluidRenderer.setPaused(!interactive)
        }

        fun dispatchWallpaperBitmap(view: FluidView2, bitmap: android.graphics.Bitmap) {
            view.queueEvent { applyWallpaperBitmap(view, bitmap) }
        }

        fun dispatchOverlayBitmap(view: FluidView2, bitmap: Bitmap) {
            view.queueEvent { applyOverlayBitmap(view, bitmap) }
        }

        fun dispatchVideoPath(view: FluidView2, value: String?) {
            view.queueEvent { loadVideoPath(view, value) }
        }

        fun pauseRendering(view: FluidView2) {
            view.fluidRenderer.setPaused(true)
        }

        fun syncPausedWithVisibility(view: FluidView2) {
            view.fluidRenderer.setPaused(!view.visible)
        }

        fun pauseOnSurfaceDestroyed(view: FluidView2) {
            view.fluidRenderer.setPaused(true)
        }

        fun startRenderer(view: FluidView2) {
            view.fluidRenderer.setForegroundEnabled(false)
        }

        fun applyWallpaperBitmap(view: FluidView2, bitmap: android.graphics.Bitmap) {
            view.fluidRenderer.setBackgroundBitmap(bitmap)
        }

        fun applyOverlayBitmap(view: FluidView2, bitmap: Bitmap) {
            view.fluidRenderer.setForegroundBitmap(bitmap)
        }

        fun loadVideoPath(view: FluidView2, value: String?) {
            view.fluidRenderer.setVideoBackground(value)
        }

        const val TAG = "FluidView"
    }
}
