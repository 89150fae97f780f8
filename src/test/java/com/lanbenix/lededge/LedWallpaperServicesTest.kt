/*
 * Drives the LED edge engine and the video engine by hand, without a wallpaper host, and checks
 * what they render. Each test stores settings through PrefUtils, starts an engine, then changes a
 * setting and either sends a local broadcast or stops the editor screen, so the running engine has
 * to reload.
 */
package com.lanbenix.lededge

import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.RectF
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanbenix.fluidwallpaper.engine.attachAsIfByFramework
import com.lanbenix.lededge.livewallpaper.MagicLiveWallpaperService
import com.lanbenix.lededge.livewallpaper.MyWallpaperService
import com.lanbenix.lededge.models.HoleShape
import com.lanbenix.lededge.ui.activity.PreviewActivity
import com.lanbenix.lededge.ultis.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LedWallpaperServicesTest {
    /**
     * Fills the receiver with the path's exact bounds and returns it, so a whole path can be
     * compared with a single RectF.
     */
    private fun RectF.of(path: android.graphics.Path) = apply { path.computeBounds(this, true) }

    @Test
    fun theLedEngineDrawsTheFinishSettingsAndReloadsOnTheBroadcast() {
        val service = Robolectric.setupService(MyWallpaperService::class.java)
        PrefUtils.setInt("finish_size", 20, service)
        PrefUtils.setString(service, "finish_hole_sharp", HoleShape.CIRCLE.value)
        PrefUtils.setInt("finish_hole_x", 360, service)
        PrefUtils.setInt("finish_holey", 40, service)
        PrefUtils.setInt("finish_hole_radius", 25, service)
        PrefUtils.setInt("size", 4, service)
        val engine = runningEngine(service)
        // The edge is inset by half of finish_size on each side, so 20 gives 10, and on the 720 x
        // 1280 surface the bounds run 10..710 by 10..1270.
        assertEquals(RectF(10f, 10f, 710f, 1270f), RectF().of(engine.renderer.edgePath()))
        // The circle hole is centred at finish_hole_x 360 and finish_holey 40 with radius 25,
        // giving bounds of 360 ± 25 by 40 ± 25.
        assertEquals(RectF(335f, 15f, 385f, 65f), RectF().of(engine.renderer.holePath()!!))

        PrefUtils.setInt("finish_size", 8, service)
        // Only the stored value has changed at this point; the engine reloads when the looper runs
        // the broadcast, and 8 halves to an inset of 4.
        LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(MyWallpaperService.ACTION_SET_LIVE_WALLPAPER))
        ShadowLooper.idleMainLooper()
        assertEquals(RectF(4f, 4f, 716f, 1276f), RectF().of(engine.renderer.edgePath()))
        engine.onDestroy()
    }

    /**
     * Runs the callbacks in host order: attach, create, a 720 x 1280 surface, then visible. The
     * short idle lets work posted on the main looper run before any path is read.
     */
    private fun runningEngine(service: MyWallpaperService) = (service.onCreateEngine() as MyWallpaperService.EdgeEngine).apply {
        attachAsIfByFramework(false)
        onCreate(surfaceHolder)
        onSurfaceChanged(surfaceHolder, PixelFormat.RGBA_8888, 720, 1280)
        onVisibilityChanged(true)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun theRunningLedEngineTakesTheEditorsChangesWhenTheEditorStops() {
        val engine = runningEngine(Robolectric.setupService(MyWallpaperService::class.java))
        val editor = Robolectric.buildActivity(PreviewActivity::class.java).setup()
        editor.get().binding.sbSize.progress = 24
        editor.get().binding.rbSolidMode.performClick()
        editor.get().binding.rbBlue.performClick()
        // Pausing and stopping the editor hands its changes to the engine, which is already
        // running; the slider's 24 then shows as an inset of 12.
        editor.pause().stop()
        ShadowLooper.idleMainLooper()
        assertEquals(RectF(12f, 12f, 708f, 1268f), RectF().of(engine.renderer.edgePath()))
        assertEquals(8, engine.renderer.gradient)
        engine.onDestroy()
    }

    @Test
    fun theVideoEngineLoopsTheSetVideoAndSwitchesOnTheBroadcast() {
        val service = Robolectric.setupService(MagicLiveWallpaperService::class.java)
        listOf("/videos/a.mp4", "/videos/b.mp4").forEach {
            // Robolectric's player needs media info for each data source; both paths get 1000 ms
            // of media with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        PrefUtils.setString(service, "finish_background_link", "/videos/a.mp4")
        val engine = service.onCreateEngine() as MagicLiveWallpaperService.VideoEngine
        engine.attachAsIfByFramework(false)
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        assertEquals("/videos/a.mp4", engine.videoPath)
        assertTrue(engine.player!!.isPlaying && engine.player!!.isLooping)

        PrefUtils.setString(service, "finish_background_link", "/videos/b.mp4")
        // As in the LED test, the new link is stored first and takes effect only when the
        // broadcast arrives.
        LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(MagicLiveWallpaperService.ACTION_UPDATE_MAGICAL_LIVE))
        ShadowLooper.idleMainLooper()
        assertEquals("/videos/b.mp4", engine.videoPath)
        engine.onDestroy()
    }
}
