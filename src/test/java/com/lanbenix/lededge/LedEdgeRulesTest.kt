/*
 * Covers rules that the LED edge code keeps. In the editor, the notch, hole and infinity cut-outs
 * exclude one another. The renderer picks working or finish_ keys depending on the action. A
 * failed download leaves nothing set, and a pro wallpaper sends an unpaid user to the preview. The
 * renderer test uses an inline WallpaperTarget that records only setHole calls, so the two
 * applyHoleSettings calls must together add exactly the two expected shape and y pairs.
 */
package com.lanbenix.lededge

import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import app.lighting.preview.WallpaperRenderer
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.lededge.models.HoleShape
import com.lanbenix.lededge.models.InfinityShape
import com.lanbenix.lededge.ui.activity.PreviewActivity
import com.lanbenix.lededge.ui.activity.WallpaperPreviewActivity
import com.lanbenix.lededge.ultis.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import wallpaper.WallpaperTarget
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaperManagerShadow::class])
class LedEdgeRulesTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun notchHoleAndCutOutExcludeOneAnother() {
        val editor = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        // Turning the notch switch on stores check_notch as true.
        editor.binding.swNotch.performClick()
        assertTrue(PrefUtils.getBoolean("check_notch", app))

        // Turning the hole on clears the notch flag and stores CIRCLE.
        editor.binding.swHole.performClick()
        assertFalse(PrefUtils.getBoolean("check_notch", app))
        assertEquals(HoleShape.CIRCLE.value, PrefUtils.getString("hole_sharp", app))

        // The infinity switch in turn resets the hole to NO_SHAPE, after which the renderer has no
        // hole path.
        editor.binding.swInfinity.performClick()
        assertEquals(HoleShape.NO_SHAPE.value, PrefUtils.getString("hole_sharp", app))
        assertEquals(InfinityShape.INFINITY_U.value, PrefUtils.getString("infinity_sharp", app))
        assertNull(editor.binding.previewView.renderer.holePath())
    }

    /** The preview reads the working keys, the live wallpaper the finish_ snapshot (finish_holey included). */
    @Test
    fun theRendererReadsTheWorkingKeysForTheDemoAndTheFinishKeysOtherwise() {
        // The working and finish values differ, ROUND at y 11 against CIRCLE at y 22, so each
        // recorded pair shows which set was read.
        PrefUtils.setString(app, "hole_sharp", HoleShape.ROUND.value)
        PrefUtils.setInt("hole_y", 11, app)
        PrefUtils.setString(app, "finish_hole_sharp", HoleShape.CIRCLE.value)
        PrefUtils.setInt("finish_holey", 22, app)
        val holes = mutableListOf<Pair<String, Int>>()
        val target = object : WallpaperTarget {
            override fun setTexture(key: String, bitmap: Bitmap?) {}
            override fun setBackground(bitmap: Bitmap) {}
            override fun setSpeed(speed: Int) {}
            override fun setSize(size: Int) {}
            override fun setTopBottom(top: Int, bottom: Int) {}
            override fun setLight(light: Int) {}
            override fun setColors(colors: IntArray) {}
            override fun setHole(shape: String, x: Int, y: Int, radiusX: Int, radiusY: Int, corner: Int) {
                holes += shape to y
            }
            override fun setInfinity(shape: String, width: Int, height: Int, radiusTop: Int, radiusBottom: Int) {}
            override fun setNotch(checked: Boolean, top: Int, bottom: Int, height: Int, radiusTop: Int, radiusBottom: Int) {}
        }
        // 100 by 200 is only the size handed to the renderer; nothing is drawn here, and only the
        // hole settings are applied.
        val renderer = WallpaperRenderer(target, app, 100, 200)
        // The demo action yields ROUND to 11 from the working keys; the set action on the next
        // line yields CIRCLE to 22 from the finish_ keys.
        renderer.applyHoleSettings("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")
        renderer.applyHoleSettings("com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper")
        assertEquals(listOf(HoleShape.ROUND.value to 11, HoleShape.CIRCLE.value to 22), holes)
    }

    @Test
    fun aBackgroundMissingFromStorageFailsTheDownloadAndSetsNothing() {
        // Deleting the aurora background from the storage root makes the download of the third LED
        // item fail.
        File(storageRoot(), "led_edge/wallpaper/aurora.png").delete()
        val activity = openScreen()
        (activity.page("f0") as com.lanbenix.lededge.ui.fragment.MagicalLiveFragment).binding.btnRetry.performClick()
        val led = openLedTab(activity)
        idleUntil { led.binding.recycleBackgroundList.adapter!!.itemCount == 3 }

        led.binding.recycleBackgroundList.clickItem(2)
        val dialog = ShadowDialog.getLatestDialog()
        // Waits for the dialog to close by itself. By then a failure toast has shown, apply is
        // still hidden, no file was written and no chooser was asked for.
        idleUntil { !dialog.isShowing }
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.progressDialogApply).visibility)
        assertFalse(File(app.filesDir, "wallpaper/aurora/aurora.png").exists())
        assertNull(chooserFor(activity))
    }

    @Test
    fun aProWallpaperOpensThePreviewForAnUnpaidUser() {
        val root = storageRoot()
        // Replaces every "isPro":false in the stored list with true, so the aurora item becomes
        // pro.
        File(root, "led_edge/led_edge_wallpapers.json").apply { writeText(readText().replace("\"isPro\":false", "\"isPro\":true")) }
        val activity = openScreen()
        (activity.page("f0") as com.lanbenix.lededge.ui.fragment.MagicalLiveFragment).binding.btnRetry.performClick()
        val led = openLedTab(activity)
        idleUntil { led.binding.recycleBackgroundList.adapter!!.itemCount == 3 }

        led.binding.recycleBackgroundList.clickItem(2)
        val apply = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.progressDialogApply)
        idleUntil { apply.visibility == View.VISIBLE }
        apply.performClick()
        ShadowLooper.idleMainLooper()

        // For this user, applying starts WallpaperPreviewActivity with key_edge_live set to true.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(WallpaperPreviewActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("key_edge_live", false))
    }
}
