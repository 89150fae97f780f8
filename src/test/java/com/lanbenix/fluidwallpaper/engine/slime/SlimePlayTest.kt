/*
 * Robolectric tests for the slime play surface. SlimeSurfaceView feeds touches into
 * SlimeSimulation, and the view's SlimeGlRenderer is driven by hand through stepSimulation and
 * onDrawFrame. Other tests cover the crumb particles spawned under a touch, adding, capping and
 * dragging charms in arranging mode, and how customised colour, glitter, shimmer and feel values
 * flow into the preset's physics, the simulation, serialisation and sound settings.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import app.render.SlimeGlRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class SlimePlayTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Down time and event time are the same uptime, and metaState is 0.
     */
    private fun event(action: Int, x: Float, y: Float): MotionEvent {
        val t = SystemClock.uptimeMillis()
        return MotionEvent.obtain(t, t, action, x, y, 0)
    }

    /** The slime view on a 1080x1920 surface, with the renderer its GL thread drives. */
    private fun slimeView(preset: SlimePreset): Pair<SlimeSurfaceView, SlimeGlRenderer> {
        val view = SlimeSurfaceView(context, preset)
        view.layout(0, 0, 1080, 1920)
        // The renderer is a private field read by reflection. Its surface callbacks are then
        // called directly, with null GL objects, at 1080x1920.
        val renderer = SlimeSurfaceView::class.java.getDeclaredField("renderer")
            .apply { isAccessible = true }.get(view) as SlimeGlRenderer
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 1080, 1920)
        return view to renderer
    }

    /**
     * sampleAt fills a five-float buffer, and index 2 of it is taken as the surface height at (x,
     * y).
     */
    private fun heightAt(sim: SlimeSimulation, x: Float, y: Float) = FloatArray(5).also { sim.sampleAt(x, y, it) }[2]

    @Test
    fun pressDentsTheSlimeAndReleaseRelaxesItBack() {
        val (view, renderer) = slimeView(SlimePreset.findPreset("strawberry_milk"))
        val reported = mutableListOf<Int>()
        renderer.onFrameCount { reported += it }

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 540f, 960f))
        // While pressed, every one of the 20 steps must report that the simulation is still
        // active.
        repeat(20) { assertTrue(renderer.stepSimulation(1f / 60f)) }
        val dent = heightAt(view.sim, 540f, 960f)
        assertTrue("pressed surface sinks: $dent", dent < -20f)
        assertTrue("the rest of the slime stays flat", abs(heightAt(view.sim, 100f, 200f)) < 0.5f)

        view.onTouchEvent(event(MotionEvent.ACTION_UP, 540f, 960f))
        var frames = 0
        // Steps until stepSimulation returns false, meaning the surface has settled, and counts
        // the frames it took.
        while (renderer.stepSimulation(1f / 60f)) frames++
        assertTrue("relaxing takes many frames: $frames", frames > 30)
        // Relaxed means less than 10% of the dent's depth remains at the press point.
        assertTrue("back near flat", abs(heightAt(view.sim, 540f, 960f)) < abs(dent) * 0.1f)

        // A settled frame reports the events it consumed, so rendering can fall back to on demand.
        renderer.onDrawFrame(null)
        // Exactly one report arrives, carrying the simulation's current event count.
        assertEquals(listOf(view.sim.eventCount.get()), reported)
    }

    @Test
    fun crumbsSpawnAtTheTouchInTheMaterialsKind() {
        fun crumbs(preset: SlimePreset): FloatArray {
            // Each preset gets a fresh simulation at 1080x1920 with scale 1, so no crumbs carry
            // over between presets.
            val sim = SlimeSimulation().apply { params = preset; resize(1080, 1920, 1f) }
            val particles = SlimeParticles(1f)
            sim.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300f, 400f))
            sim.step(1f / 60f)
            particles.update(1f / 60f, sim, preset)
            // The array holds FLOATS_PER_PARTICLE floats per live particle. The checks read 8 per
            // particle, with x and y at offsets 0 and 1 and the shader kind at offset 7.
            return FloatArray(particles.count * SlimeParticles.FLOATS_PER_PARTICLE).also { particles.writeVertices(it) }
        }
        val clay = crumbs(SlimePreset.findPreset("terracotta_clay"))
        // A new touch opens with a burst of 26 x particles (0.5) crumbs.
        assertEquals(13, clay.size / 8)
        for (i in clay.indices step 8) {
            // Every crumb starts within 35 px of the touch at (300, 400).
            assertTrue(hypot(clay[i] - 300f, clay[i + 1] - 400f) < 35f)
            assertEquals(SlimeParticles.SHADER_PLAIN.toFloat(), clay[i + 7])
        }
        val sequins = crumbs(SlimePreset.findPreset("purple_gold_sequin"))
        assertTrue((sequins.indices step 8).all { sequins[it + 7] == SlimeParticles.SHADER_SEQUIN.toFloat() })
        val cloud = crumbs(SlimePreset.findPreset("sky_cloud"))
        assertTrue((cloud.indices step 8).all { cloud[it + 7] == SlimeParticles.SHADER_SOFT.toFloat() })
        // A preset whose particles value is 0 spawns no crumbs at all.
        assertEquals(0, crumbs(SlimePreset.findPreset("sky_cloud").copy(particles = 0f)).size)
    }

    @Test
    fun charmsAreAddedUpToEightAndDraggedWhileArranging() {
        var preset = SlimePreset.findPreset("strawberry_milk")
        assertEquals(3, preset.stickers.size)
        for (charm in listOf(SlimeCharm.STAR, SlimeCharm.HEART, SlimeCharm.BUBBLE, SlimeCharm.GRAPE, SlimeCharm.CANDY)) {
            preset = preset.toggleCharm(charm)
        }
        // The 3 stickers plus 5 new charms make 8, which is MAX_STICKERS.
        assertEquals(SlimePreset.MAX_STICKERS, preset.stickers.size)
        // Toggling a new charm on a full preset returns the same instance. Toggling an existing
        // charm (STAR) removes it, leaving 7.
        assertSame(preset, preset.toggleCharm(SlimeCharm.DONUT))
        assertEquals(7, preset.toggleCharm(SlimeCharm.STAR).stickers.size)

        val (view, renderer) = slimeView(preset)
        renderer.stepSimulation(1f / 60f)
        val data = renderer.charmData
        // charmData holds 3 floats per charm, for 8 charms here.
        assertEquals(8 * 3, data.size)
        // On a flat slime each charm sits at its spot.
        assertEquals(preset.stickers[0].x * 1080f, data[0], 0.5f)
        assertEquals(preset.stickers[0].y * 1920f, data[1], 0.5f)

        val moves = mutableListOf<Triple<Int, Float, Float>>()
        view.arranging = true
        view.onStickerMoved = { i, x, y -> moves += Triple(i, x, y) }
        val before = view.sim.eventCount.get()
        // The grab lands 5 px right of charm 1. The offset is kept through the drag, so the drop
        // at 545 puts the charm's centre at 540: 540/1080 = 0.5 and 960/1920 = 0.5.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, data[3] + 5f, data[4]))
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 545f, 960f))
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 545f, 960f))
        assertEquals(listOf(Triple(1, 0.5f, 0.5f)), moves)
        assertEquals("a charm drag does not touch the slime", before, view.sim.eventCount.get())
        // An x of 1.4 is clamped to 0.96.
        assertEquals(0.96f, preset.withStickerAt(1, 1.4f, 0.5f).stickers[1].x)

        // Off the charms the touch plays the slime.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1000f, 100f))
        // A touch away from every charm is passed to the slime and adds exactly one event.
        assertEquals(before + 1, view.sim.eventCount.get())
    }

    @Test
    fun customisedColoursGlitterShimmerAndFeelReachTheSimulation() {
        val base = SlimePreset.findPreset("peach_soda")
        val custom = base.withColorAt(0, 0xFF3A86FF.toInt()).withGlitter(true).withShimmer(true)
            .copy(elasticity = 1f, strength = 1f, recovery = 0f)
        // Glitter switches the topping to GLITTER at GLITTER_DENSITY, and shimmer is raised to
        // MIN_SHIMMER.
        assertEquals(listOf(SlimeTopping.GLITTER, SlimePreset.GLITTER_DENSITY, SlimePreset.MIN_SHIMMER),
            listOf(custom.topping, custom.toppingDensity, custom.shimmer))
        assertEquals(SlimeTopping.NONE, custom.withGlitter(false).topping)
        assertTrue(custom.isModified)
        // Elasticity 1 makes stiffness more than 2.9 times the base. Strength 1 raises softness,
        // and recovery 0 lowers relax.
        assertTrue(custom.physics.stiffness > base.physics.stiffness * 2.9f)
        assertTrue(custom.physics.softness > base.physics.softness)
        assertTrue(custom.physics.relax < base.physics.relax)
        // Clay ignores elasticity.
        val clay = SlimePreset.findPreset("sage_clay")
        assertEquals(clay.physics, clay.copy(elasticity = 1f).physics)

        val (view, renderer) = slimeView(base)
        val brush = view.sim.brushRadius
        // The new preset takes effect by the next step: params is the very same instance and the
        // brush radius has grown.
        view.setPreset(custom)
        renderer.stepSimulation(1f / 60f)
        assertSame(custom, view.sim.params)
        assertTrue(view.sim.brushRadius > brush)
        // serialize and parsePreset must round-trip every customised field.
        assertEquals(custom, SlimePreset.parsePreset(custom.serialize()))
        // The sound settings follow the preset's first colour.
        assertEquals(0xFF3A86FF.toInt(), view.sound.settings.primaryColor)
    }
}
