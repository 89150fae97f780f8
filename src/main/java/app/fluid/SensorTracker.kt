/*
 * Keeps the latest accelerometer readings and the screen rotation for other code to read. The
 * constructor looks up the default accelerometer, which may be null. onSensorChanged copies
 * values[1] into pitch and values[0] into roll, and reads the display rotation on each event.
 * unregister detaches the listener only while registered is true.
 */
package app.fluid

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.WindowManager

class SensorTracker(private val application: Application, context: Context?) :
    SensorEventListener {
    private var sensorManager: SensorManager?
    private var sensor: Sensor?
    var pitch: Float = 0f
        private set
    var roll: Float = 0f
        private set
    var rotation: Int = 0
        private set
    var registered: Boolean = false

    fun unregister() {
        if (registered) {
            sensorManager?.unregisterListener(this)
            registered = false
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val values = event.values.clone()

        pitch = values[1]
        roll = values[0]

        val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        rotation = wm!!.defaultDisplay.rotation
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    init {
        sensorManager = context!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }
}
