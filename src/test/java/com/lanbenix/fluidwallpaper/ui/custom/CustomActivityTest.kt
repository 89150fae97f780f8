/*
 * Robolectric tests for CustomActivity, the custom fluid editor. Each test seeds the custom config
 * and theme in AppPrefs, starts the activity and idles the main looper. It then works the sliders,
 * pagers, toggle switches, dialogs, pickers and touches, and checks both the FluidView renderer's
 * config and the config saved back to prefs. The IO scheduler is swapped for trampoline. Tests
 * that wait on background results poll with real sleeps and looper idling. Later tests cover the
 * audio beat mode, the purchase redirect for the auto mode, the background image crop, the text
 * overlay and the set-as-wallpaper flow.
 */
package com.lanbenix.fluidwallpaper.ui.custom

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.utils.ConfigUtils
import com.canhub.cropper.CropImageView
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.FluidView
import com.lanbenix.fluidwallpaper.engine.drain
import com.lanbenix.fluidwallpaper.engine.rendererOf
import com.lanbenix.fluidwallpaper.engine.touch
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.LongPressMode
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.view.BoxSeekbar
import com.lanbenix.fluidwallpaper.view.CustomTextViewsView
import com.lanbenix.fluidwallpaper.view.ToggleSwitch
import com.lanbenix.fluidwallpaper.wallpaper.FluidWallpaperService
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = AppPrefs.create(app)

    @Before
    fun seed() {
        // What the App seeds on first start: the custom pair, its theme marked custom.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Dye 256, SINK and radius 1 are the values the first test expects in the preview and on
        // the controls.
        prefs.customConfig = Config(dyeResolution = 256, longPressMode = LongPressMode.SINK, splatRadius = 1f).toJson()
        prefs.customTheme = ConfigUtils.instance.createDefaultTheme().apply { isCustom = true; isLocal = false }.toJson()
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        // Removes the fake microphone source installed by the audio test.
        ShadowAudioRecord.clearSource()
    }

    /**
     * Advances the main looper's clock by ms and runs every task that comes due. With 0 it runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() runs the activity through create, start and resume. The idle then flushes tasks
     * posted during startup.
     */
    private fun start(): CustomActivity =
        Robolectric.buildActivity(CustomActivity::class.java).setup().get().also { idle() }

    /**
     * The FluidView is taken as the first child of the container.
     */
    private val CustomActivity.fluid get() = findViewById<ViewGroup>(R.id.container).getChildAt(0) as FluidView

    /**
     * Reads the custom config back from prefs, so the checks see what was persisted rather than
     * what is on screen.
     */
    private fun CustomActivity.saved() = ConfigUtils.instance.parseConfig(AppPrefs.create(this).customConfig)

    /**
     * The switch's buttons sit inside its first child. A click at a position selects that option.
     */
    private fun ToggleSwitch.tap(position: Int) =
        (getChildAt(0) as ViewGroup).getChildAt(position).performClick()

    /**
     * Measuring and laying out at 2000x200 makes the RecyclerView create child views that can be
     * clicked.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 2000, 200)
    }

    @Test
    fun previewRunsTheSavedCustomConfig() {
        val activity = start()
        activity.fluid.drain()
        val config = activity.fluid.rendererOf().config
        assertEquals(listOf(256, LongPressMode.SINK, 1f), listOf(config.dyeResolution, config.longPressMode, config.splatRadius))
        // The sliders and pagers show it: radius 1 of 0..4 is 250 points, dye 256 is the second page.
        assertEquals(250, activity.findViewById<BoxSeekbar>(R.id.sbRadius).getValue())
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.pagerQuality).currentItem)
    }

    @Test
    fun sliderPagerAndToggleChangesReachTheViewAndAreSaved() {
        val activity = start()
        // Slider value 500 gives density dissipation 2 and gravity 160. Long-press page 2 is
        // ROTATING_BLOWER, bloom position 0 turns bloom off, and single-colour value 0 is
        // "#ff0000".
        activity.findViewById<BoxSeekbar>(R.id.sbDissipation).setValue(500)
        activity.findViewById<BoxSeekbar>(R.id.sbGravity).setValue(500)
        activity.findViewById<ViewPager2>(R.id.pagerLongPress).currentItem = 2
        activity.findViewById<ToggleSwitch>(R.id.swBloom).tap(0)
        activity.findViewById<BoxSeekbar>(R.id.sbSingleColor).setValue(0)
        activity.fluid.drain()

        val shown = activity.fluid.rendererOf().config
        val saved = activity.saved()
        // The same values must appear both in the renderer and in the saved config.
        for (config in listOf(shown, saved)) {
            assertEquals(listOf(2f, 160f, LongPressMode.ROTATING_BLOWER, false, listOf("#ff0000")),
                listOf(config.densityDissipation, config.gravityStrength, config.longPressMode, config.bloom, config.colors))
        }
        // A material moves the sliders to its preset.
        activity.findViewById<View>(R.id.btnMaterialHoney).performClick()
        // Full alpha marks the chosen material button, and "honey" is saved as the fluid material.
        assertEquals(1f, activity.findViewById<View>(R.id.btnMaterialHoney).alpha)
        assertEquals("honey", activity.saved().fluidMaterial)
    }

    @Test
    fun theChosenSimulationQualityIsKeptOnTheNextVisit() {
        // Simulation page 1 is kept in prefs and restored by a new activity, giving 64 in both the
        // renderer and the saved config.
        start().findViewById<ViewPager2>(R.id.pagerSim).currentItem = 1
        val again = start()
        again.fluid.drain()
        assertEquals(1, again.findViewById<ViewPager2>(R.id.pagerSim).currentItem)
        assertEquals(listOf(64, 64), listOf(again.fluid.rendererOf().config.simResolution, again.saved().simResolution))
    }

    @Test
    fun eachBackgroundModeAndColourPageShowsItsOwnControlsAndThePaletteIsKept() {
        val activity = start()
        val background = activity.findViewById<ViewPager2>(R.id.pagerBackground)
        val parts = listOf(R.id.btnPickColor, R.id.btnPickImage).map { activity.findViewById<View>(it) }
        // Default, transparent, colour, image: the colour card shows for colour alone, Pick image for image alone.
        val shown = (0..3).map { page -> background.currentItem = page; parts.map { it.visibility == View.VISIBLE } }
        // The four pages visit default, transparent, colour and image in turn, recording for each
        // whether the colour button and the image button are visible.
        assertEquals(listOf(listOf(false, false), listOf(false, false), listOf(true, false), listOf(false, true)), shown)

        val single = activity.findViewById<View>(R.id.lnSingleColor)
        assertEquals(View.GONE, single.visibility) // all hues: no colour slider
        // Colour page 1 is single colour. Its slider shows while the double-colour rows hide, and
        // the renderer gets exactly one colour.
        activity.findViewById<ViewPager2>(R.id.pagerColor).currentItem = 1
        activity.findViewById<BoxSeekbar>(R.id.sbSingleColor).setValue(300)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(single.visibility, activity.findViewById<View>(R.id.lnDoubleColor1).visibility))
        activity.fluid.drain()
        assertEquals(1, activity.fluid.rendererOf().config.colors.size)

        val next = start()
        // A new activity restores both the colour page and the slider value.
        assertEquals(1, next.findViewById<ViewPager2>(R.id.pagerColor).currentItem)
        assertEquals(300, next.findViewById<BoxSeekbar>(R.id.sbSingleColor).getValue())
    }

    @Test
    fun backClosesTheConfigPanelBeforeLeaving() {
        val activity = start()
        val panel = activity.findViewById<View>(R.id.configView)
        // The config panel starts invisible, and the config button shows it.
        assertEquals(View.INVISIBLE, panel.visibility)
        activity.findViewById<View>(R.id.btnConfig).performClick()
        assertEquals(View.VISIBLE, panel.visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        // The first back press only hides the panel, and the activity keeps running.
        assertEquals(View.INVISIBLE, panel.visibility)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        // The second back press finishes the activity, which is checked after the looper has
        // advanced 5 s.
        idle(5000)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun autoForAnUnpaidUserOpensThePurchaseScreen() {
        val activity = start()
        val auto = activity.findViewById<ToggleSwitch>(R.id.swAuto)
        // Choosing position 1 of the auto switch as an unpaid user starts PurchaseActivity. The
        // switch returns to position 0 and isAutoRun stays false.
        auto.tap(1)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(0, auto.checkedTogglePosition)
        assertFalse(activity.saved().isAutoRun)
    }

    @Test
    fun aTapAndALongPressOnTheFluidReachTheRenderer() {
        val activity = start()
        val renderer = activity.fluid.rendererOf()
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 100f, 100f))
        activity.fluid.drain()
        // A tap on the activity reaches the fluid as one pending splat.
        assertEquals(1, renderer.pendingSplats.size)

        // Held past the long-press timeout: the SINK mode pulls in from four sides each frame.
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200f, 200f))
        // One second of looper time passes the long-press timeout while the press is held.
        idle(1000)
        activity.fluid.drain()
        renderer.onDrawFrame(null)
        renderer.onDrawFrame(null)
        // lastSplats holds the 4 from the second drawn frame.
        assertEquals(4, renderer.lastSplats.size)
    }

    @Test
    fun audioModeWithThePermissionTurnsSamplesIntoBeats() {
        // The permission is granted and every audio read returns samples of amplitude 8000, a loud
        // constant signal.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                audioData.fill(8000, offsetInShorts, offsetInShorts + sizeInShorts)
                return sizeInShorts
            }
        })
        val activity = start()
        val beat = activity.findViewById<ToggleSwitch>(R.id.swBeat)
        beat.tap(1)
        // 300 ms of wall time pass before the looper is idled and the beat mode is switched off.
        Thread.sleep(300)
        idle()
        beat.tap(0)
        activity.fluid.drain()
        // Each beat is a burst of at least five random splats.
        assertTrue(activity.fluid.rendererOf().pendingSplats.size >= 5)
    }

    @Test
    fun audioModeWithoutThePermissionAsksFirst() {
        val activity = start()
        activity.findViewById<ToggleSwitch>(R.id.swBeat).tap(1)
        // Without the permission a dialog appears. Its negative button leaves the beat switch at
        // position 0.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(0, activity.findViewById<ToggleSwitch>(R.id.swBeat).checkedTogglePosition)
    }

    @Test
    fun backgroundColourAndCroppedImageAreSaved() {
        val activity = start()
        activity.findViewById<View>(R.id.btnPickColor).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button accepts the picker's colour, which is saved and shown on the card.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The picked colour is saved as "#AARRGGBB" and shown on the colour card.
        val picked = activity.saved().backgroundColor
        // The saved colour is eight uppercase hex digits after '#'.
        assertTrue(picked.matches(Regex("#[0-9A-F]{8}")))
        assertEquals(Color.parseColor(picked), activity.findViewById<CardView>(R.id.cardViewBackgroundColor).cardBackgroundColor.defaultColor)

        // A 40x80 PNG in the cache directory stands in for the picked image, and its file URI is
        // returned as the picker's result.
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.btnPickImage).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Receiving the image shows the crop layout.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutCrop).visibility)
        // The cropper's loader asks EGL for the texture size, which Robolectric lacks: the picked
        // bitmap is handed to the crop view directly.
        activity.findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(BitmapFactory.decodeFile(file.path))
        idle(100)
        activity.findViewById<View>(R.id.btnCropDone).performClick()
        val saved = File(app.filesDir, ConfigUtils.CUSTOM_BACKGROUND_FILE)
        // Polls up to 50 × 100 ms = 5 s for the saved background to exist and be non-empty, rather
        // than assuming the write is done when the click returns.
        for (i in 0 until 50) { if (saved.exists() && saved.length() > 0) break; Thread.sleep(100) }
        assertTrue(saved.length() > 0)
        activity.fluid.drain()
        // The renderer now holds a background bitmap, and the crop layout is hidden.
        assertTrue(activity.fluid.rendererOf().backgroundBitmap != null)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutCrop).visibility)
    }

    @Test
    fun textEditAndFontAndColourPicksAreSaved() {
        val activity = start()
        val overlay = activity.findViewById<CustomTextViewsView>(R.id.custom_text)
        activity.findViewById<View>(R.id.btnText).performClick()
        // The text button opens the edit layout, and typed text shows on the overlay straight
        // away.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutTextEdit).visibility)
        activity.findViewById<EditText>(R.id.edtText).setText("Hello")
        assertEquals("Hello", overlay.text.toString())

        // The third colour swatch is clicked.
        activity.findViewById<RecyclerView>(R.id.rvTextColor).laidOut().getChildAt(2).performClick()
        // Waits up to 20 rounds of 100 ms for the font list to fill before clicking its second
        // entry.
        for (i in 0 until 20) { if (activity.findViewById<RecyclerView>(R.id.rvFont).adapter!!.itemCount > 0) break; Thread.sleep(100); idle() }
        activity.findViewById<RecyclerView>(R.id.rvFont).laidOut().getChildAt(1).performClick()
        // Waits up to 5 s for the chosen font to be stored in place of -1.
        for (i in 0 until 50) { if (prefs.customTextFont != -1) break; Thread.sleep(100); idle() }
        activity.findViewById<View>(R.id.layoutTextEdit).findViewById<View>(R.id.btnClose).performClick()

        // Closing the editor saves the text and the overlay's colour. No shader is chosen, so
        // customTextShader stays -1.
        assertEquals(listOf("Hello", overlay.textColor), listOf(prefs.customText, prefs.customTextColor))
        assertTrue(prefs.customTextFont != -1)
        assertEquals(-1, prefs.customTextShader)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutTextEdit).visibility)
    }

    @Test
    fun setAsWallpaperWritesTheForegroundAndAsksForTheFluidService() {
        val activity = start()
        var reloads = 0
        // Counts ACTION_START_WALLPAPER broadcasts sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { reloads++ }
        }, IntentFilter(FluidWallpaperService.ACTION_START_WALLPAPER))

        // The button writes the foreground file, marks the wallpaper as custom and opens the live
        // wallpaper chooser for FluidWallpaperService.
        activity.findViewById<View>(R.id.btnWallpaper).performClick()
        idle()
        assertTrue(File(app.filesDir, ConfigUtils.CUSTOM_FOREGROUND_FILE).length() > 0)
        assertTrue(prefs.isCustomWallpaper)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.action)
        assertEquals(ComponentName(activity, FluidWallpaperService::class.java),
            chooser.intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))

        // A RESULT_OK from the chooser sends exactly one start broadcast.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(1, reloads)
    }
}
