/*
 * Robolectric tests drive SlimePreviewActivity through its slime view, settings list, dialogs and
 * buttons, then check the renderer's simulation, stored state and the intents the screen starts.
 * Each test first opens the activity for a named preset, then calls renderer(). That call pulls
 * the private renderer out of SlimeSurfaceView by reflection and feeds it the surface callbacks by
 * hand, because nothing draws frames here. Tests then advance the slime with stepSimulation
 * themselves, so a touch or a settings change shows up in charmData or sim.params only after at
 * least one step. The static RemoteConfigManager.offerRewardedAd flag is shared across tests and
 * is cleared after each one.
 */
package com.lanbenix.fluidwallpaper.ui.slime

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import app.render.SlimeGlRenderer
import app.utils.RemoteConfigManager
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSurfaceView
import com.lanbenix.fluidwallpaper.engine.slime.SlimeTopping
import com.lanbenix.fluidwallpaper.helper.SlimeShapeStore
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.wallpaper.SlimeWallpaperService
import com.lanbenix.tormezo.AdsUtils
import com.lanbenix.tormezo.TestAdsApp
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestAdsApp::class)
class SlimePreviewTest {
    private val app = ApplicationProvider.getApplicationContext<TestAdsApp>()

    @After
    fun reset() {
        // Only the rewarded-ad test turns this static flag on; clearing it keeps later tests in
        // the same run from seeing the ad offer.
        RemoteConfigManager.offerRewardedAd = false
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; with the
     * default 0 it runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(id: String): SlimePreviewActivity {
        val intent = SlimePreviewActivity.createIntent(app, SlimePreset.findPreset(id))
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs whatever the screen posted while starting.
        return Robolectric.buildActivity(SlimePreviewActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Assumes the slime view is the container's first child; any other view there makes the cast
     * throw.
     */
    private val SlimePreviewActivity.slime get() = findViewById<ViewGroup>(R.id.container).getChildAt(0) as SlimeSurfaceView

    /** The renderer, sized to the slime view's surface as the GL thread would. */
    private fun SlimePreviewActivity.renderer(): SlimeGlRenderer {
        // Reads the private field named "renderer" by reflection, so renaming that field in
        // SlimeSurfaceView breaks every test that uses this helper.
        val renderer = SlimeSurfaceView::class.java.getDeclaredField("renderer")
            .apply { isAccessible = true }.get(slime) as SlimeGlRenderer
        // Passes null for the GL interface and config because no GL context exists under
        // Robolectric.
        renderer.onSurfaceCreated(null, null)
        // Uses the laid-out view's size so touch coordinates in view pixels match the renderer's
        // coordinates, including charm positions.
        renderer.onSurfaceChanged(null, slime.width, slime.height)
        return renderer
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // One pointer with downTime equal to eventTime and no meta state; each call makes a
        // separate event, so a drag needs DOWN, MOVE and UP in turn.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun SlimePreviewActivity.settings(): List<View> {
        // Each call clicks btnSettings before reading the list, so callers get the panel as it is
        // after that click.
        findViewById<View>(R.id.btnSettings).performClick()
        // Flattens depth-first in pre-order: the view itself, then each child's subtree in index
        // order.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(findViewById(R.id.settingsList))
    }

    /**
     * Matches the whole text exactly and throws NoSuchElementException when no view has it.
     */
    private fun SlimePreviewActivity.setting(text: String) = settings().first { (it as? TextView)?.text == text }

    @Test
    fun aTouchPlaysTheSlime() {
        val activity = open("strawberry_milk")
        val renderer = activity.renderer()
        assertTrue(activity.findViewById<View>(R.id.tvHint).isShown)
        val x = activity.slime.width / 2f
        val y = activity.slime.height / 2f
        touch(activity.slime, MotionEvent.ACTION_DOWN, x, y)
        // Twenty steps of 1/60 s give about a third of a second of simulated time, so the press
        // can deform the surface.
        repeat(20) { renderer.stepSimulation(1f / 60f) }
        // sampleAt fills the five-float buffer at the pressed point; the assertion reads index 2
        // and needs it below -20 for the press to count as sinking.
        val out = FloatArray(5).also { activity.slime.sim.sampleAt(x, y, it) }
        assertTrue("the pressed slime sinks: ${out[2]}", out[2] < -20f)
        // The hint stays visible only until the first touch.
        assertFalse(activity.findViewById<View>(R.id.tvHint).isShown)
    }

    @Test
    fun charmsAreAddedUpToTheLimitAndArrangedByDragging() {
        val activity = open("strawberry_milk")
        val renderer = activity.renderer()
        // charmData holds three floats per charm, with x at index 0 and y at index 1 of each
        // triple, so size / 3 is the count; it steps once first so UI changes reach the renderer.
        fun charms(): Int { renderer.stepSimulation(1f / 60f); return renderer.charmData.size / 3 }
        assertEquals(3, charms())
        // Tap unworn charms (dimmed icons) until the slime wears the most it can, then one more.
        repeat(SlimePreset.MAX_STICKERS - 3 + 1) {
            // With a limit of 8 and 3 charms worn this taps 6 times: five taps add charms and the
            // sixth hits the limit and raises the toast; a dimmed icon (alpha below 1) marks an
            // unworn charm.
            activity.settings().filterIsInstance<ImageView>().first { it.alpha < 1f }.performClick()
        }
        assertEquals(SlimePreset.MAX_STICKERS, charms())
        // The toast text spells out 8, so it must change together with MAX_STICKERS.
        assertEquals("Up to 8 charms", ShadowToast.getTextOfLatestToast())

        activity.setting("Arrange charms").performClick()
        assertTrue(activity.findViewById<View>(R.id.arrangeBar).isShown)
        // Reads the first charm's position, which is in the same pixel space as touch events
        // because of the sizing in renderer().
        val x = renderer.charmData[0]
        val y = renderer.charmData[1]
        // A drag of 40 px to the right while arranging; it should move the charm instead of
        // pressing the slime.
        touch(activity.slime, MotionEvent.ACTION_DOWN, x, y)
        touch(activity.slime, MotionEvent.ACTION_MOVE, x + 40f, y)
        touch(activity.slime, MotionEvent.ACTION_UP, x + 40f, y)
        renderer.stepSimulation(1f / 60f)
        // Allows 8 px of slack around the expected new x.
        assertEquals(x + 40f, renderer.charmData[0], 8f)
        activity.findViewById<View>(R.id.btnArrangeDone).performClick()
        assertFalse(activity.slime.arranging)
    }

    @Test
    fun glitterAndAPickedColourApplyToTheSlime() {
        // peach_soda starts with the BUBBLES topping, so switching on Glitter is a visible change.
        val activity = open("peach_soda")
        val renderer = activity.renderer()
        // Snapshot of the params before any change; its primaryColor supplies the brightness
        // expected after the pick.
        val before = activity.slime.sim.params
        assertEquals(SlimeTopping.BUBBLES, before.topping)
        (activity.setting("Glitter") as SwitchCompat).performClick()
        renderer.stepSimulation(1f / 60f)
        assertEquals(SlimeTopping.GLITTER, activity.slime.sim.params.topping)

        // The first colour swatch opens the picker; a picked hue keeps the colour's brightness.
        activity.settings().first { it.javaClass == View::class.java }.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<ColorPickerView>(R.id.picker)
        (picker.colorListener as ColorEnvelopeListener).onColorSelected(ColorEnvelope(0xFFFF0000.toInt()), true)
        dialog.findViewById<View>(R.id.btnChoose).performClick()
        renderer.stepSimulation(1f / 60f)
        val hsv = FloatArray(3).also { android.graphics.Color.colorToHSV(before.primaryColor, it) }
        // Pure red has hue 0 and saturation 1, so the expected colour keeps those and takes only V
        // from the preset's colour; a preset colour with V 0.7 would give HSV(0, 1, 0.7).
        assertEquals(android.graphics.Color.HSVToColor(floatArrayOf(0f, 1f, hsv[2])), activity.slime.sim.params.primaryColor)
    }

    @Test
    fun aLockedSlimeShowsThePremiumDialogAndTheRewardedAdUnlocksIt() {
        // Sets up the ads library before the screen opens; the idle lets its start-up tasks run.
        AdsUtils.init(app, true, false, false)
        idle()
        // Turns on the rewarded offer so the premium dialog shows btnWatchAd.
        RemoteConfigManager.offerRewardedAd = true
        val preset = SlimePreset.findPreset("unicorn_swirl")
        val activity = open(preset.id)
        // Lets a second of delayed main-thread work run before the lock badge and button text are
        // read.
        idle(1000)
        assertTrue(activity.findViewById<View>(R.id.imgLocked).isShown)
        assertEquals("Unlock", activity.findViewById<TextView>(R.id.tvWallpaper).text)

        // First pass: the dialog's upgrade button opens PurchaseActivity and leaves the slime
        // locked.
        activity.findViewById<View>(R.id.btnWallpaper).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpgrade).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Second pass reopens the dialog and takes the rewarded-ad route.
        activity.findViewById<View>(R.id.btnWallpaper).performClick()
        val watch = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAd)
        assertTrue(watch.isShown)
        watch.performClick()
        // The ad must show, reward and close within this second of looper time for the unlock to
        // be stored.
        idle(1000)
        assertTrue(SlimeShapeStore.isPresetUnlocked(app, preset))
        assertFalse(activity.findViewById<View>(R.id.imgLocked).isShown)
        assertEquals("Set as wallpaper", activity.findViewById<TextView>(R.id.tvWallpaper).text)
    }

    @Test
    fun setAsWallpaperStagesTheSlimeAndOpensTheChooserForTheSlimeService() {
        val activity = open("strawberry_milk")
        val renderer = activity.renderer()
        // A press plus ten steps leaves the slime deformed before it is staged.
        touch(activity.slime, MotionEvent.ACTION_DOWN, activity.slime.width / 2f, activity.slime.height / 2f)
        repeat(10) { renderer.stepSimulation(1f / 60f) }
        activity.findViewById<View>(R.id.btnWallpaper).performClick()
        // The shape is read on the GL thread and handed back to the main thread.
        var chooser: Intent? = null
        // Polls up to 50 times, sleeping 50 ms and then running main-looper tasks, so it waits
        // about 2.5 s at most; if nothing arrives, chooser stays null and the next line fails.
        repeat(50) { if (chooser == null) { Thread.sleep(50); idle(); chooser = shadowOf(activity).nextStartedActivityForResult?.intent } }
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser!!.action)
        assertEquals(
            ComponentName(app, SlimeWallpaperService::class.java),
            chooser!!.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT),
        )
        // The wallpaper button stores the preset and its shape bytes as staged data before opening
        // the chooser.
        assertEquals(SlimePreset.findPreset("strawberry_milk"), SlimeShapeStore.loadStagedPreset(app, true))
        assertNotNull(SlimeShapeStore.loadStagedBytes(app, true))

        // Sending RESULT_OK back from the chooser should make the preview set its own result to
        // RESULT_OK.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun shareSendsTheSlimeCardAsAnImage() {
        // FileProvider keeps each authority's roots in a static cache; an earlier test's cache folder is stale.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
        val activity = open("strawberry_milk")
        val renderer = activity.renderer()
        activity.findViewById<View>(R.id.btnShare).performClick()
        // Draws one frame by hand after the share click, since no render loop runs under the test;
        // the idle then lets main-thread work build and send the card.
        renderer.onDrawFrame(null)
        idle(100)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI uses the fileprovider authority with the share path and the fixed name
        // share.png.
        assertEquals("content://com.lanbenix.fluidwallpaper.fileprovider/share/share.png", uri.toString())
        // The card: the captured frame with the app's name, as a PNG in the shared cache folder.
        val card = android.graphics.BitmapFactory.decodeFile(java.io.File(app.cacheDir, "share/share.png").path)
        // decodeFile gives null for a missing or undecodable file, so a bad card fails here as an
        // exception.
        assertTrue(card.width > 0 && card.height > 0)
    }
}
