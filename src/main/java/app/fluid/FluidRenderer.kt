/*
 * Feeds a native fluid simulation from the GL thread. Surface creation reports half-float GPU
 * support, and reports a context restart only when an activity is present. Each unpaused frame
 * copies the queued motion events into a reusable buffer, recycles the originals and forwards the
 * copies. updateApp then runs on every frame with the pause flag and the sensor angles.
 */
package app.fluid

import android.app.Activity
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.magicfluids.NativeInterface
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class FluidRenderer(
    private val activity: Activity?,
    private val nativeInterface: NativeInterface,
    private val sensorListener: SensorTracker
) : GLSurfaceView.Renderer {

    @Volatile
    private var paused = false
    private val events = MotionEventBuffer()

    fun setPaused(newPaused: Boolean) {
        paused = newPaused
    }

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        val extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS)!!
        // Half-float textures count as usable only when both the base extension and the
        // linear-filtering extension are listed.
        val textureHalfFloat = extensions.contains("GL_OES_texture_half_float") &&
            extensions.contains("GL_OES_texture_half_float_linear")
        val colorBufferHalfFloat = extensions.contains("GL_EXT_color_buffer_half_float")
        nativeInterface.setAvailableGPUExtensions(textureHalfFloat, colorBufferHalfFloat)
        if (activity == null) {
            return
        }
        nativeInterface.onGLContextRestarted()
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        nativeInterface.windowChanged(width, height)
    }

    override fun onDrawFrame(gl: GL10) {
        if (!paused) {
            events.count = 0
            // The queue size is read once, so only events queued before the frame starts are
            // drained; later ones wait for the next frame.
            val pendingCount = MotionEventDispatcher.pendingEvents.size
            while (events.count < pendingCount) {
                MotionEventDispatcher.pendingEvents.poll()?.let { event ->
                    val slot = events.count++
                    events.events[slot]!!.set(event)
                    // Once its contents are copied into the buffer slot, the original event object
                    // goes back to the free pool for reuse.
                    MotionEventDispatcher.freeEvents.add(event)
                }
            }
            var j = 0
            while (j < events.count) {
                // Beyond the first 32 events, events of type 2 are skipped
                if (j < 32 || events.events[j]!!.Type != 2) {
                    nativeInterface.onMotionEvent(events.events[j])
                }
                j++
            }
        }
        // This runs even while paused, so native code still gets the flag and the current sensor
        // angles.
        nativeInterface.updateApp(
            paused,
            false,
            sensorListener.pitch,
            sensorListener.roll,
            sensorListener.rotation
        )
    }
}
