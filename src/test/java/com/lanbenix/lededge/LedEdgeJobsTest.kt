/*
 * Walks the live wallpaper screen's two tabs, with video backgrounds on the first and LED
 * wallpapers on the second, from listing through download to the wallpaper chooser. Every test
 * runs with NoLiveWallpaperManagerShadow installed. Tests that need lists call storageRoot first
 * and press retry on the video tab. They then use idleUntil to wait for a list size or a
 * visibility, because loading and downloading finish after the click rather than within it.
 * chooserFor reads which wallpaper service the activity asked the chooser for, and the stored
 * choices are checked through PrefUtils keys.
 */
package com.lanbenix.lededge

import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.lededge.livewallpaper.MagicLiveWallpaperService
import com.lanbenix.lededge.livewallpaper.MyWallpaperService
import com.lanbenix.lededge.ui.activity.LedEdgeWallpaperActivity
import com.lanbenix.lededge.ui.activity.PreviewActivity
import com.lanbenix.lededge.ui.fragment.LedEdgeWallpaperFragment
import com.lanbenix.lededge.ui.fragment.LiveWallpaperFragment
import com.lanbenix.lededge.ui.fragment.MagicalLiveFragment
import com.lanbenix.lededge.ultis.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaperManagerShadow::class])
class LedEdgeJobsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun theScreenOpensWithItsTwoTabs() {
        val activity = openScreen()
        // The outer fragment is found by its tag; its pager holds exactly two pages.
        val live = activity.supportFragmentManager.findFragmentByTag(LiveWallpaperFragment.TAG) as LiveWallpaperFragment
        assertEquals(2, live.binding.viewPager.adapter!!.itemCount)
        // ViewPager2 fragment pages are tagged with f plus their item id, so f0 is the first page.
        assertTrue(activity.page("f0") is MagicalLiveFragment)

