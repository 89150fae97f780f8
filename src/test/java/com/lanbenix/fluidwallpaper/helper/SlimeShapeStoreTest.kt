/*
 * Robolectric tests for SlimeShapeStore. A preset and a saved simulation shape are staged for the
 * preview, then copied to the applied slot when commitStagedOnEngineAttach runs, which also bumps
 * the shape version. Only a simulation using the same material accepts the restored shape. A
 * second test covers locked pro presets and the persisted sound mode and haptics settings.
 */
package com.lanbenix.fluidwallpaper.helper

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.fluidwallpaper.engine.slime.SlimeCharm
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSimulation
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSoundMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlimeShapeStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun stagedShapeAndPresetAreAppliedWhenTheWallpaperStarts() {
        // A recoloured preset with an extra charm makes the equality checks cover customised
        // fields, not just a stock preset.
        val preset = SlimePreset.findPreset("ocean_jelly").withColorAt(0, 0xFFFF2BD6.toInt()).toggleCharm(SlimeCharm.KIWI)
        val sim = SlimeSimulation().apply { params = preset; resize(540, 960, 1f) }
        // A press followed by 10 steps dents the surface, so the saved shape is not flat.
        // saveState must then return non-null.
        sim.enqueueEvent(0, 270f, 480f, SlimeSimulation.ACTION_DOWN)
        repeat(10) { sim.step(1f / 60f) }
        val shape = sim.saveState()!!

        SlimeShapeStore.saveStaged(context, preset, shape)
        // The preview sees the staged slime, the running wallpaper still the applied one.
        assertEquals(preset, SlimeShapeStore.loadStagedPreset(context, true))
        // Before any commit the applied slot falls back to the first preset and holds no shape
        // bytes.
        assertEquals(SlimePreset.presets.first(), SlimeShapeStore.loadStagedPreset(context, false))
        assertNull(SlimeShapeStore.loadStagedBytes(context, false))

        val version = SlimeShapeStore.getShapeVersion(context)
        // The commit copies the staged preset and bytes to the applied slot and raises the version
        // by exactly 1.
        SlimeShapeStore.commitStagedOnEngineAttach(context)
        assertEquals(preset, SlimeShapeStore.loadAppliedPreset(context))
        assertArrayEquals(shape, SlimeShapeStore.loadStagedBytes(context, true))
        assertEquals(version + 1, SlimeShapeStore.getShapeVersion(context))

        // The wallpaper's fresh simulation takes the shape back.
        val restored = SlimeSimulation().apply { params = preset; resize(540, 960, 1f) }
        assertTrue(restored.restoreState(shape))
        // A same-material simulation restores every vertex height to within 0.001.
        assertArrayEquals(sim.posZ, restored.posZ, 0.001f)
        // A shape made with another material is refused.
        val clay = SlimeSimulation().apply { params = SlimePreset.findPreset("sage_clay"); resize(540, 960, 1f) }
        assertFalse(clay.restoreState(shape))

        // Staging a preset with no shape drops the applied shape at the next commit.
        SlimeShapeStore.saveStaged(context, preset, null)
        // The commit carries the null shape over, so the applied bytes become null.
        SlimeShapeStore.commitStagedOnEngineAttach(context)
        assertNull(SlimeShapeStore.loadStagedBytes(context, true))
    }

    @Test
    fun proPresetsStayLockedUntilUnlockedAndSoundSettingsPersist() {
        val pro = SlimePreset.findPreset("unicorn_swirl")
        // Pro presets stay locked until unlockPreset. Unlocking one pro preset leaves the others,
        // such as mermaid_ombre, locked.
        assertTrue(pro.isPro)
        assertTrue(SlimeShapeStore.isPresetUnlocked(context, SlimePreset.findPreset("strawberry_milk")))
        assertFalse(SlimeShapeStore.isPresetUnlocked(context, pro))
        SlimeShapeStore.unlockPreset(context, pro)
        assertTrue(SlimeShapeStore.isPresetUnlocked(context, pro))
        assertFalse(SlimeShapeStore.isPresetUnlocked(context, SlimePreset.findPreset("mermaid_ombre")))

        // With nothing stored the sound mode is ASMR. Sound mode and haptics both persist.
        assertEquals(SlimeSoundMode.ASMR, SlimeShapeStore.getSoundMode(context))
        SlimeShapeStore.setSoundMode(context, SlimeSoundMode.BOUNCE)
        SlimeShapeStore.setHapticsEnabled(context, false)
        assertEquals(SlimeSoundMode.BOUNCE, SlimeShapeStore.getSoundMode(context))
        assertFalse(SlimeShapeStore.isHapticsEnabled(context))
    }
}
