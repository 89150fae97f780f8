/*
 * GLSurfaceView hosting a particle fluid simulation that GravityFluidRenderer draws on an OpenGL
 * ES 3 context. The gravity sensor feeds the simulation's touch input directly. Material, scene,
 * gain and reset changes are queued to the GL thread through companion helpers, so they run in
 * call order. Opacity and the frame callback go to the scene renderer on the calling thread.
 */
package com.lanbenix.fluidwallpaper.engine

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn
import app.render.CachedTexture
import app.render.GravityFluidRenderer

class ParticleFluidView @JvmOverloads constructor(
    context: Context,
    attrs: android.util.AttributeSet? = null
) : GLSurfaceView(context, attrs) {

    private val renderer = FluidSimulation()
    private val sceneRenderer: GravityFluidRenderer
    private val gravitySensorManager: GravitySensorListener
    /**
     * Declared before the init block, so its false default is overwritten with true when
     * construction finishes; onResume starts the sensor only while this is true.
     */
    var sensorEnabled = false

    override fun onPause() {
        // The sensor is stopped before the GL thread pauses, and onResume restarts it only when it
        // is enabled and present.
        gravitySensorManager.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Frame timing is reset on the GL thread after resuming.
        queueEvent { applyResume(this) }
        if (sensorEnabled && gravitySensorManager.hasSensor) {
            gravitySensorManager.start()
        }
    }

    val tiltVector: FloatArray get() = renderer.getTouchPosition()
    val isSensorActive: Boolean get() = gravitySensorManager.hasSensor
    val sensorInfo: String get() = gravitySensorManager.sensorName
    val isSceneReady: Boolean get() = renderer.isFilling()
    val particleCount: Int get() = renderer.count

    init {
        val bufferFactory = GravityFluidRenderer.bufferFactory
        val applicationContext = context.applicationContext
        sceneRenderer = GravityFluidRenderer(applicationContext, renderer)
        gravitySensorManager = GravitySensorListener(context) { x, y -> renderer.setTouch(x, y) }
        setEGLContextClientVersion(3)
        // 8-bit RGBA with no depth or stencil buffer, unlike FluidView, which asks for 16-bit
        // depth.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        setPreserveEGLContextOnPause(true)
        setRenderer(sceneRenderer)
        setRenderMode(RENDERMODE_CONTINUOUSLY)
        sensorEnabled = true
    }

    companion object {
        const val DEFAULT_GAIN = 2.0f

        private fun applyReset(v: ParticleFluidView) {
            v.renderer.emitFill()
        }

        private fun applyResume(v: ParticleFluidView) {
            v.sceneRenderer.resetFrameTime()
        }

        private fun applyGravityGain(v: ParticleFluidView, value: Float) {
            v.renderer.setIntensity(value)
        }

        private fun applyScene(v: ParticleFluidView, cached: CachedTexture?) {
            v.sceneRenderer.setLayers(cached)
            // applyMaterial sets delayedStart from its reset flag before calling setMaterial, and
            // this clears it; because both run in queue order, a later setScene overrides an
            // earlier reset request.
            v.renderer.delayedStart = false
        }

        private fun applyMaterial(v: ParticleFluidView, reset: Boolean, material: String, intensity: Float?, creatures: List<CreatureSpawn>?) {
            v.renderer.delayedStart = reset
            v.renderer.setMaterial(material, intensity, creatures)
        }
    }

    val gravity: FloatArray
        get() = floatArrayOf(gravitySensorManager.rawX, gravitySensorManager.rawY, gravitySensorManager.rawZ)

    val gravityGain: Float
        get() = renderer.fillRatio

    fun setTransparency(value: Float) {
        sceneRenderer.setOpacity(value)
    }

    fun setMaterial(material: String, intensity: Float? = null, creatures: List<CreatureSpawn>? = null, reset: Boolean = false) {
        queueEvent { applyMaterial(this, reset, material, intensity, creatures) }
    }

    fun setScene(cached: CachedTexture?) {
        queueEvent { applyScene(this, cached) }
    }

    fun setOnFrameListener(listener: (Bitmap) -> Unit) {
        sceneRenderer.setFrameCallback(listener)
    }

    fun setGravityGain(value: Float) {
        queueEvent { applyGravityGain(this, value) }
    }

    fun reset() {
        queueEvent { applyReset(this) }
    }

    fun stopSensor() {
        gravitySensorManager.stop()
    }

    fun setSensorFlags(flipX: Boolean, flipY: Boolean) {
        gravitySensorManager.invertX = flipX
        gravitySensorManager.invertY = flipY
    }
}