        // f1 is read only after the tab click, and a second of looper time lets the pager create
        // it.
        live.binding.tabSecond.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.page("f1") is LedEdgeWallpaperFragment)
        assertEquals(View.VISIBLE, live.binding.buttonPreview.visibility)
        assertTrue(live.binding.tabSecond.isSelected)
        // The preview button is checked by its view class.
        assertTrue(activity.findViewById<View>(R.id.btnPreview) is AppCompatTextView)
    }

    @Test
    fun edgeSettingsOnTheLedTabOpensTheEditor() {
        val activity = openScreen()
        openLedTab(activity)
        val live = activity.supportFragmentManager.findFragmentByTag(LiveWallpaperFragment.TAG) as LiveWallpaperFragment
        // The edge settings button starts PreviewActivity, which is the editor.
        live.binding.btnEdgeSettings.performClick()
        assertEquals(PreviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNoListTheVideoTabOffersRetryWhichLoadsTheLists() {
        // Without a loaded list, the video tab opens on its no-internet panel.
        storageRoot()
        val activity = openScreen()
        val magical = activity.page("f0") as MagicalLiveFragment
        assertEquals(View.VISIBLE, magical.binding.clNoInternet.visibility)

        magical.binding.btnRetry.performClick()
        // Once loaded, the tab shows four backgrounds and two category tabs, All and Neon.
        idleUntil { magical.binding.recycleBackgroundList.adapter!!.itemCount == 4 }
        assertEquals(View.GONE, magical.binding.clNoInternet.visibility)
        assertEquals(listOf("All", "Neon"), (0 until magical.binding.tabLayout.tabCount).map { magical.binding.tabLayout.getTabAt(it)!!.text })

        // With the lists stored, another retry ends its loading.
        magical.binding.btnRetry.performClick()
        idleUntil(2) { magical.binding.progressBar.visibility == View.GONE }
    }

    @Test
    fun aVideoIsDownloadedWithProgressThenSetAsTheLiveWallpaper() {
        storageRoot()
        val activity = openScreen()
        val magical = activity.page("f0") as MagicalLiveFragment
        magical.binding.btnRetry.performClick()
        idleUntil { magical.binding.recycleBackgroundList.adapter!!.itemCount == 4 }

        // The first item opens the download dialog, and its apply button is awaited until it
        // becomes visible.
        magical.binding.recycleBackgroundList.clickItem(0)
        val dialog = ShadowDialog.getLatestDialog()
        val apply = dialog.findViewById<Button>(R.id.downloadApply)
        idleUntil { apply.visibility == View.VISIBLE }
        val video = File(app.filesDir, "background/neon/v1.mp4")
        // The video is stored as 3000 bytes, with its thumbnail beside it in the same neon folder.
        assertEquals(3000L, video.length())
        assertTrue(File(app.filesDir, "background/neon/t1.jpg").exists())

        apply.performClick()
        ShadowLooper.idleMainLooper()
        // Applying asks the chooser for MagicLiveWallpaperService and stores the video's path as
        // background_link.
        assertEquals(ComponentName(app, MagicLiveWallpaperService::class.java), chooserFor(activity))
        assertEquals(video.path, PrefUtils.getString("background_link", app))
    }

    @Test
    fun closingTheDialogAfterTheDownloadKeepsTheFiles() {
        storageRoot()
        val magical = openScreen().page("f0") as MagicalLiveFragment
        magical.binding.btnRetry.performClick()
        idleUntil { magical.binding.recycleBackgroundList.adapter!!.itemCount == 4 }

        magical.binding.recycleBackgroundList.clickItem(0)
        val dialog = ShadowDialog.getLatestDialog()
        idleUntil { dialog.findViewById<Button>(R.id.downloadApply).visibility == View.VISIBLE }
        // Closing instead of applying still leaves the downloaded video on disk.
        dialog.findViewById<Button>(R.id.downloadClose).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(File(app.filesDir, "background/neon/v1.mp4").exists())
    }

    @Test
    fun aColourBackgroundIsSetWithTheLedWallpaperService() {
        // Collects local broadcasts with these two actions in the order they arrive.
        val broadcasts = localBroadcasts(app, MyWallpaperService.ACTION_SET_LIVE_WALLPAPER, "action_not_show_open_ads")
        val activity = openScreen()
        val led = openLedTab(activity)

        led.binding.recycleBackgroundList.clickItem(0)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the colour picker saves background_color, sets background to 0 and asks the
        // chooser for the LED service.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val colour = PrefUtils.getString("background_color", app)!!
        assertEquals(0, PrefUtils.getInt("background", app))
        assertEquals(ComponentName(app, MyWallpaperService::class.java), chooserFor(activity))

        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // A RESULT_OK from the chooser copies the working values to their finish_ keys. It also
        // sends the two broadcasts, the ad action first.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertEquals(colour, PrefUtils.getString("finish_background_color", app))
        assertEquals("#EB1111", PrefUtils.getString("finish_color1", app))
        assertEquals(listOf("action_not_show_open_ads", MyWallpaperService.ACTION_SET_LIVE_WALLPAPER), broadcasts.map { it.action })
    }

    @Test
    fun anLedWallpaperIsDownloadedWithProgressThenAppliedAndSet() {
        storageRoot()
        val activity = openScreen()
        val magical = activity.page("f0") as MagicalLiveFragment
        // Retry is pressed on the video tab before the LED tab opens; the LED list is then
        // expected to reach three items.
        magical.binding.btnRetry.performClick()
        val led = openLedTab(activity)
        idleUntil { led.binding.recycleBackgroundList.adapter!!.itemCount == 3 }

        // Item 2, the third, is the aurora wallpaper, whose background is stored under
        // wallpaper/aurora.
        led.binding.recycleBackgroundList.clickItem(2)
        val dialog = ShadowDialog.getLatestDialog()
        val apply = dialog.findViewById<Button>(R.id.progressDialogApply)
        idleUntil { apply.visibility == View.VISIBLE }
        apply.performClick()
        ShadowLooper.idleMainLooper()

        val background = File(app.filesDir, "wallpaper/aurora/aurora.png")
        assertEquals(background.path, PrefUtils.getString("background_link", app))
        // background is 2 here, against 0 after the colour pick above, and the wallpaper's own
        // colour and shape are applied with it.
        assertEquals(2, PrefUtils.getInt("background", app))
        assertEquals(listOf("#FF0000", "Default-01"), listOf(PrefUtils.getString("color1", app), PrefUtils.getString("shape", app)))
        assertEquals(ComponentName(app, MyWallpaperService::class.java), chooserFor(activity))
    }
}
