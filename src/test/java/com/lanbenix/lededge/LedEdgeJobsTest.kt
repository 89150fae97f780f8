package com.lanbenix.lededge

import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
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

    private fun openScreen(): LedEdgeWallpaperActivity {
        // What the manifest's startup provider does in the app; Robolectric's process name is not the
        // package's, so it is named the default process, else WorkManager runs nothing here.
        // The WorkManager of an earlier test (another Application) is dropped first.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(android.app.Application.getProcessName()).build())
        val activity = Robolectric.buildActivity(LedEdgeWallpaperActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return activity
    }

    private fun LedEdgeWallpaperActivity.page(tag: String): Fragment = supportFragmentManager.findFragmentByTag(tag)!!

    private fun RecyclerView.clickItem(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun chooserFor(activity: Activity): ComponentName? {
        val started = shadowOf(activity).peekNextStartedActivityForResult()?.intent ?: return null
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
        @Suppress("DEPRECATION")
        return started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
    }

    @Test
    fun theScreenOpensWithItsTwoTabs() {
        val activity = openScreen()
        val live = activity.supportFragmentManager.findFragmentByTag(LiveWallpaperFragment.TAG) as LiveWallpaperFragment
        assertEquals(2, live.binding.viewPager.adapter!!.itemCount)
        assertTrue(activity.page("f0") is MagicalLiveFragment)

        live.binding.tabSecond.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.page("f1") is LedEdgeWallpaperFragment)
        assertEquals(View.VISIBLE, live.binding.buttonPreview.visibility)
        assertTrue(live.binding.tabSecond.isSelected)
    }

    @Test
    fun withNoListTheVideoTabOffersRetryWhichLoadsTheLists() {
        storageRoot()
        val activity = openScreen()
        val magical = activity.page("f0") as MagicalLiveFragment
        assertEquals(View.VISIBLE, magical.binding.clNoInternet.visibility)

        magical.binding.btnRetry.performClick()
        idleUntil { magical.binding.recycleBackgroundList.adapter!!.itemCount == 4 }
        assertEquals(View.GONE, magical.binding.clNoInternet.visibility)
        assertEquals(listOf("All", "Neon"), (0 until magical.binding.tabLayout.tabCount).map { magical.binding.tabLayout.getTabAt(it)!!.text })
    }

    @Test
    fun aVideoIsDownloadedWithProgressThenSetAsTheLiveWallpaper() {
        storageRoot()
        val activity = openScreen()
        val magical = activity.page("f0") as MagicalLiveFragment
        magical.binding.btnRetry.performClick()
        idleUntil { magical.binding.recycleBackgroundList.adapter!!.itemCount == 4 }

        magical.binding.recycleBackgroundList.clickItem(0)
        val dialog = ShadowDialog.getLatestDialog()
        val apply = dialog.findViewById<Button>(R.id.downloadApply)
        idleUntil { apply.visibility == View.VISIBLE }
        val video = File(app.filesDir, "background/neon/v1.mp4")
        assertEquals(3000L, video.length())
        assertTrue(File(app.filesDir, "background/neon/t1.jpg").exists())

        apply.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(ComponentName(app, MagicLiveWallpaperService::class.java), chooserFor(activity))
        assertEquals(video.path, PrefUtils.getString("background_link", app))
    }

    @Test
    fun aColourBackgroundIsSetWithTheLedWallpaperService() {
        val broadcasts = localBroadcasts(app, MyWallpaperService.ACTION_SET_LIVE_WALLPAPER, "action_not_show_open_ads")
        val activity = openScreen()
        val live = activity.supportFragmentManager.findFragmentByTag(LiveWallpaperFragment.TAG) as LiveWallpaperFragment
        live.binding.tabSecond.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val led = activity.page("f1") as LedEdgeWallpaperFragment

        led.binding.recycleBackgroundList.clickItem(0)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val colour = PrefUtils.getString("background_color", app)!!
        assertEquals(0, PrefUtils.getInt("background", app))
        assertEquals(ComponentName(app, MyWallpaperService::class.java), chooserFor(activity))

        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertEquals(colour, PrefUtils.getString("finish_background_color", app))
        assertEquals("#EB1111", PrefUtils.getString("finish_color1", app))
        assertEquals(listOf("action_not_show_open_ads", MyWallpaperService.ACTION_SET_LIVE_WALLPAPER), broadcasts.map { it.action })
    }
}
