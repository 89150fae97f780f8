/*
 * Supplies the text colors and texture shaders offered for text styling. getTextColors starts with
 * white and black, then appends every integer from each color array resource, in colorArrayResIds
 * order. withAlpha rewrites a color's alpha channel.
 */
package app.utils

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.TextColor
import com.lanbenix.fluidwallpaper.model.TextShader

object TextColorProvider {
    private val colorArrayResIds = arrayOf(
        R.array.random_text_colors,
        R.array.material_red,
        R.array.material_pink,
        R.array.material_purple,
        R.array.material_deep_purple,
        R.array.material_indigo,
        R.array.material_blue,
        R.array.material_cyan,
        R.array.material_teal,
        R.array.material_green,
        R.array.material_light_green,
        R.array.material_lime,
        R.array.material_yellow,
        R.array.material_amber,
        R.array.material_orange,
        R.array.material_deep_orange,
        R.array.material_brown,
        R.array.material_gray,
        R.array.material_blue_gray,
    )

    /**
     * Creates one TextColor per integer, in array order; an empty array adds nothing.
     */
    private fun getColorsFromArray(context: Context, arrayResId: Int): List<TextColor> {
        return ArrayList<TextColor>().apply {
            context.resources.getIntArray(arrayResId).forEach {
                add(TextColor(it))
            }
        }
    }

    /**
     * Keeps the RGB channels and replaces alpha, so 0xFF112233 with alpha 0x80 gives 0x80112233.
     * Color.TRANSPARENT comes back unchanged, but other colors with zero alpha still get the new
     * alpha.
     */
    fun withAlpha(@ColorInt color: Int, alpha: Int): Int {
        if (color == Color.TRANSPARENT) {
            return color
        }
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * The getter builds a new list of seven texture shaders on every access.
     */
    val textureShaders: List<TextShader>
        get() = ArrayList<TextShader>().apply {
            add(TextShader(R.drawable.texture_1))
            add(TextShader(R.drawable.texture_2))
            add(TextShader(R.drawable.texture_3))
            add(TextShader(R.drawable.texture_4))
            add(TextShader(R.drawable.texture_5))
            add(TextShader(R.drawable.texture_6))
            add(TextShader(R.drawable.texture_7))
        }

    fun getTextColors(context: Context): List<TextColor> {
        return ArrayList<TextColor>().apply {
            // White is the only entry built with true as its second argument.
            add(TextColor(Color.WHITE, true))
            add(TextColor(Color.BLACK))
            for (textColorId in colorArrayResIds) {
                addAll(getColorsFromArray(context, textColorId))
            }
        }
    }
}
