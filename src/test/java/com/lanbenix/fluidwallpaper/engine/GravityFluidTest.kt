/*
 * Robolectric tests for the gravity-driven particle fluid. FluidSimulation fills from an emitter,
 * settles to its water level and shifts when tilt from GravitySensorListener is forwarded into
 * setTouch. Other tests cover creatures spawned per material and preset, GravityFluidRenderer
 * sizing the world and stepping it by frame time, and FluidSolverPool's chunked parallel loop.
 * Simulation steps use a fixed STEP of 1/60 s, except in the renderer test, which relies on
 * wall-clock sleeps.
 */
package com.lanbenix.fluidwallpaper.engine

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import app.render.GravityFluidRenderer
import com.lanbenix.fluidwallpaper.engine.creature.CreatureBehavior
import com.lanbenix.fluidwallpaper.engine.creature.CreatureKind
import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.atomic.AtomicIntegerArray

@RunWith(RobolectricTestRunner::class)
class GravityFluidTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Steps until the emitter stops filling, then runs settleSteps more steps. The cap of 300
     * steps (5 s at STEP) turns a tank that never fills into a failed assertion rather than an
     * endless loop.
     */
    private fun FluidSimulation.fillAndSettle(settleSteps: Int) {
        var steps = 0
        while (isFilling() && steps < 300) { update(STEP); steps++ }
        assertFalse("the emitter fills the tank", isFilling())
        repeat(settleSteps) { update(STEP) }
    }

    /**
     * Averages px over the first count particles in double precision.
     */
    private fun FluidSimulation.meanX() = (0 until count).sumOf { px[it].toDouble() } / count

    /**
     * Builds a TYPE_GRAVITY event whose z value is always 0, so only the screen-plane components
     * matter.
     */
    private fun sensorEvent(x: Float, y: Float) =
        SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
            .setValues(floatArrayOf(x, y, 0f)).build()

    @Test
    fun filledTankSettlesToItsWaterLevelAndTiltThroughTheSensorMovesIt() {
        val sim = FluidSimulation()
        // The 0.3 is the filled fraction of the height. The water line expected below is therefore
        // worldHeight * 0.7 from the top.
        sim.setMaterial("water", 0.3f)
        sim.resize(270, 540)
        assertEquals("a new tank starts empty and fills", 0, sim.count)
        sim.fillAndSettle(120)

        // Nothing stays above the water line (y grows downward), and the body lies under it.
        val waterLine = sim.worldHeight * (1f - 0.3f)
        val top = (0 until sim.count).minOf { sim.py[it] }
        // The topmost particle must lie within 2.5 world units of the line on either side.
        assertTrue("surface $top near line $waterLine", top > waterLine - 2.5f && top < waterLine + 2.5f)
        assertTrue((0 until sim.count).all { sim.py[it] <= sim.worldHeight && sim.px[it] in 0f..sim.worldWidth })
        val leveledX = sim.meanX()
        // A level tank is centred: its mean x is within 1.5 of half the width.
        assertEquals(sim.worldWidth / 2.0, leveledX, 1.5)

        // The device's right edge goes down: the sensor reports -g on x, and the water runs right.
        val sensor = GravitySensorListener(context) { x, y -> sim.setTouch(x, y) }
        // Full -g on the sensor's x gives a pull of exactly 1 to the right, which dirX shows after
        // 120 steps.
        sensor.onSensorChanged(sensorEvent(-SensorManager.GRAVITY_EARTH, 0f))
        repeat(120) { sim.update(STEP) }
        assertEquals(1f, sim.dirX, 1e-4f)
        assertTrue("mean x ${sim.meanX()} moved right of $leveledX", sim.meanX() > leveledX + 2.5)
    }

    @Test
    fun sensorTiltIsScreenPullInUnitsOfGWithADeadZoneAClampAndInversion() {
        // The seed of 9s ensures that the exact-zero check further down can only pass if the
        // callback really ran.
        var last = floatArrayOf(9f, 9f)
        val sensor = GravitySensorListener(context) { x, y -> last = floatArrayOf(x, y) }

        // Upright at rest: the sensor reads +g on y, the pull is straight down the screen (-1 up).
        sensor.onSensorChanged(sensorEvent(0f, SensorManager.GRAVITY_EARTH))
        assertArrayEquals(floatArrayOf(0f, -1f), last, 1e-4f)
        // Under 0.03 g counts as no tilt.
        sensor.onSensorChanged(sensorEvent(0.2f, 0.1f))
        // Here 0.2 and 0.1 m/s² are about 0.020 g and 0.010 g, a length of about 0.023 g, which is
        // under the 0.03 g dead zone, so both outputs are 0.
        assertArrayEquals(floatArrayOf(0f, 0f), last, 0f)
        // Shakes above 1 g keep their direction at length 1.
        sensor.onSensorChanged(sensorEvent(-12f * SensorManager.GRAVITY_EARTH / 10f, -0.9f * SensorManager.GRAVITY_EARTH))
        // The readings -1.2 g and -0.9 g negate to (1.2, 0.9), of length 1.5. Scaled to length 1
        // that is (0.8, 0.6).
        assertArrayEquals(floatArrayOf(0.8f, 0.6f), last, 1e-4f)
        sensor.invertX = true
        sensor.onSensorChanged(sensorEvent(-0.5f * SensorManager.GRAVITY_EARTH, 0f))
        // Without inversion -0.5 g on x would give +0.5. With invertX set it gives -0.5.
        assertArrayEquals(floatArrayOf(-0.5f, 0f), last, 1e-4f)
    }

    @Test
    fun presetCreaturesSpawnAsTheTankFillsAndStayInsideTheFluid() {
        // The preset's config as the preview applies it: material, water level and creatures.
        val config = GravityPresetStore.defaultConfig(GravityItem.Preset(GravityPreset.TIDE_POOL))
        val sim = FluidSimulation()
        // The preset's material and creature layers are applied at a fill level of 0.45. Creatures
        // exist from resize on, one per spawn count, all dormant.
        sim.setMaterial(config.material, 0.45f, config.layers)
        sim.resize(270, 540)
        val tank = sim.creatureSystem
        assertEquals(MaterialLook.SEA, sim.material.look)
        assertEquals(GravityPreset.TIDE_POOL.creatures.sumOf { it.count }, tank.allCreatures.size)
        assertEquals(GravityPreset.TIDE_POOL.creatures.map { it.kind }, tank.species)
        assertTrue("creatures wait while the tank fills", tank.allCreatures.all { it.dormant })

        sim.fillAndSettle(150)
        for (c in tank.allCreatures) {
            assertFalse("${c.kind} entered", c.dormant)
            assertTrue("${c.kind} at ${c.x},${c.y} in the tank", c.x in 0f..sim.worldWidth && c.y in 0f..sim.worldHeight)
            // FLOAT creatures are exempt, but every other kind must sit where the sampled density
            // exceeds 0.35.
            if (c.kind.behavior() != CreatureBehavior.FLOAT) {
                assertTrue("${c.kind} at ${c.x},${c.y} in the fluid", sim.sampleDensity(c.x, c.y) > 0.35f)
            }
        }
    }

    @Test
    fun onlySeaWaterGetsTheDefaultCreaturesAndAnEmptyListGetsNone() {
        // A null spawn list means the material's defaults, which only sea water has. An empty list
        // means no creatures at all.
        fun creaturesOf(material: String, spawns: List<CreatureSpawn>?) = FluidSimulation().run {
            setMaterial(material, 0.25f, spawns)
            resize(90, 180)
            creatureSystem.allCreatures.map { it.kind }
        }
        assertEquals(FishTank.DEFAULT_SPAWNS.map { it.kind }, creaturesOf("sea_water", null))
        assertEquals(emptyList<CreatureKind>(), creaturesOf("water", null))
        assertEquals(emptyList<CreatureKind>(), creaturesOf("sea_water", emptyList()))
        // Unknown materials fall back to water.
        assertEquals(MaterialLook.WATER, FluidSimulation().apply { setMaterial("no_such") }.material.look)
    }

    @Test
    fun rendererSizesAndStepsTheSimulationFromFrameTimeAndHandsOnOneFrame() {
        val sim = FluidSimulation()
        val renderer = GravityFluidRenderer(context, sim)
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 90, 180)
        // scaleX maps world units to pixels: a 90 px surface over worldWidth.
        assertEquals(90f / sim.worldWidth, sim.scaleX, 1e-4f)
        renderer.setLayers(GravityPresetStore.renderPreset(context, GravityPreset.AQUARIUM, 90, 180))

        val frames = mutableListOf<Bitmap>()
        renderer.setFrameCallback { frames += it }
        // The first frame has no earlier frame time, so it steps by 0 and nothing is emitted yet.
        renderer.onDrawFrame(null)
        assertEquals("the first frame steps by 0", 0, sim.count)
        Thread.sleep(20)
        renderer.onDrawFrame(null)
        assertTrue("the next frame steps by the time since", sim.count > 0)
        // Across the two draws the callback fired once, with a bitmap the size of the surface.
        assertEquals(1, frames.size)
        assertEquals(listOf(90, 180), listOf(frames[0].width, frames[0].height))

        val countBefore = sim.count
        // After resetFrameTime the next frame again steps by 0, so the 20 ms sleep adds no
        // particles.
        renderer.resetFrameTime()
        Thread.sleep(20)
        renderer.onDrawFrame(null)
        assertEquals("after a reset the next frame steps by 0", countBefore, sim.count)
    }

    @Test
    fun solverPoolRunsEveryIndexOnceAcrossChunks() {
        // The sizes include a single index and values just below, at and above 128.
        for (size in intArrayOf(1, 127, 128, 200, 1000)) {
            val hits = AtomicIntegerArray(size)
            // The counters are atomic because the chunks may run on different threads, and each
            // index must be hit exactly once.
            FluidSolverPool.runParallel(size) { start, end -> for (i in start until end) hits.incrementAndGet(i) }
            assertTrue("size $size", (0 until size).all { hits.get(it) == 1 })
        }
    }

    private companion object {
        const val STEP = 1f / 60
    }
}
