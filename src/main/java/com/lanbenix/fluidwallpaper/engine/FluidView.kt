/*
 * GLSurfaceView that runs the fluid renderer on an OpenGL ES 3 context and feeds it touch, gravity
 * sensor, configuration and media input. Public methods are called on the UI side and hand work to
 * the GL thread with queueEvent, wrapping each call in a private companion helper that calls into
 * FluidRenderer. Bitmap and video setters first post to the main looper and only then queue. Touch
 * events are copied before queuing, and the helper recycles each copy after the renderer has
 * consumed it. The visible flag, toggled by pause, resume and setVisible, gates dispatchTouch.
 */
package com.lanbenix.fluidwallpaper.engine

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.MotionEvent
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.Theme
import extensions.ToastHelper

open class FluidView : GLSurfaceView {
    /**
     * When false, dispatchTouch drops all input; rendering and the other queue methods are not
     * affected.
     */
    private var visible = true
    private val renderer: FluidRenderer
    private val gravitySensorManager: GravitySensorListener

    constructor(context: Context) : super(context) {
        renderer = FluidRenderer(
            this,
            false
        )


        // Each gravity reading goes straight to renderer.setGravity from the listener's callback,
        // not through queueEvent.
        gravitySensorManager =
            GravitySensorListener(
                context
            ) { x: Float, y: Float ->
                renderer.setGravity(
                    x,
                    y
                )
            }

        try {

            // These settings must come before setRenderer, which GLSurfaceView accepts only once;
            // the chooser asks for 8-bit RGBA, a 16-bit depth buffer and no stencil.
            preserveEGLContextOnPause = true
            setEGLContextClientVersion(3)

            super.setEGLConfigChooser(8, 8, 8, 8, 16, 0)

            setRenderer(renderer)

            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        } catch (e: RuntimeException) {
            ToastHelper.show(context, R.string.error)
        }
    }

    fun queueSingleTap(event: MotionEvent) {
        // The copy is needed because the caller's event can be recycled once dispatch returns,
        // which may be before the GL thread runs the queued block.
        val copy = MotionEvent.obtain(event)
        queueEvent {
            applySingleTap(
                this,
                copy
            )
        }
    }

    fun queueTouchMove(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent {
            applyTouchMove(
                this,
                copy
            )
        }
    }

    fun queueTouchCancel(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent {
            applyTouchCancel(
                this,
                copy
            )
        }
    }

    fun queueTouchUp(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent {
            applyTouchEnd(
                this,
                copy
            )
        }
    }

    fun resetSimulation() {
        // The sensor is stopped here and restarted only by onResume.
        gravitySensorManager.stop()
        queueEvent {
            applyReleaseVideo(
                this
            )
        }
    }

    fun splatRandomPosition() {
        queueEvent {
            applySplatRandomPosition(
                this
            )
        }
    }

    fun getGravityVector(): FloatArray {
        return floatArrayOf(
            gravitySensorManager.rawX,
            gravitySensorManager.rawY,
            gravitySensorManager.rawZ
        )
    }

    fun queueSplatReset() {
        queueEvent {
            applySplatReset(
                this
            )
        }
    }

