/*
 * Robolectric tests for the slime gallery, run under `TestAdsApp`. `applyCustomisedStrawberry`
 * saves a recoloured preset as the applied one and sets the global `ActiveWallpaper` info to the
 * slime service. That makes the gallery treat the preset as the live wallpaper, and the After hook
 * clears the info again. The tests cover the in-use and PRO badges, category filtering, the preset
 * each card passes to the preview, and the interstitial path on back.
 */
package com.lanbenix.fluidwallpaper.ui.slime

import android.app.WallpaperInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.service.wallpaper.WallpaperService
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.fluidwallpaper.ActiveWallpaper
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.slime.SlimeCategory
import com.lanbenix.fluidwallpaper.engine.slime.SlimeMaterial
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.helper.SlimeShapeStore
import com.lanbenix.fluidwallpaper.wallpaper.SlimeWallpaperService
import com.lanbenix.tormezo.AdsUtils
import com.lanbenix.tormezo.InterstitialAdManager
import com.lanbenix.tormezo.TestAdsApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestAdsApp::class)
class SlimeGalleryTest {
    private val app = ApplicationProvider.getApplicationContext<TestAdsApp>()

    @After
    fun noWallpaper() {
        // `ActiveWallpaper.info` is global state. Clearing it stops one test's wallpaper from
        // reaching the next.
        ActiveWallpaper.info = null
    }

    /**
     * With the default of 0 ms, this runs only the tasks that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(): SlimeGalleryActivity {
        val activity = Robolectric.buildActivity(SlimeGalleryActivity::class.java).setup().get()
        idle()
        return activity
    }

    private val SlimeGalleryActivity.cards get() = findViewById<RecyclerView>(R.id.rvSlime)
    /**
     * `findViewHolderForAdapterPosition` returns null for a card that is not laid out, so the
     * tests scroll and idle first.
     */
    private fun RecyclerView.card(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /** The slime wallpaper runs with a customised strawberry slime. */
    private fun applyCustomisedStrawberry(): SlimePreset {
        // Changing the colour at index 0 makes a copy that serializes differently from the
        // built-in preset, so the tests can tell the two apart.
        val applied = SlimePreset.findPreset("strawberry_milk").withColorAt(0, 0xFF3A86FF.toInt())
        SlimeShapeStore.saveApplied(app, applied, null)
        // As the system reports once the wallpaper is chosen.
        val service = app.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.packageName), PackageManager.GET_META_DATA,
        ).first { it.serviceInfo.name == SlimeWallpaperService::class.java.name }
        ActiveWallpaper.info = WallpaperInfo(app, service)
        return applied
    }

    @Test
    fun galleryShowsProAndInUseBadgesAndAChipFiltersByMaterial() {
        applyCustomisedStrawberry()
        val activity = open()
        val cards = activity.cards
        // There is one card per preset before any filter.
        assertEquals(SlimePreset.presets.size, cards.adapter!!.itemCount)
        val proIndex = SlimePreset.presets.indexOfFirst { it.isPro }
        cards.scrollToPosition(0)
        idle()
        // The applied preset is marked in use; free presets carry no PRO badge.
        assertTrue(cards.card(0).findViewById<View>(R.id.tvInUse).isShown)
        assertFalse(cards.card(0).findViewById<View>(R.id.imgPro).isShown)
        assertFalse(cards.card(1).findViewById<View>(R.id.tvInUse).isShown)
        cards.scrollToPosition(proIndex)
        idle()
        assertTrue(cards.card(proIndex).findViewById<View>(R.id.imgPro).isShown)

        val row = activity.findViewById<LinearLayout>(R.id.categoryRow)
        // The Jelly chip is found by its visible text among the row's children.
        val jelly = (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == "Jelly" }
        jelly.performClick()
        idle()
        // The filter must be non-empty and contain only jelly material, and the adapter must then
        // show exactly that many cards.
        val jellies = SlimePreset.filterByCategory(SlimeCategory.JELLY)
        assertTrue(jellies.isNotEmpty() && jellies.all { it.material == SlimeMaterial.JELLY })
        assertEquals(jellies.size, cards.adapter!!.itemCount)
    }

    @Test
    fun aCardOpensThePreviewWithTheAppliedCopyWhileItIsTheWallpaper() {
        val applied = applyCustomisedStrawberry()
        val activity = open()
        activity.cards.card(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SlimePreviewActivity::class.java.name, started.component!!.className)
        // While this preset is the wallpaper, its card passes the applied copy's serialized form
        // rather than the built-in one.
        assertEquals(applied.serialize(), started.getStringExtra("slime_preset"))

        // Another card opens its own built-in preset.
        activity.cards.card(1).performClick()
        assertEquals(SlimePreset.presets[1].serialize(), shadowOf(activity).nextStartedActivity.getStringExtra("slime_preset"))
    }

    @Test
    fun backFromTheGalleryGoesThroughTheInterstitial() {
        AdsUtils.init(app, true, false, false)
        idle()
        // `lastShownTime` is set to 0 before the screen opens, so no showing time from an earlier
        // test carries into this one.
        InterstitialAdManager.getInstance().lastShownTime = 0L
        val activity = open()
        idle(1000)
        activity.onBackPressedDispatcher.onBackPressed()
        // The loading dialog comes before the ad; the screen closes once the ad is done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        // The test idles past the manager's own delay by 100 ms. Only then is the activity
        // finishing.
        idle(InterstitialAdManager.getInstance().delayMs + 100)
        assertTrue(activity.isFinishing)
    }
}
