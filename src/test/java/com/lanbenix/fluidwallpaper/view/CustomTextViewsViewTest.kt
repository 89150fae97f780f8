/*
 * Robolectric tests check CustomTextViewsView with native graphics on an 800 by 1280 dp mdpi
 * screen, where dp and px are equal. They cover a drag and a pinch of the main text, a tap that
 * edits it, shrinking text that does not fit, restoring a saved offset and size from AppPrefs, and
 * capturing the text to the foreground PNG. Each test gets a new activity and view, laid out
 * before the test body runs. touch() builds multi-pointer events that share one downTime, and
 * centre() gives the main text's on-screen middle, including its translation.
 */
package com.lanbenix.fluidwallpaper.view

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import app.utils.ConfigUtils
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
class CustomTextViewsViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val prefs = AppPrefs.create(activity)
    /**
     * Attached and idled at once so the view is measured and laid out before any touch.
     */
    private val view = CustomTextViewsView(activity, null).also { activity.setContentView(it); idle() }
    /**
     * Child 0 is the main text; child 1 is the sub text whose size is restored below.
     */
    private val mainText get() = view.getChildAt(0) as TextView
    /**
     * Fixed when the test starts, so every event in a gesture shares one downTime.
     */
    private val downTime = SystemClock.uptimeMillis()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(action: Int, vararg xy: Float) {
        // xy holds x, y pairs, so four floats make two pointers with ids 0 and 1.
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        // Uses the full obtain overload so several pointers fit in one event; the precision values
        // are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /**
     * left plus translationX plus half the width; the drag moves translation, so the centre
     * follows the text.
     */
    private fun centre() = Pair(mainText.left + mainText.translationX + mainText.width / 2f, mainText.top + mainText.translationY + mainText.height / 2f)

    @Test
    fun aTextIsAddedDraggedPinchedAndTappedForEditing() {
        view.text = "Hello"
        idle()
        assertEquals("Hello", mainText.text.toString())

        val (x, y) = centre()
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_MOVE, x + 40f, y + 25f)
        touch(MotionEvent.ACTION_UP, x + 40f, y + 25f)
        // A drag of 40 by 25 px is stored as exactly that translation.
        assertEquals(40f, prefs.tvTextTranslationX)
        assertEquals(25f, prefs.tvTextTranslationY)

        val (cx, cy) = centre()
        // Pointer-down action for pointer index 1, the second finger.
        val pointerDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        touch(MotionEvent.ACTION_DOWN, cx, cy)
        touch(pointerDown, cx, cy, cx + 300f, cy)
        touch(MotionEvent.ACTION_MOVE, cx, cy, cx + 360f, cy)
        touch(MotionEvent.ACTION_MOVE, cx, cy, cx + 432f, cy)
        // The spread grows 300, 360, 432 px, which is 1.2 per move and 1.44 overall, and the saved
        // size must end at 120.
        assertEquals(120f, prefs.tvTextTextSize, 0.01f)
        assertEquals(120f, mainText.textSize, 0.5f)

        var tapped = false
        view.onTextInsideClickListener = { tapped = true }
        val (tx, ty) = centre()
        touch(MotionEvent.ACTION_DOWN, tx, ty)
        touch(MotionEvent.ACTION_UP, tx, ty)
        assertTrue(tapped)
    }

    @Test
    fun aTextTooLargeForTheViewShrinksAndTheSizeIsSaved() {
        // 400 W characters cannot fit, so the view shrinks the text below 100 and saves the
        // smaller size.
        view.text = "W".repeat(400)
        idle()
        assertTrue(prefs.tvTextTextSize < 100f)
        assertTrue(mainText.height <= view.height)
    }

    @Test
    fun aSavedDragAndSizeAreRestoredByTheNextView() {
        // Written before the view is built, so its constructor must read them from prefs.
        prefs.tvTextTranslationX = 12f
        prefs.tvSubTextTextSize = 30f
        val again = CustomTextViewsView(activity, null)
        assertEquals(12f, again.getChildAt(0).translationX)
        assertEquals(30f, (again.getChildAt(1) as TextView).textSize, 0.5f)
    }

    @Test
    fun theTextIsCapturedToTheForegroundPng() {
        view.textColor = 0xFFFF0000.toInt()
        idle()
        // blockingGet waits for the capture to finish; true means the file was written.
        assertTrue(ConfigUtils.instance.captureForeground(activity, view).blockingGet())
        val png = File(activity.filesDir, ConfigUtils.CUSTOM_FOREGROUND_FILE).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val (x, y) = centre()
        // 800 px, matching the 800 dp width at mdpi.
        assertEquals(800, png.width)
        // Reads the single pixel row through the text's vertical centre.
        val pixels = IntArray(png.width).also { png.getPixels(it, 0, png.width, 0, y.toInt(), png.width, 1) }
        // At least one pixel in that row must be the pure red set as the text colour.
        assertTrue(pixels.any { it == 0xFFFF0000.toInt() })
    }
}
