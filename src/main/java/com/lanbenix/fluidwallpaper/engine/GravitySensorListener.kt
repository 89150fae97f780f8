/*
 * Listens to the gravity sensor, or to the accelerometer where there is no gravity sensor, and
 * turns each reading into a screen-aligned tilt vector passed to onGravity. Each reading is
 * negated, rotated to match the display, scaled to units of g, zeroed inside a small dead zone,
 * clamped to length 1 and optionally mirrored per axis. start and stop are idempotent, and stop
 * reports a zero vector.
 */
package com.lanbenix.fluidwallpaper.engine

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager

class GravitySensorListener(
    context: Context,
    private val onGravity: (Float, Float) -> Unit
) : SensorEventListener {
    private val appContext = context.applicationContext
    private val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val sensor: Sensor?
    private val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    private var registered = false

    /**
     * Unprocessed sensor values, written on the sensor callback thread.
     */
    @Volatile
    var rawX = 0f
        private set

    @Volatile
    var rawY = 0f
        private set

    @Volatile
    var rawZ = 0f
        private set

    @Volatile
    var invertX = false

    @Volatile
    var invertY = false

    init {
        sensor = sensorManager?.let {
            it.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
    }

    fun start() {
        if (registered) return 
        val target = sensor ?: return 
        val manager = sensorManager ?: return
        manager.registerListener(this, target, SensorManager.SENSOR_DELAY_GAME)
        registered = true
    }

    fun stop() {
        if (!registered) return
        sensorManager?.unregisterListener(this)
        registered = false
        // Reports zero tilt after unregistering.
        onGravity(0f, 0f)
    }

    val hasSensor: Boolean
        get() = sensor != null

    val sensorName: String
        get() = when (sensor?.type) {
            Sensor.TYPE_GRAVITY -> "gravity (fused)"
            Sensor.TYPE_ACCELEROMETER -> "accelerometer"
            else -> "none"
        }

    override fun onSensorChanged(event: SensorEvent) {
        rawX = event.values[0]
        rawY = event.values[1]
        rawZ = if (event.values.size > 2) event.values[2] else 0f

        var px = -event.values[0]
        var py = -event.values[1]

        when (windowManager?.defaultDisplay?.rotation) {
            // At 90 degrees, a vector (a, b) becomes (b, -a).
            Surface.ROTATION_90 -> { val t = px; px = py; py = -t }
            Surface.ROTATION_180 -> { px = -px; py = -py }
            Surface.ROTATION_270 -> { val t = px; px = -py; py = t }
        }

        px /= SensorManager.GRAVITY_EARTH
        py /= SensorManager.GRAVITY_EARTH
        
        val amplitude = kotlin.math.sqrt(px * px + py * py)
        // An amplitude under 0.03 g, as with a phone lying flat, yields zero instead of small
        // drifting values.
        if (amplitude < DEAD_ZONE) {
            onGravity(0f, 0f)
            return
        }
        // Only over-long vectors are scaled. For example, (1.2, 0.5) has length 1.3 and becomes
        // about (0.92, 0.38), keeping its direction.
        if (amplitude > 1f) {
            px /= amplitude
            py /= amplitude
        }
        
        if (invertX) px = -px
        if (invertY) py = -py
        
        onGravity(px, py)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val DEAD_ZONE = 0.03f
    }
}
