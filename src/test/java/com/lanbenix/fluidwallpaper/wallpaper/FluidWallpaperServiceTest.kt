/*
 * Drives the fluid wallpaper service's GL engine under Robolectric and checks, through the
 * renderer that the engine view holds, which saved config the engine runs and whether touches
 * reach it. Each test writes config and theme JSON into AppPrefs before it starts an engine, so
 * the engine finds them when it is created. A change made after start is checked only through the
 * start broadcast. startEngine creates, lays out, shows and drains the engine in a fixed order,
 * and every test ends by destroying the engine it started.
 */
package com.lanbenix.fluidwallpaper.wallpaper

import android.content.Intent
import android.view.MotionEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.utils.ConfigUtils
import com.lanbenix.fluidwallpaper.engine.drain
import com.lanbenix.fluidwallpaper.engine.rendererOf
import com.lanbenix.fluidwallpaper.engine.touch
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.LongPressMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FluidWallpaperServiceTest {
    /**
     * Built and created anew for each test instance; the prefs and every engine in this class hang
     * off this service context.
     */
    private val service = Robolectric.buildService(FluidWallpaperService::class.java).create().get()
    private val prefs = AppPrefs.create(service)
    /**
     * A default theme, written as the regular, non-custom theme in the tests that need one.
     */
    private val localTheme = ConfigUtils.instance.createDefaultTheme()

    /**
     * The order matters. The engine is created against its surface holder, its view is given a
     * 1000 by 2000 frame, and it is shown. Only then is it drained, so the work queued by those
     * calls has run before any assertion reads the renderer.
     */
    private fun startEngine(): FluidWallpaperService.GLEngine {
        val engine = service.onCreateEngine() as FluidWallpaperService.GLEngine
        engine.onCreate(engine.surfaceHolder)
        engine.engineView.layout(0, 0, 1000, 2000)
        engine.onVisibilityChanged(true)
        engine.engineView.drain()
        return engine
    }

    @Test
    fun theEngineRunsTheSavedConfigAndPausesWhenHidden() {
        // Three distinct saved values. All three must come back from the renderer's config to show
        // that this JSON was the one loaded.
        prefs.config = Config(dyeResolution = 256, longPressMode = LongPressMode.SOURCE, curl = 9f).toJson()
        prefs.theme = localTheme.toJson()

        val engine = startEngine()
        val config = engine.engineView.rendererOf().config
        assertEquals(listOf(256, LongPressMode.SOURCE, 9f), listOf(config.dyeResolution, config.longPressMode, config.curl))
        assertTrue(engine.engineView.isVisible())

        // Once the engine is hidden, the same down-and-move pair that queues one splat in the
        // visible test must queue none.
        engine.onVisibilityChanged(false)
        assertFalse(engine.engineView.isVisible())
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300f, 100f))
        engine.engineView.drain()
        assertTrue(engine.engineView.rendererOf().pendingSplats.isEmpty())
        engine.onDestroy()
    }

    @Test
    fun theCustomPairRunsWhenTheCustomWallpaperIsSet() {
        // The two pairs carry different dye resolutions, 256 and 1024, so the value read back
        // tells which pair the engine chose.
        prefs.config = Config(dyeResolution = 256).toJson()
        prefs.theme = localTheme.toJson()
        prefs.customConfig = Config(dyeResolution = 1024).toJson()
        prefs.customTheme = ConfigUtils.instance.createDefaultTheme().apply { isLocal = false; isCustom = true }.toJson()
        // With this flag set, the expected resolution is 1024 from the custom pair, not 256.
        prefs.isCustomWallpaper = true

        val engine = startEngine()
        assertEquals(1024, engine.engineView.rendererOf().config.dyeResolution)
        engine.onDestroy()
    }

    @Test
    fun theAppliedBroadcastReloadsTheSavedConfig() {
        prefs.config = Config(dyeResolution = 256).toJson()
        prefs.theme = localTheme.toJson()
        val engine = startEngine()

        // This changes after the engine has started, so splatForce 100 reaches the renderer only
        // if the broadcast makes the engine read the prefs again.
        prefs.config = Config(dyeResolution = 512, splatForce = 100f).toJson()
        LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(FluidWallpaperService.ACTION_START_WALLPAPER))
        engine.engineView.drain()
        assertEquals(100f, engine.engineView.rendererOf().config.splatForce)
        engine.onDestroy()
    }

    @Test
    fun touchesOnTheWallpaperReachTheRenderer() {
        // No prefs are written here, so the engine starts from whatever AppPrefs holds for a fresh
        // service.
        val engine = startEngine()
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300f, 100f))
        engine.engineView.drain()
        // The down at (100,100) followed by the move to (300,100) leaves exactly one pending
        // splat.
        assertEquals(1, engine.engineView.rendererOf().pendingSplats.size)
        engine.onDestroy()
    }
}
