package app.utils

import android.graphics.Color

/** Hue helpers of the custom screen's colour sliders; hues run 0..1 as the sliders show them. */
object ColorPaletteHelper {
    class HsvColor(val h: Float, val s: Float, val v: Float)

    /** The fully saturated hues the fluid picks from when no palette is set. */
    fun saturationColors(): List<Int> = (0 until 6).map { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }

    fun toHsvColor(hex: String): HsvColor {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor(hex), hsv)
        return HsvColor(hsv[0] / 360f, hsv[1], hsv[2])
    }

    fun toHexColor(color: Int): String = String.format("#%06x", color and 0xFFFFFF)
}