    fun dispatchTouch(event: MotionEvent) {
        if (!visible) {
            return
        }

        // ANDing with actionMasked yields the masked action and drops the pointer-index bits:
        // ACTION_POINTER_DOWN for pointer 1 is 0x0105, its masked form is 0x0005, and 0x0105 and
        // 0x0005 is 0x0005, so it matches the POINTER_DOWN branch.
        val action = event.action and event.actionMasked

        when (action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                queueTouchDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                queueTouchMove(event)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                queueTouchUp(event)
            }

            MotionEvent.ACTION_CANCEL -> {
                queueTouchCancel(event)
            }

            else -> {}
        }
    }

    fun setFlags(flipX: Boolean, flipY: Boolean) {
        gravitySensorManager.invertX = flipX
        gravitySensorManager.invertY = flipY
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        // Posted to the main looper before queueEvent, so the bitmap enters the GL queue only when
        // the main thread runs this block, behind any event queued directly in the meantime.
        android.os.Handler(Looper.getMainLooper()).post {
            queueBitmap(
                this,
                bitmap
            )
        }
    }

    fun applyConfigAndTheme(context: Context, config: Config, theme: Theme, textCustomChange: Boolean) {
        queueEvent {
            applyConfigWithTheme(
                this,
                config,
                textCustomChange
            )
        }

        // The theme is never sent to the renderer; it only decides whether config and theme are
        // both saved as the custom slot, and saving happens on the calling thread without waiting
        // for the GL apply.
        if (theme.isCustom == true) {
            AppPrefs.create(context).customConfig = config.toJson()
            AppPrefs.create(context).customTheme = theme.toJson()
        }
    }

    fun queueConfig(config: Config, textCustomChange: Boolean) {
        queueEvent {
            applyConfigOnly(
                this,
                config,
                textCustomChange
            )
        }
    }

    fun setOverlayBitmap(bitmap: Bitmap) {
        android.os.Handler(Looper.getMainLooper()).post {
            queueOverlayBitmap(
                this,
                bitmap
            )
        }
    }

    override fun onPause() {
        super.onPause()
        visible = false
        gravitySensorManager.stop()
    }

    override fun onResume() {
        super.onResume()
        visible = true
        // Restarts the sensor stopped by onPause or resetSimulation, but only if the device
        // reports one.
        if (gravitySensorManager.hasSensor) {
            gravitySensorManager.start()
        }
    }

    fun getSensorValues(): FloatArray {
        return renderer.force
    }

    fun hasSensor(): Boolean {
        return gravitySensorManager.hasSensor
    }

    fun setLongPress(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent {
            applyLongPress(
                this,
                copy
            )
        }
    }

    fun setVideoPath(path: String?) {
        android.os.Handler(Looper.getMainLooper()).post {
            queueVideoPath(
                this,
                path
            )
        }
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun getSensorName(): String {
        return gravitySensorManager.sensorName
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun queueTouchDown(event: MotionEvent) {
        val copy = MotionEvent.obtain(event)
        queueEvent {
            applyTouchDown(
                this,
                copy
            )
        }
    }

    companion object {
        const val TAG = "FluidView"

        /**
         * Runs on the GL thread and recycles the copy made in queueSingleTap once the renderer is
         * done; the other MotionEvent helpers below follow the same rule.
         */
        private fun applySingleTap(fluidView: FluidView, event: MotionEvent) {
            fluidView.renderer.onSingleTap(event)
            event.recycle()
        }

        private fun applyTouchMove(fluidView: FluidView, event: MotionEvent) {
            fluidView.renderer.onPointersMove(event)
            event.recycle()
        }

        private fun applyTouchDown(fluidView: FluidView, event: MotionEvent) {
            fluidView.renderer.onPointersDown(event)
            event.recycle()
        }

        private fun applyTouchCancel(fluidView: FluidView, event: MotionEvent) {
            fluidView.renderer.onMultiTouchMove(event)
            event.recycle()
        }

        private fun applyTouchEnd(fluidView: FluidView, event: MotionEvent) {
            fluidView.renderer.onPointersUp(event)
            event.recycle()
        }

        private fun applyReleaseVideo(fluidView: FluidView) {
            fluidView.renderer.releaseVideo()
        }

        private fun applySplatRandomPosition(fluidView: FluidView) {
            fluidView.renderer.splatRandomPosition()
        }

        private fun applySplatReset(fluidView: FluidView) {
            fluidView.renderer.requestSplatReset()
        }

        private fun applyLongPress(fluidView: FluidView, event: MotionEvent) {
            fluidView.renderer.startLongPress(event)
            event.recycle()
        }

        /**
         * Runs on the main thread from setVideoPath, then queues the actual apply on the GL
         * thread; a null path is passed through unchanged.
         */
        private fun queueVideoPath(fluidView: FluidView, path: String?) {
            fluidView.queueEvent {
                applyVideoPath(
                    fluidView,
                    path
                )
            }
        }

        private fun applyVideoPath(fluidView: FluidView, path: String?) {
            fluidView.renderer.setVideoBackground(path)
        }

        private fun queueBitmap(fluidView: FluidView, bitmap: Bitmap) {
            fluidView.queueEvent {
                applyBitmap(
                    fluidView,
                    bitmap
                )
            }
        }

        private fun applyBitmap(fluidView: FluidView, bitmap: Bitmap) {
            fluidView.renderer.setBackgroundBitmap(bitmap)
        }

        /**
         * applyConfigWithTheme and applyConfigOnly make the same renderer call; only their callers
         * differ, since applyConfigAndTheme also persists custom settings.
         */
        private fun applyConfigWithTheme(fluidView: FluidView, config: Config, textCustomChange: Boolean) {
            fluidView.renderer.applyConfig(
                config,
                textCustomChange
            )
        }

        private fun applyConfigOnly(fluidView: FluidView, config: Config, textCustomChange: Boolean) {
            fluidView.renderer.applyConfig(
                config,
                textCustomChange
            )
        }

        private fun queueOverlayBitmap(fluidView: FluidView, bitmap: Bitmap) {
            fluidView.queueEvent {
                applyOverlayBitmap(
                    fluidView,
                    bitmap
                )
            }
        }

        private fun applyOverlayBitmap(fluidView: FluidView, bitmap: Bitmap) {
            fluidView.renderer.setForegroundBitmap(bitmap)
        }
    }
}
