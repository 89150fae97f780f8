/*
 * Robolectric tests cover ThemeActivity's list, tabs and theme downloads, and the classic and
 * new-engine preview screens. The list holds the built-in themes from ConfigUtils followed by the
 * themes in a JSON tree. The tests write that tree to filesDir/theme/theme_tree.json before the
 * activity starts. For the download test, a system property named by FirebaseStorage.ROOT_PROPERTY
 * points storage at a local folder. Preview tests click the wallpaper or share button, then check
 * the started intent and the theme and config strings stored in AppPrefs. AdsConstant.isPurchased,
 * RemoteConfigManager.offerRewardedAd and that system property are static state, and all three are
 * reset after each test.
 */
package com.lanbenix.fluidwallpaper.ui.theme

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.utils.ConfigUtils
import app.utils.RemoteConfigManager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.storage.FirebaseStorage
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.FluidView
import com.lanbenix.fluidwallpaper.engine.drain
import com.lanbenix.fluidwallpaper.engine.rendererOf
import com.lanbenix.fluidwallpaper.engine.touch
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.NewTheme
import com.lanbenix.fluidwallpaper.model.Theme
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.view.ToggleSwitch
import com.lanbenix.fluidwallpaper.wallpaper.FluidWallpaperService
import com.lanbenix.fluidwallpaper.wallpaper.NewFluidWallpaperService
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.AdsUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeScreensTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built once per test instance; the tests read values the activities have written through
     * their own prefs.
     */
    private val prefs = AppPrefs.create(app)

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Creates the theme folder if needed and overwrites any earlier tree; it must run before the
     * activity starts to be picked up.
     */
    private fun writeTree(json: String) =
        File(app.filesDir, "theme/theme_tree.json").apply { parentFile!!.mkdirs() }.writeText(json)

    /**
     * Passes the theme under the "theme" extra, which may be null for ThemeActivity, then idles so
     * work posted during start-up has run.
     */
    private inline fun <reified T : Activity> start(theme: Theme? = null): T =
        Robolectric.buildActivity(T::class.java, Intent(app, T::class.java).putExtra("theme", theme)).setup().get()
            .also { idle() }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    private fun Intent.wallpaperComponent(): ComponentName? =
        getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)

    @After
    fun reset() {
        AdsConstant.isPurchased = false
        RemoteConfigManager.offerRewardedAd = false
        // Removing the property leaves later tests with no storage folder, the state the
        // failed-download test relies on.
        System.clearProperty(FirebaseStorage.ROOT_PROPERTY)
    }

    private fun ThemeActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.rvTheme).apply {
        // Gives the list a fixed 720 by 20000 px size so it binds rows; each call measures and
        // lays out again, which is why it is called again after scrolling.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 20000)
    }

    /** Taps the list's last theme (the tree's), scrolled into view. */
    private fun ThemeActivity.tapLastTheme() {
        // The tree's themes follow the built-ins, so with a one-theme tree the last position is
        // that theme.
        val last = list().adapter!!.itemCount - 1
        list().scrollToPosition(last)
        list().findViewHolderForAdapterPosition(last)!!.itemView.performClick()
    }

    @Test
    fun themeListShowsBuiltInsThenTheTreeAndATabFilters() {
        // One pro theme in the nature category and one free theme in the hot category.
        writeTree("""[{"name":"ocean","category":"nature","isPro":true},{"name":"lava","category":"hot","isPro":false}]""")
        val activity = start<ThemeActivity>()
        val list = activity.list()
        val builtIns = ConfigUtils.instance.buildThemeList(activity).size
        // Every built-in theme plus both tree themes.
        assertEquals(builtIns + 2, list.adapter!!.itemCount)

        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The fixed All and Pro tabs come first, then the tree's categories in the order they
        // appear.
        assertEquals(listOf("All", "Pro", "nature", "hot"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Tab 2 is nature, which only ocean has, so one row remains.
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        tabs.getTabAt(1)!!.select()
        idle()
        // Pro: the one preset not on the free list, and the pro theme of the tree.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aTapOpensTheClassicOrTheNewEnginePreview() {
        val activity = start<ThemeActivity>()
        val list = activity.list()
        // Position 0 is a built-in classic theme, so the classic preview opens.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ThemePreviewActivity::class.java.name, activity.nextStarted().component!!.className)

        // indexOfFirst gives -1 when no built-in uses the new engine, and the view-holder lookup
        // would then return null and fail.
        val preset = ConfigUtils.instance.buildThemeList(activity).indexOfFirst { it.isNewEngine }
        list.scrollToPosition(preset)
        // Lays the list out again so the row scrolled to is bound before it is looked up.
        activity.list()
        list.findViewHolderForAdapterPosition(preset)!!.itemView.performClick()
        val intent = activity.nextStarted()
        assertEquals(NewThemePreviewActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getParcelableExtra<Theme>("theme")!!.isNewEngine)
    }

    @Test
    fun aFailedDownloadDeletesTheThemeAndSaysSo() {
        // No storage folder is set, so the theme's files can't be had.
        writeTree("""[{"name":"ocean","category":"nature","isPro":false,"backgroundName":"ocean.png"}]""")
        // A leftover partial file; after the download fails, the whole theme folder must be gone,
        // not only the new files.
        File(app.filesDir, "theme/ocean/partial.png").apply { parentFile!!.mkdirs() }.writeText("x")
        val activity = start<ThemeActivity>()
        activity.tapLastTheme()
        idle(100)

        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertFalse(File(app.filesDir, "theme/ocean").exists())
        // A failed download opens no preview.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aProThemeOfTheTreeDownloadsItsFilesThenOpensItsPreview() {
        // Mirrors the storage layout root/fluid_wallpaper/theme/file; the property gets the root,
        // cacheDir/bucket, which is two levels above this folder.
        val bucket = File(app.cacheDir, "bucket/fluid_wallpaper/theme").apply { mkdirs() }
        listOf("lava_thumb.png", "lava_bg.png").forEach { File(bucket, it).writeText("x") }
        System.setProperty(FirebaseStorage.ROOT_PROPERTY, bucket.parentFile!!.parent!!)
        writeTree("""[{"name":"lava","colors":["#ff4d00"],"category":"hot","isPro":true,"thumbnailName":"lava_thumb.png","backgroundName":"lava_bg.png"}]""")
        val activity = start<ThemeActivity>()
        activity.tapLastTheme()
        var opened: Intent? = null
        // Polls up to 100 times with a 20 ms sleep and then an idle, about 2 s in all; continue
        // skips a null start and break stops at the first intent.
        for (i in 0 until 100) { Thread.sleep(20); idle(); opened = shadowOf(activity).nextStartedActivity ?: continue; break }

        assertEquals(ThemePreviewActivity::class.java.name, opened!!.component!!.className)
        assertTrue(opened.getParcelableExtra<Theme>("theme")!!.isPro)
        // Both files end up in filesDir/theme/lava and nothing else is written there.
        assertEquals(setOf("lava_thumb.png", "lava_bg.png"), File(app.filesDir, "theme/lava").list()!!.toSet())
    }

    @Test
    fun classicPreviewAppliesAFreeThemeWithItsSettingsSaved() {
        val theme = ConfigUtils.instance.createDefaultTheme()
        val activity = start<ThemePreviewActivity>(theme)
        // Stars on, in the config panel.
        val stars = activity.findViewById<ToggleSwitch>(R.id.swStars)
        ((stars.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()

        activity.click(R.id.btnWallpaper)

        val intent = activity.nextStarted()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(FluidWallpaperService::class.java.name, intent.wallpaperComponent()!!.className)
        // Applying the theme saves it with the stars setting, and the saved config carries stars
        // too.
        val saved = ConfigUtils.instance.parseTheme(prefs.theme)
        assertEquals("default", saved.name)
        assertTrue(saved.star)
        assertTrue(ConfigUtils.instance.parseConfig(prefs.config).star)
    }

    @Test
    fun classicProThemeForAnUnpaidUserGoesThroughTheRewardedAd() {
        AdsUtils.init(app, true, false, false)
        idle()
        RemoteConfigManager.offerRewardedAd = true
        // A pro theme; with the rewarded offer on, the wallpaper button goes through the ad
        // instead of the purchase screen.
        val pro = ConfigUtils.instance.createDefaultTheme().apply { name = "ocean"; isPro = true; isLocal = true }
        val activity = start<ThemePreviewActivity>(pro)
        idle(1000)

        activity.click(R.id.btnWallpaper)
        // The left side equals "" only when the stored theme does not mention ocean, so nothing is
        // saved before the ad rewards.
        assertEquals("", prefs.theme.takeIf { it.contains("ocean") } ?: "")
        idle(1000) // the ad is shown, rewards and is dismissed

        val intent = activity.nextStarted()
        assertEquals(FluidWallpaperService::class.java.name, intent.wallpaperComponent()!!.className)
        assertEquals("ocean", ConfigUtils.instance.parseTheme(prefs.theme).name)
    }

    @Test
    fun classicProThemeWithNoAdOfferedOpensThePurchaseScreen() {
        // Neither ads nor the rewarded offer is set up, so a pro theme can only send the user to
        // purchase.
        val pro = ConfigUtils.instance.createDefaultTheme().apply { name = "ocean"; isPro = true }
        val activity = start<ThemePreviewActivity>(pro)
        activity.click(R.id.btnWallpaper)
        assertEquals(PurchaseActivity::class.java.name, activity.nextStarted().component!!.className)
        assertFalse(prefs.theme.contains("ocean"))
    }

    @Test
    fun classicPreviewBeatAsksForTheMicrophoneThenTurnsSamplesIntoBeats() {
        val activity = start<ThemePreviewActivity>(ConfigUtils.instance.createDefaultTheme())
        val beat = activity.findViewById<ToggleSwitch>(R.id.swBeat)
        // Index 1 of the toggle's options is on; index 0 is off, the position expected after a
        // refusal.
        val on = (beat.getChildAt(0) as ViewGroup).getChildAt(1)
        on.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(0, beat.checkedTogglePosition)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every read fills the requested range with 8000, a steady loud signal, and reports it all
        // as read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                audioData.fill(8000, offsetInShorts, offsetInShorts + sizeInShorts)
                return sizeInShorts
            }
        })
        on.performClick()
        // Real time for the recording side to read samples; the idle then runs what it posted to
        // the main thread.
        Thread.sleep(300)
        idle()
        (beat.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        ShadowAudioRecord.clearSource()
        val fluid = activity.findViewById<ViewGroup>(R.id.container).getChildAt(0) as FluidView
        fluid.drain()
        // Each beat is a burst of at least five random splats.
        assertTrue(fluid.rendererOf().pendingSplats.size >= 5)
    }

    @Test
    fun aTouchOnTheClassicPreviewReachesTheFluid() {
        val activity = start<ThemePreviewActivity>(ConfigUtils.instance.createDefaultTheme())
        val fluid = activity.findViewById<ViewGroup>(R.id.container).getChildAt(0) as FluidView
        // A tap through the window, as a finger gives it: no view takes it, so the screen hands it on.
        activity.window.decorView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300f, 500f))
        activity.window.decorView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300f, 500f))
        fluid.drain()
        // One tap, down then up at the same point, gives exactly one pending splat.
        assertEquals(1, fluid.rendererOf().pendingSplats.size)
    }

    @Test
    fun newEnginePreviewSetsTheLiveWallpaper() {
        val activity = start<NewThemePreviewActivity>(NewTheme("DancingintheDark", true))
        activity.click(R.id.btnWallpaper)

        val intent = activity.nextStarted()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(NewFluidWallpaperService::class.java.name, intent.wallpaperComponent()!!.className)
        val saved = ConfigUtils.instance.parseTheme(prefs.theme)
        assertTrue(saved.name == "DancingintheDark" && saved.isNewEngine)
        // Setting a new-engine wallpaper leaves auto-change off.
        assertFalse(prefs.isAutoChange)
    }

    @Test
    fun newEngineProThemeSendsAnUnpaidUserToThePurchaseScreen() {
        val activity = start<NewThemePreviewActivity>(NewTheme("AuroraDrift", false))
        // The theme stored once the screen is open; a refused pro click must leave it unchanged.
        val seeded = prefs.theme
        // The pro badge is visible for this theme.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgPro).visibility)
        activity.click(R.id.btnWallpaper)
        assertEquals(PurchaseActivity::class.java.name, activity.nextStarted().component!!.className)
        assertEquals(seeded, prefs.theme)
    }

    @Test
    fun shareSendsTheCardAsAnImage() {
        val activity = start<NewThemePreviewActivity>(NewTheme("DancingintheDark", true))
        activity.click(R.id.btnShare)
        // Gives the card a second and a half of main-looper time to be built and sent.
        idle(1500)

        val intent = activity.nextStarted()
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/png", intent.type)
        assertTrue(intent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://"))
    }
}
