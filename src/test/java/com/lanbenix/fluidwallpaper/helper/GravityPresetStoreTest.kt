/*
 * Robolectric tests for the per-item gravity settings kept by GravityPresetStore and the items
 * built around them. Water level, tilt multiplier and transparency are stored for each item and
 * combine into the PresetConfig that loadConfig returns, including bounded values and creature
 * counts scaled by a multiplier. Other tests cover staging an item so only the preview sees it
 * until it is committed, the locks on pro presets and premium material packs, and GravityAdapter's
 * rows. Each test assumes the stored state starts empty.
 */
package com.lanbenix.fluidwallpaper.helper

import android.content.Context
import android.widget.FrameLayout
import android.view.View
import androidx.test.core.app.ApplicationProvider
import adapter.GravityAdapter
import com.lanbenix.fluidwallpaper.engine.creature.CreatureKind
import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import com.lanbenix.fluidwallpaper.model.MaterialPack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GravityPresetStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val reef = GravityItem.Preset(GravityPreset.CORAL_REEF)
    private val mercury = GravityItem.Material(MaterialPack.MERCURY)

    @Test
    fun settingsPerItemAreSavedWithinTheirBoundsAndShapeTheConfig() {
        assertEquals(0.5f, GravityPresetStore.getWaterLevel(context, reef), 0f) // sea water's own level
        // The loaded config expects sea water at level 0.9 rather than the 0.95 set, creature
        // counts doubled and transparency 0.4.
        GravityPresetStore.setWaterLevel(context, reef, 0.95f)
        GravityPresetStore.setTiltMultiplier(context, reef, 3f)
        GravityPresetStore.setTransparency(context, reef, 0.4f)
        GravityPresetStore.setWaterLevel(context, mercury, 0.1f)

        val config = GravityPresetStore.loadConfig(context, reef)
        assertEquals(GravityPresetStore.PresetConfig("sea_water", 0.9f,
            GravityPresetStore.getCreatureSpawns(GravityPreset.CORAL_REEF.creatures, 2f), 0.4f), config)
        // Plain water with nothing set loads level 0.4, no creature list and the default
        // transparency.
        assertEquals(GravityPresetStore.PresetConfig("water", 0.4f, null, GravityPresetStore.DEFAULT_TRANSPARENCY),
            GravityPresetStore.loadConfig(context, GravityItem.Material(MaterialPack.WATER)))
        assertEquals(0.2f, GravityPresetStore.loadConfig(context, mercury).gain!!, 0f)
        assertNull("a material brings no creature list", GravityPresetStore.loadConfig(context, mercury).layers)
    }

    @Test
    fun creatureCountsFollowTheMultiplierButKeepEveryKind() {
        val spawns = listOf(CreatureSpawn(CreatureKind.SHARK, 1, hunts = true), CreatureSpawn(CreatureKind.DISCUS, 3))
        // Counts scale per spawn: 1 × 2 = 2 and 3 × 2 = 6. At 0.25 the products 0.25 and 0.75 are
        // both kept at 1, so no kind disappears.
        assertEquals(listOf(2, 6), GravityPresetStore.getCreatureSpawns(spawns, 2f).map { it.count })
        assertEquals(listOf(1, 1), GravityPresetStore.getCreatureSpawns(spawns, 0.25f).map { it.count })
        // Flags such as hunts survive the scaling.
        assertTrue(GravityPresetStore.getCreatureSpawns(spawns, 2f)[0].hunts)
    }

    @Test
    fun stagedItemShowsInThePreviewAndBecomesCurrentOnlyWhenCommitted() {
        // With nothing stored, the current item is a material.
        assertTrue(GravityPresetStore.currentConfig(context, false).first is GravityItem.Material)
        GravityPresetStore.unlockItem(context, reef)
        // unlockItem stages reef, so the preview (true) sees it while the applied view (false)
        // does not. discardChanges drops the stage.
        assertEquals(reef, GravityPresetStore.currentConfig(context, true).first)
        assertFalse(GravityPresetStore.currentConfig(context, false).first is GravityItem.Preset)
        GravityPresetStore.discardChanges(context)
        assertTrue(GravityPresetStore.currentConfig(context, true).first is GravityItem.Material)

        GravityPresetStore.unlockItem(context, reef)
        // Committing makes the staged item current. Committing a material afterwards leaves
        // currentPreset null.
        GravityPresetStore.commitChanges(context)
        assertEquals(GravityPreset.CORAL_REEF, GravityPresetStore.currentPreset(context))
        assertEquals(reef, GravityItem.current(context))
        GravityPresetStore.unlockItem(context, mercury)
        GravityPresetStore.commitChanges(context)
        assertNull(GravityPresetStore.currentPreset(context))
        assertEquals(mercury, GravityItem.current(context))
    }

    @Test
    fun proPresetsAndPremiumMaterialsStayLockedWhileUnpaid() {
        // AQUARIUM and water are free. Reef and lava stay locked until paid for.
        assertTrue(GravityItem.Preset(GravityPreset.AQUARIUM).isUnlocked(context))
        assertFalse(reef.isUnlocked(context))
        assertTrue(GravityItem.Material(MaterialPack.WATER).isUnlocked(context))
        assertFalse(GravityItem.Material(MaterialPack.LAVA).isUnlocked(context))
        // Owning "pack_lava" unlocks lava alone, and mercury stays locked.
        AppPrefs.create(context).ownedMaterialPacks = setOf("pack_lava")
        assertTrue(GravityItem.Material(MaterialPack.LAVA).isUnlocked(context))
        assertFalse(GravityItem.Material(MaterialPack.MERCURY).isUnlocked(context))
    }

    @Test
    fun adapterListsThePresetsWithTheirOverlays() {
        // The adapter has one row per GravityPreset entry.
        val adapter = GravityAdapter {}
        assertEquals(GravityPreset.entries.size, adapter.itemCount)
        val parent = FrameLayout(context)
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, GravityPreset.entries.indexOf(GravityPreset.CORAL_REEF))
        // The reef row shows its name, the pro badge and the download icon. Rebinding the same
        // holder to AQUARIUM hides the pro badge.
        assertEquals("Coral reef", holder.binding.tvName.text.toString())
        assertEquals(View.VISIBLE, holder.binding.imgPro.visibility)
        assertEquals(View.VISIBLE, holder.binding.imgDownload.visibility)
        adapter.onBindViewHolder(holder, GravityPreset.entries.indexOf(GravityPreset.AQUARIUM))
        assertEquals(View.GONE, holder.binding.imgPro.visibility)
        adapter.shutdown()
    }
}
