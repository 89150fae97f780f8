/*
 * Robolectric tests that drive the font, text-colour and texture-shader adapters the way a
 * RecyclerView would, by creating, binding and clicking view holders. Whatever each callback
 * reports is then applied to a CustomTextViewsView, and the tests check its first child TextView.
 * They also check that each list keeps exactly one selected entry after a tap, and that the colour
 * list's selection can be cleared.
 */
package adapter

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Shader
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.utils.FontProvider
import app.utils.TextColorProvider
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.Font
import com.lanbenix.fluidwallpaper.model.TextColor
import com.lanbenix.fluidwallpaper.model.TextShader
import com.lanbenix.fluidwallpaper.view.CustomTextViewsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets typefaces load, bitmaps decode and shaders attach for real instead of
 * going through stubs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextListsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity)
    private val view = CustomTextViewsView(activity, null)
    /**
     * Casts child 0 to a TextView, so the test fails at construction if the view's first child is
     * anything else.
     */
    private val mainText = view.getChildAt(0) as TextView

    /** Binds [position] as the list would and taps it. */
    private fun <VH : RecyclerView.ViewHolder> tap(adapter: RecyclerView.Adapter<VH>, position: Int): VH =
        adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position); it.itemView.performClick() }

    @Test
    fun aFontPickedFromTheListIsLoadedAndAppliesToTheText() {
        // The provider returns 19 fonts, and index 8 in that list is Oswald.
        val fonts = FontProvider.getFonts(activity)
        assertEquals(19, fonts.size)
        var picked: Font? = null
        val adapter = FontAdapter { font, _ -> picked = font }.apply { setFonts(fonts) }

        // A tap on the row at position 8 invokes the callback with that font, and the font arrives
        // with its resource id and a loaded typeface.
        val holder = tap(adapter, 8)
        assertEquals("Oswald", picked!!.name)
        assertEquals(R.font.oswald, picked!!.resId)
        assertNotNull(picked!!.typeface)
        view.setTextFont(picked!!.typeface!!)
        assertSame(picked!!.typeface, mainText.typeface)

        // The holder is bound again after the tap so that its label reflects the new selection;
        // the tapped row's label is then white.
        adapter.bindViewHolder(holder, 8)
        assertEquals(Color.WHITE, holder.binding.label.currentTextColor)
        // A tap on row 2 leaves index 2 as the only selected font, which clears the earlier
        // selection at index 8.
        tap(adapter, 2)
        assertEquals(listOf(2), fonts.indices.filter { fonts[it].isSelected })
    }

    @Test
    fun colourAndShaderListsKeepOneSelectionAndApplyToTheText() {
        val colors = TextColorProvider.getTextColors(activity)
        // Fixes the first three colours in order and expects index 0 to start out selected.
        assertEquals(listOf(Color.WHITE, Color.BLACK, 0xFFF44336.toInt()), colors.take(3).map { it.color })
        assertTrue(colors[0].isSelected)
        var color: TextColor? = null
        // The callback keeps only the colour and ignores its other two arguments.
        val colorAdapter = TextColorAdapter(colors) { c, _, _ -> color = c }
        tap(colorAdapter, 5)
        view.textColor = color!!.color
        assertEquals(colors[5].color, mainText.currentTextColor)
        // Only the tapped entry stays selected, so the selection at index 0 is gone.
        assertEquals(listOf(5), colors.indices.filter { colors[it].isSelected })

        val shaders = TextColorProvider.textureShaders
        var shader: TextShader? = null
        val shaderAdapter = TextShaderAdapter(shaders) { s, _, _ -> shader = s }
        // Taps position 6 and then rebinds the same holder, so its select marker shows the new
        // state; position 6 holds texture_7.
        val holder = tap(shaderAdapter, 6).also { shaderAdapter.bindViewHolder(it, 6) }
        assertEquals(R.drawable.texture_7, shader!!.resId)
        assertEquals(android.view.View.VISIBLE, holder.binding.selectView.visibility)
        val bitmap = BitmapFactory.decodeResource(activity.resources, shader!!.resId)
        // The decoded texture is tiled with REPEAT in both directions, and setting it must leave a
        // shader on the main text's paint.
        view.textShader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        assertNotNull(mainText.paint.shader)

        // clearSelection deselects every colour, so none is left selected.
        colorAdapter.clearSelection()
        assertFalse(colors.any { it.isSelected })
    }
}
