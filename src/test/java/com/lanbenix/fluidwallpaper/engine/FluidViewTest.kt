/*
 * Robolectric tests that drive a FluidView laid out at 1000x2000 and then check what reaches its
 * renderer. The flows covered are applying a saved config with a theme, loading a custom
 * background image, touch drags, pausing, long presses and resolution changes. Each test calls
 * drain on the view before it reads renderer state. Some tests then call onDrawFrame directly to
 * watch the pending splat queue being consumed.
 */
package com.lanbenix.fluidwallpaper.engine

import android.graphics.Bitmap
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import app.utils.ConfigUtils
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.LongPressMode
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FluidViewTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * The layout gives the view its width of 1000, which makes a touch at x = 300 come out as the
     * normalised splat x of 0.3 checked below.
     */
    private val view = FluidView(context).apply { layout(0, 0, 1000, 2000) }

    /**
     * RxJava's trampoline scheduler runs each task on the calling thread, so work sent to the IO
     * scheduler finishes inside the call that schedules it.
     */
    @Before
    fun ioOnCaller() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    /**
     * Removes the scheduler override so that later tests get RxJava's default IO scheduler back.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun savedConfigAndLocalThemeReachTheRenderer() {
        val saved = Config(dyeResolution = 256, longPressMode = LongPressMode.SINK, backgroundMode = BackgroundMode.COLOR)
        val theme = ConfigUtils.instance.createDefaultTheme().apply { colors = listOf("#ff0000"); viscosity = 12f; density = 3f }

        // The returned config must be exactly what the renderer holds afterwards. The theme's
        // viscosity of 12 ends up as curl and its density of 3 as densityDissipation.
        val applied = ConfigUtils.instance.applyConfigAndThemeToView(context, view, saved.toJson(), theme.toJson())
        view.drain()

        val config = view.rendererOf().config
        assertEquals(applied, config)
        // The theme's values win over the saved ones; the rest stay as saved.
        assertEquals(listOf(12f, 3f, listOf("#ff0000"), BackgroundMode.DEFAULT, 256, LongPressMode.SINK),
            listOf(config.curl, config.densityDissipation, config.colors, config.backgroundMode, config.dyeResolution, config.longPressMode))
    }

    @Test
    fun customThemeKeepsItsImageModeAndLoadsTheSavedBackground() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The PNG is written under the custom background file name before the theme is applied, so
        // a custom theme in IMAGE mode has a bitmap to load.
        File(context.filesDir, ConfigUtils.CUSTOM_BACKGROUND_FILE).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val theme = ConfigUtils.instance.createDefaultTheme().apply { isLocal = false; isCustom = true }

        ConfigUtils.instance.applyConfigAndThemeToView(context, view, Config(backgroundMode = BackgroundMode.IMAGE).toJson(), theme.toJson())
        view.drain()
        view.drain()

        // IMAGE survives for a custom, non-local theme, while in the first test a local theme
        // turned the saved COLOR into DEFAULT.
        assertEquals(BackgroundMode.IMAGE, view.rendererOf().config.backgroundMode)
        assertNotNull(view.rendererOf().backgroundBitmap)
    }

    @Test
    fun aDragOnTheViewBecomesASplatInTheDragDirection() {
        view.dispatchTouch(touch(MotionEvent.ACTION_DOWN, 100f, 1000f))
        view.dispatchTouch(touch(MotionEvent.ACTION_MOVE, 300f, 1000f))
        view.drain()
        val renderer = view.rendererOf()
        // single() requires exactly one splat from the down and move pair. The move went +200 in x
        // and 0 in y, hence dx > 0 and dy == 0.
        val splat = renderer.pendingSplats.single()
        assertTrue(splat.dx > 0f && splat.dy == 0f)
        // The splat x is the touch x over the view width: 300 / 1000 = 0.3.
        assertEquals(0.3f, splat.x, 1e-4f)

        // A drawn frame consumes the queue, so splatCount becomes 1 and pendingSplats is left
        // empty.
        renderer.onDrawFrame(null)
        assertEquals(1, renderer.splatCount)
        assertTrue(renderer.pendingSplats.isEmpty())
    }

    @Test
    fun touchesAreDroppedWhilePaused() {
        // After onPause the same drag as above must leave no pending splat.
        view.onPause()
        view.dispatchTouch(touch(MotionEvent.ACTION_DOWN, 100f, 1000f))
        view.dispatchTouch(touch(MotionEvent.ACTION_MOVE, 300f, 1000f))
        view.drain()
        assertTrue(view.rendererOf().pendingSplats.isEmpty())
    }

    @Test
    fun aLongPressSplatsEveryFrameByItsModeUntilLifted() {
        view.queueConfig(Config(longPressMode = LongPressMode.TWO_WAY_BLOWER), false)
        view.setLongPress(touch(MotionEvent.ACTION_DOWN, 500f, 1000f))
        view.drain()
        val renderer = view.rendererOf()
        renderer.onDrawFrame(null)
        // TWO_WAY_BLOWER produces two splats per frame, and the second has exactly the negated dx
        // of the first.
        assertEquals(2, renderer.lastSplats.size)
        assertEquals(-renderer.lastSplats[0].dx, renderer.lastSplats[1].dx)

        // ACTION_UP ends the long press, so the next frame produces no splats.
        view.dispatchTouch(touch(MotionEvent.ACTION_UP, 500f, 1000f))
        view.drain()
        renderer.onDrawFrame(null)
        assertTrue(renderer.lastSplats.isEmpty())
    }

    @Test
    fun aResetOrNewResolutionClearsTheFluidAndResizes() {
        val renderer = view.rendererOf()
        // With a 1000x2000 surface (aspect 1:2), simResolution 64 gives a 64x128 grid.
        renderer.onSurfaceChanged(null, 1000, 2000)
        renderer.splatRandomPosition()
        view.queueConfig(Config(simResolution = 64), false)
        view.drain()
        // A change of resolution drops the splat queued by splatRandomPosition.
        assertTrue(renderer.pendingSplats.isEmpty())
        assertEquals(listOf(64, 128), listOf(renderer.simWidth, renderer.simHeight))

        renderer.splatRandomPosition()
        // Queuing the same resolution of 64 again is not a change, so the new random splat stays
        // pending.
        view.queueConfig(Config(simResolution = 64), false)
        view.drain()
        assertTrue(renderer.pendingSplats.isNotEmpty())
    }
}
