/*
 * Checks the LED edge editor and preview screens against the values they store through PrefUtils.
 * The editor writes each control's working key as soon as it changes, and after back is pressed
 * the matching finish_ key holds the same value. The preview screen reads the stored hole settings
 * and draws onto a surface whose canvas DrawingSurfaceViewShadow records as bitmaps and paths.
 */
package com.lanbenix.lededge

import android.content.Intent
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import com.lanbenix.lededge.models.HoleShape
import com.lanbenix.lededge.ui.activity.PreviewActivity
import com.lanbenix.lededge.ui.activity.WallpaperPreviewActivity
import com.lanbenix.lededge.ultis.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config
import android.graphics.RectF
import com.lanbenix.fluidwallpaper.R
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LedEdgeEditorTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun theEditorSavesAChangeAndShowsItInThePreview() {
        val editor = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        // Setting progress fires the seek bar's listener, which stores speed 8 and shows it in the
        // label.
        editor.binding.sbSpeed.progress = 8
        assertEquals(8, PrefUtils.getInt("speed", app))
        assertEquals("8", editor.binding.tvSpeed.text.toString())

        // Turning the hole switch on stores the CIRCLE shape and gives the preview renderer a hole
        // path.
        editor.binding.swHole.performClick()
        assertEquals(HoleShape.CIRCLE.value, PrefUtils.getString("hole_sharp", app))
        assertNotNull(editor.binding.previewView.renderer.holePath())

        editor.onBackPressedDispatcher.onBackPressed()
        // One second of looper time lets the delayed work after back run before the finish_ value
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(8, PrefUtils.getInt("finish_speed", app))
        assertTrue(editor.isFinishing)
    }

    /** The notch's bottom radius bar runs inverted (bottom minus radius), also when the editor opens. */
    @Test
    @Config(qualifiers = "xxhdpi")
    fun aSmallNudgeOfTheNotchRadiusMovesTheStoredRadiusByAsLittle() {
        // The first launch happens before the values below are written; the editor under test is
        // the second launch, which opens on them.
        Robolectric.buildActivity(PreviewActivity::class.java).setup()
        PrefUtils.setString(app, "color1", "#EB1111")
        PrefUtils.setBoolean("check_notch", true, app)
        PrefUtils.setInt("notch_bottom", 120, app)
        PrefUtils.setInt("notch_radius_bottom", 90, app)
        val editor = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        // With bottom 120 and radius 90, the bar shows 120 - 90 = 30. One step up to 31 stores 120
        // - 31 = 89, so the radius changes by exactly one.
        editor.binding.sbNotchRadiusBottom.progress += 1
        assertEquals(89, PrefUtils.getInt("notch_radius_bottom", app))
    }

    @Test
    @Config(shadows = [DrawingSurfaceViewShadow::class])
    fun thePreviewScreenDrawsTheEdgeLight() {
        // A circle hole centred at (100, 50) with radius 20.
        PrefUtils.setString(app, "hole_sharp", HoleShape.CIRCLE.value)
        PrefUtils.setInt("hole_x", 100, app)
        PrefUtils.setInt("hole_y", 50, app)
        PrefUtils.setInt("hole_radius", 20, app)
        val intent = Intent(app, WallpaperPreviewActivity::class.java).putExtra("key_edge_live", true)
        val preview = Robolectric.buildActivity(WallpaperPreviewActivity::class.java, intent).setup().get()
        val surface = Shadow.extract<DrawingSurfaceViewShadow>(preview.findViewById<SurfaceView>(R.id.surfaceView))
        // Calls surfaceChanged on every registered callback with a 360 by 640 size, then lets 100
        // ms of frames run.
        surface.drawingHolder.callbacks.forEach { it.surfaceChanged(surface.drawingHolder, 0, 360, 640) }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // The stored colour background, then the edge line and the ring round the hole, each frame.
        assertTrue(surface.canvas.bitmaps.isNotEmpty())
        val bounds = surface.canvas.paths.map { RectF().also { r -> it.computeBounds(r, true) } }
        // The edge path is inset by 5 on each side of 360 by 640, giving 5..355 and 5..635. The
        // ring is the hole circle, 100±20 by 50±20, giving 80..120 and 30..70.
        assertEquals(listOf(RectF(5f, 5f, 355f, 635f), RectF(80f, 30f, 120f, 70f)), bounds.takeLast(2))
    }
}
