/*
 * Runs the gravity wallpaper engine end to end under Robolectric with a shadow accelerometer,
 * covering preset staging, delayed scene start, tilt input, visibility changes and the refill on
 * screen-off. The engine's simulator, tilt listener, GL view and renderer are private, so the
 * field helper reads them by reflection under their declared names, and renaming any of those
 * fields breaks this test. The GL view runs work on its own thread. For that reason drain first
 * idles the main looper and then waits for a marker queued behind everything already sent to that
 * thread.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.opengl.GLSurfaceView
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.render.GravityFluidRenderer
import com.lanbenix.fluidwallpaper.engine.FluidSimulation
import com.lanbenix.fluidwallpaper.engine.GravitySensorListener
import com.lanbenix.fluidwallpaper.engine.attachAsIfByFramework
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GravityFluidWallpaperServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)

    /**
     * Reads a declared field by name. A wrong name throws NoSuchFieldException, and because T is
     * reified, a wrong type throws ClassCastException right here.
     */
    private inline fun <reified T> GravityFluidWallpaperService.GravityFluidEngine.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** Runs the main looper's posts, then everything queued on the GL thread so far. */
    private fun GravityFluidWallpaperService.GravityFluidEngine.drain() {
        shadowOf(Looper.getMainLooper()).idle()
        val done = CountDownLatch(1)
        // GLSurfaceView runs queued events in order, so once this marker counts down, every
        // earlier GL event has run. The five-second cap turns a stalled GL thread into a failure
        // instead of a hang.
        field<GLSurfaceView>("glView").queueEvent { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /**
     * The preview flag goes to attachAsIfByFramework ahead of onCreate, so the engine already
     * knows whether it is the preview or the real wallpaper when it is created.
     */
    private fun engine(service: GravityFluidWallpaperService, preview: Boolean) =
        (service.onCreateEngine() as GravityFluidWallpaperService.GravityFluidEngine).apply {
            attachAsIfByFramework(preview)
            onCreate(surfaceHolder)
        }

    @Test
    fun theWallpaperRunsTheStagedPresetTiltsWithTheSensorWhileVisibleAndRefillsOnScreenOff() {
        // Added before the service exists, so the accelerometer is already listed when the engines
        // are built.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val service = Robolectric.setupService(GravityFluidWallpaperService::class.java)
        GravityPresetStore.unlockItem(service, GravityItem.Preset(GravityPreset.AQUARIUM))
        // The picker's preview engine is alive when the real one starts: the staged preset is committed.
        val previewEngine = engine(service, preview = true)
        val engine = engine(service, preview = false)
        assertEquals(GravityPreset.AQUARIUM.id, AppPrefs.create(service).gravityPreset)

        val sim = engine.field<FluidSimulation>("simulator")
        val sensor = engine.field<GravitySensorListener>("tiltSensor")
        assertTrue("a preset waits for its scene", sim.delayedStart)
        engine.onVisibilityChanged(true)
        var waits = 0
        // Polls at most 50 times, 100 ms apart, with a drain on each pass. That gives the scene
        // about five seconds to install before delayedStart is checked.
        while (sim.delayedStart && waits++ < 50) { Thread.sleep(100); engine.drain() }
        assertFalse("the scene is installed", sim.delayedStart)
        assertEquals(GravityPreset.AQUARIUM.material, sim.material.id)
        assertTrue(sensors.hasListener(sensor))

        // The frame sizes the tank; the preset's creatures are in it. Tilt the right edge down.
        engine.field<GravityFluidRenderer>("renderer").apply { onSurfaceChanged(null, 270, 540); onDrawFrame(null) }
        // The expected count sums the count of each creature entry; for example, entries of 3 and
        // 2 would expect 5 creatures.
        assertEquals(GravityPreset.AQUARIUM.creatures.sumOf { it.count }, sim.creatureSystem.allCreatures.size)
        // An x reading of minus one g with y and z at zero. The 240 updates of 1/60 s that follow
        // are four simulated seconds, after which dirX must sit within 1e-4 of 1 and some
        // particles must exist.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(-SensorManager.GRAVITY_EARTH, 0f, 0f)).build())
        repeat(240) { sim.update(1 / 60f) }
        assertEquals(1f, sim.dirX, 1e-4f)
        assertTrue(sim.count > 0)

        // Hiding the engine unregisters the tilt listener and resets the touch position to (0, 0).
        engine.onVisibilityChanged(false)
        assertFalse(sensors.hasListener(sensor))
        assertArrayEquals(floatArrayOf(0f, 0f), sim.getTouchPosition(), 0f)

        // Screen off: the tank empties and fills again.
        service.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // The drain lets the engine's screen-off handling reach the GL thread before count and
        // filling are read.
        engine.drain()
        assertEquals(0, sim.count)
        assertTrue(sim.isFilling())

        // Showing the engine again registers the same listener instance that was removed above.
        engine.onVisibilityChanged(true)
        assertTrue(sensors.hasListener(sensor))
        // The real engine is destroyed first, then the preview engine that was created before it.
        engine.onDestroy()
        previewEngine.onDestroy()
    }
}
