/*
 * Checks the engine of NewFluidWallpaperService against the global Config.LWPCurrent and
 * MotionEventDispatcher state that it works on. That state is shared across tests, so the touch
 * test measures growth from the queue's current size instead of expecting an empty queue. The
 * preset test shows that a saved theme is loaded at creation, but after that only when the reload
 * flag is set.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.view.MotionEvent
import app.fluid.MotionEventDispatcher
import com.lanbenix.fluidwallpaper.engine.attachAsIfByFramework
import com.lanbenix.fluidwallpaper.engine.touch
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.NewTheme
import com.magicfluids.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewFluidWallpaperServiceTest {
    private val service = Robolectric.buildService(NewFluidWallpaperService::class.java).create().get()
    private val prefs = AppPrefs.create(service)

    /**
     * Reads the Viscosity entry of the current global config; the cast throws if that key holds
     * another kind of value.
     */
    private fun viscosity() = (Config.LWPCurrent.map[Config.Key.Viscosity] as Config.FloatVal).value

    @Test
    fun theEngineRunsTheSavedPresetAndReloadsWhenFlagged() {
        prefs.theme = NewTheme("LiquidSpectra", true).toJson()
        val engine = service.onCreateEngine() as NewFluidWallpaperService.NewEngine
        engine.attachAsIfByFramework(false)
        engine.onCreate(engine.surfaceHolder)
        assertEquals(0.05f, viscosity())

        // Saving a new theme is not enough on its own. While ReloadRequired is false, becoming
        // visible keeps viscosity at 0.05.
        prefs.theme = NewTheme("NefariousNeons", true).toJson()
        engine.onVisibilityChanged(true)
        assertEquals(0.05f, viscosity())

        // With the flag set, the next visible call loads the saved NefariousNeons preset, which
        // gives 0.2, and the engine clears the flag.
        Config.LWPCurrent.ReloadRequired = true
        engine.onVisibilityChanged(true)
        assertEquals(0.2f, viscosity())
        assertFalse(Config.LWPCurrent.ReloadRequired)
        engine.onDestroy()
    }

    @Test
    fun touchesGoToTheEngineQueue() {
        val engine = service.onCreateEngine() as NewFluidWallpaperService.NewEngine
        engine.attachAsIfByFramework(false)
        engine.onCreate(engine.surfaceHolder)
        // The dispatcher queue is global, so the test counts from its size before the touch.
        val before = MotionEventDispatcher.pendingEvents.size
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10f, 20f))
        assertEquals(before + 1, MotionEventDispatcher.pendingEvents.size)
        // PosY carries the event's y coordinate, 20 here.
        assertEquals(20f, MotionEventDispatcher.pendingEvents.last().PosY)
        engine.onDestroy()
    }
}
