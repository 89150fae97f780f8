/*
 * Robolectric tests for the gravity preview screen. Each test opens the activity through its own
 * intent factory and idles the main looper. It then reads private view fields by reflection to
 * reach the fluid simulation and the scene renderer. `drain` flushes both the main looper and the
 * view's GL queue so the checks see the work queued before them. Billing caches are reset before
 * each test and the catalogue is cleared after it, so purchase state from one test never carries
 * into the next.
 */
package com.lanbenix.fluidwallpaper.ui.gravity

import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.render.GravityFluidRenderer
import com.lanbenix.billing.BillingTestData
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.engine.FluidSimulation
import com.lanbenix.fluidwallpaper.engine.ParticleFluidView
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import com.lanbenix.fluidwallpaper.model.MaterialPack
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GravityPreviewActivityTest {
    /**
     * One application context serves as the intent source, the sensor-service source and the prefs
     * context for every test.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun reset() = BillingTestData.resetCaches()

    @After
    fun noCatalogue() = BillingTestData.noCatalogue()

    /**
     * `setup()` takes the activity through create, start and resume. The 2-second idle then also
     * covers the delayed billing connection, so the badge, banner and unlock views are settled
     * before a test reads them.
     */
    private fun open(item: GravityItem): GravityPreviewActivity {
        val activity = Robolectric.buildActivity(
            GravityPreviewActivity::class.java, GravityPreviewActivity.createIntent(app, item),
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the billing client connects after 1 s
        return activity
    }

    /**
     * `getDeclaredField` only finds fields declared on the runtime class itself, not on its
     * superclasses. A renamed field throws `NoSuchFieldException`, and the cast to T is unchecked.
     */
    private inline fun <reified T> Any.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private val GravityPreviewActivity.fluid get() = field<ParticleFluidView>("waterView")

    /** Runs the main looper, then everything queued on the view's GL thread so far. */
    private fun ParticleFluidView.drain() {
        shadowOf(Looper.getMainLooper()).idle()
        // The GL thread runs its queue in order. The latch is queued behind everything posted so
        // far, so its count-down shows that all earlier events have run. The assert fails if that
        // takes more than 5 seconds.
        val done = CountDownLatch(1)
        queueEvent { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /**
     * Only DOWN and UP are sent, with one shared timestamp and no MOVE in between. With the
     * default targets the gesture is a tap at a single point.
     */
    private fun View.drag(fromX: Float, fromY: Float, toX: Float = fromX, toY: Float = fromY) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    private fun GravityPreviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * `isShown` is false if this view or any ancestor is not visible, so a hidden panel also hides
     * its children.
     */
    private fun GravityPreviewActivity.shown(id: Int) = findViewById<View>(id).isShown

    @Test
    fun previewRunsThePresetsTiltDrivenFluidWithItsCreatures() {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // The gravity sensor is registered before the activity opens, so the activity can find it
        // when it starts.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
        val preset = GravityPreset.AQUARIUM
        val activity = open(GravityItem.Preset(preset))
        val view = activity.fluid
        assertEquals(view, activity.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0))
        val sim = view.field<FluidSimulation>("renderer")
        var waits = 0
        // The loop polls up to 50 times at 100 ms, roughly 5 seconds in all, and drains the view
        // each time until the scene is installed.
        while (sim.delayedStart && waits++ < 50) { Thread.sleep(100); view.drain() } // the scene renders off the UI thread
        assertFalse("the backdrop scene is installed", sim.delayedStart)
        assertEquals(preset.material, sim.material.id)

        // One frame is driven by hand at 270×480. The creature count is read after this frame.
        view.field<GravityFluidRenderer>("sceneRenderer").apply { onSurfaceChanged(null, 270, 480); onDrawFrame(null) }
        assertEquals(preset.creatures.sumOf { it.count }, sim.creatureSystem.allCreatures.size)
        assertFalse(activity.shown(R.id.imgPro)) // a free preset
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.banner).visibility) // unpaid: the ad shows

        // The event pulls along x with the full value of `-GRAVITY_EARTH`. The test only checks
        // that the first tilt component is no longer zero.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
            .setValues(floatArrayOf(-SensorManager.GRAVITY_EARTH, 0f, 0f)).build())
        assertTrue("the tilt reaches the fluid", view.tiltVector[0] != 0f)
    }

    @Test
    fun configPanelChangesWaterLevelCreatureCountAndTransparencyAndSavesThem() {
        val item = GravityItem.Preset(GravityPreset.AQUARIUM)
        val activity = open(item)
        assertFalse(activity.shown(R.id.configPanel))
        activity.findViewById<View>(R.id.btnConfig).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a layout pass
        assertTrue(activity.shown(R.id.configPanel) && activity.shown(R.id.waterLevel))

        val water = activity.findViewById<View>(R.id.waterLevel)
        // A tap at 60% of the slider's height from the top gives a stored water level of 1 − 0.6 =
        // 0.4.
        water.drag(10f, water.height * 0.6f)
        assertEquals(0.4f, GravityPresetStore.getWaterLevel(activity, item), 0.01f)

        val fish = activity.findViewById<View>(R.id.sbFish) // 8 steps, 0.25..2
        // Dragging to the full width reaches the top of the 0.25..2 range, so the stored tilt
        // value is exactly 2.
        fish.drag(0f, 5f, fish.width.toFloat(), 5f)
        assertEquals(2f, GravityPresetStore.getTiltValue(activity, item), 0f)
        // The expected label is computed with the store's own spawn helper at factor 2. It then
        // serves as both the text shown and the creature count after a frame.
        val doubled = GravityPresetStore.getCreatureSpawns(GravityPreset.AQUARIUM.creatures, 2f).sumOf { it.count }
        assertEquals(doubled.toString(), activity.text(R.id.tvFish))

        val clear = activity.findViewById<View>(R.id.sbClear)
        // Dragging to 30% of the width stores about 0.3. The tolerance of 0.011 allows for step
        // rounding, and the label shows 30 through the percent string.
        clear.drag(0f, 5f, clear.width * 0.3f, 5f)
        assertEquals(0.3f, GravityPresetStore.getTransparency(activity, item), 0.011f)
        assertEquals(activity.getString(R.string.gravity_percent, 30), activity.text(R.id.tvClear))

        val sim = activity.fluid.field<FluidSimulation>("renderer")
        activity.fluid.drain()
        activity.fluid.field<GravityFluidRenderer>("sceneRenderer").apply { onSurfaceChanged(null, 270, 480); onDrawFrame(null) }
        assertEquals(doubled, sim.creatureSystem.allCreatures.size)
    }

    @Test
    fun setAsWallpaperStagesThePresetAndOpensTheChooserForTheGravityService() {
        val item = GravityItem.Preset(GravityPreset.KOI_POND)
        val activity = open(item)
        activity.findViewById<View>(R.id.btnWallpaper).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.action)
        val component = started.intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!
        assertEquals("com.lanbenix.fluidwallpaper.wallpaper.GravityFluidWallpaperService", component.className)
        // The config is staged before any result comes back. The preview slot already holds this
        // item while the chooser is open.
        assertEquals(item, GravityPresetStore.currentConfig(activity, isPreview = true).first)

        // Only after `RESULT_OK` does the preset id become the saved gravity preset.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(GravityPreset.KOI_POND.id, AppPrefs.create(activity).gravityPreset)
    }

    @Test
    fun lockedPresetOpensThePurchaseScreen() {
        val item = GravityItem.Preset(GravityPreset.JELLY_DEEP)
        val activity = open(item)
        assertTrue(activity.shown(R.id.imgPro))
        activity.findViewById<View>(R.id.btnWallpaper).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // For a locked preset the preview slot holds the current item, not the locked one that was
        // opened.
        assertEquals(GravityItem.current(activity), GravityPresetStore.currentConfig(activity, isPreview = true).first)
    }

    @Test
    fun lockedMaterialShowsTheUnlockPanelAndBuyingThePackLeavesItLocked() {
        // The catalogue holds only the one in-app pack product, priced at $1.99.
        BillingTestData.useCatalogue(
            """{"productId": "pack_mercury", "type": "inapp", "oneTimeOffer": {"formattedPrice": "$1.99", "priceAmountMicros": 1990000, "priceCurrencyCode": "USD"}}""",
        )
        val item = GravityItem.Material(MaterialPack.MERCURY)
        val activity = open(item)
        assertTrue(activity.shown(R.id.unlockPanel))
        assertEquals("Mercury pack", activity.text(R.id.tvUnlockTitle))
        // The price arrives asynchronously, so the test idles until the buy button's label
        // contains it.
        BillingTestData.idleUntil { activity.text(R.id.btnBuyPack).contains("$1.99") }
        assertEquals(activity.getString(R.string.material_unlock_pack, "$1.99"), activity.text(R.id.btnBuyPack))

        activity.findViewById<View>(R.id.btnWallpaper).performClick() // locked: no chooser
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.btnBuyPack).performClick()
        // This condition never becomes true, so the idle runs until the helper stops on its own.
        // That gives the purchase flow every chance to finish before the checks below.
        BillingTestData.idleUntil { false }
        assertFalse(item.isUnlocked(activity))
        assertTrue(AppPrefs.create(activity).ownedMaterialPacks.isEmpty())
        assertTrue(activity.shown(R.id.unlockPanel))

        activity.findViewById<View>(R.id.btnGoPremium).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
