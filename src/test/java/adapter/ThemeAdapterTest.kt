/*
 * Robolectric tests of ThemeAdapter. Binding shows or hides each theme's pro badge and download
 * icon and loads its thumbnail, a tap reports the theme with its position, and the adapter's
 * Filter narrows the list to pro themes or to one category. Images and filter results arrive
 * through the main looper, so the tests idle it repeatedly until the expected state appears.
 */
package adapter

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.firebase.storage.FirebaseStorage
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.NewTheme
import com.lanbenix.fluidwallpaper.model.Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity)

    /**
     * Builds a Theme whose thumbnail is "<name>.png" and whose background is "<name>-bg.png", with
     * every engine parameter left null.
     */
    private fun theme(name: String, pro: Boolean, category: String = "") = Theme(
        name = name, thumbnailName = "$name.png", backgroundName = "$name-bg.png", category = category, isPro = pro,
        density = null, velocity = null, radius = null, isAutoRun = null, isCustom = null)

    /**
     * Writes an 8x8 PNG, creating the parent directories first, and returns the same file.
     */
    private fun png(file: File) = file.apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Gives the item a fixed 300x400 size, so its image views have non-zero dimensions before
     * binding.
     */
    private fun layOut(item: View) {
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        item.layout(0, 0, 300, 400)
    }

    /**
     * Polls up to 200 times with 20 ms sleeps (about 4 s), running the main looper each round so
     * that posted results get delivered. On timeout it returns silently and leaves the failure to
     * the assertion that follows.
     */
    private fun waitForImage(view: ImageView) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.drawable != null) return
            Thread.sleep(20)
        }
    }

    /**
     * Polls the same way as waitForImage, but for any condition.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(20) }
    }

    @Test
    fun themesShowProBadgesThumbnailsAndAnswerTaps() {
        // Three parentFile steps from lava.png reach the "bucket" directory under cacheDir. The
        // property points storage at it, so lava's thumbnail is read from
        // fluid_wallpaper/theme/lava.png under that root.
        val storage = png(File(activity.cacheDir, "bucket/fluid_wallpaper/theme/lava.png")).parentFile!!.parentFile!!.parentFile!!
        System.setProperty(FirebaseStorage.ROOT_PROPERTY, storage.path)
        // Ocean's thumbnail and background are placed under filesDir/theme/ocean.
        png(File(activity.filesDir, "theme/ocean/ocean.png"))
        png(File(activity.filesDir, "theme/ocean/ocean-bg.png"))
        val themes = listOf(NewTheme("AuroraDrift", false), theme("ocean", false), theme("lava", true))
        val tapped = mutableListOf<Pair<String, Int>>()
        val adapter = ThemeAdapter { t, position -> tapped += t.name to position }.apply { setThemes(themes) }

        // Every holder is laid out before it is bound, one holder per theme position.
        val holders = themes.indices.map { adapter.createViewHolder(parent, 0).also { h -> layOut(h.itemView); adapter.bindViewHolder(h, it) } }
        val b = holders.map { it.binding }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), b.map { it.imgPro.visibility })
        // Only lava, the third theme, shows the download icon.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), b.map { it.imgDownloadImage.visibility })
        // Each of the three items must end up with a drawable within the polling window.
        b.forEachIndexed { i, it -> waitForImage(it.imgBackgroundImage); assertNotNull("image $i", it.imgBackgroundImage.drawable) }
        // The property is cleared once the images have loaded, so it does not carry over into
        // other tests.
        System.clearProperty(FirebaseStorage.ROOT_PROPERTY)

        holders[2].itemView.performClick()
        // A click on lava's item reports its name together with position 2.
        assertEquals(listOf("lava" to 2), tapped)

        // After the pro flag is stored, rebinding hides the first theme's badge, so binding reads
        // the flag again on every bind.
        AppPrefs.create(activity).isPro = true
        adapter.bindViewHolder(holders[0], 0)
        assertEquals(View.GONE, b[0].imgPro.visibility)
    }

    @Test
    fun theFilterKeepsProThemesOrOneCategory() {
        val adapter = ThemeAdapter { _, _ -> }.apply {
            setThemes(listOf(theme("a", true, "nature"), theme("b", false, "nature,hot"), theme("c", false, "hot")))
        }
        // "pro" keeps only theme a, the one theme marked pro.
        adapter.filter.filter("pro")
        waitFor { adapter.itemCount == 1 }
        assertEquals(1, adapter.itemCount)
        // "hot" matches b, whose category is "nature,hot", and also c, which shows that a category
        // string can list several names separated by commas.
        adapter.filter.filter("hot")
        waitFor { adapter.itemCount == 2 }
        assertEquals(2, adapter.itemCount)
        // An empty query restores all three themes.
        adapter.filter.filter("")
        waitFor { adapter.itemCount == 3 }
        assertEquals(3, adapter.itemCount)
    }
}
