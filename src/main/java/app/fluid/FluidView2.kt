/*
 * Hosts the fluid renderer in a GLSurfaceView and keeps the renderer's pause flag in step with the
 * render mode. configureGL has to run before setFluidRenderer, because GLSurfaceView rejects a
 * client version that is set after the renderer. Pause changes are queued onto the GL thread, so
 * they apply in order with the frames.
 */
package app.fluid

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import com.lanbenix.fluidwallpaper.R
import android.util.AttributeSet
import extensions.ToastHelper

open class FluidView2(context: Context, attrs: AttributeSet? = null) : GLSurfaceView(context, attrs) {
    private var continuousRender = true
    private var renderer: FluidRenderer? = null

    fun configureGL() {
        try {
            preserveEGLContextOnPause = true
            setEGLContextClientVersion(2)
        } catch (e: RuntimeException) {
            ToastHelper.show(
                context,
                R.string.error
            )
        }
    }

    fun setContinuousRender(continuous: Boolean) {
        continuousRender = continuous
        renderMode = if (continuous) RENDERMODE_CONTINUOUSLY else RENDERMODE_WHEN_DIRTY
        // Continuous mode unpauses the renderer, and on-demand mode pauses it.
        queueEvent { applyRenderPause(continuous) }
    }

    fun setFluidRenderer(fluidRenderer: FluidRenderer) {
        renderer = fluidRenderer
        setRenderer(fluidRenderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The renderer is paused before the resize is handled and restored from continuousRender
        // after super returns.
        queueEvent { pauseRenderer() }
        super.surfaceChanged(holder, format, width, height)
        queueEvent { syncPausedWithMode() }
    }

    internal fun applyRenderPause(continuous: Boolean) {
        renderer?.setPaused(!continuous)
    }

    internal fun pauseRenderer() {
        renderer?.setPaused(true)
    }

    internal fun syncPausedWithMode() {
        renderer?.setPaused(!continuousRender)
    }

    companion object {
        const val TAG = "FluidView"
    }
}
