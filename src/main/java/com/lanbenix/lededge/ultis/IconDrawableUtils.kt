/*
 * Loads shape categories from a bundled JSON asset with Gson, and turns an icon into a white
 * drawable or a text shape into a white bitmap. Icon paths are parsed once, when the drawable is
 * built, and scaled to its bounds on each draw. Category-Icon names split at the first dash only.
 */
package com.lanbenix.lededge.ultis

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.PathParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.lededge.models.Icon
import com.lanbenix.lededge.models.IconCategory

/** The shapes the light can be made of: icon categories from assets/led_edge/icons.json (SVG path data). */
object IconDrawableUtils {
    private const val ICONS_ASSET = "led_edge/icons.json"
    private const val ICON_SIDE = 96

    fun getIconCategories(context: Context): List<IconCategory> =
        context.assets.open(ICONS_ASSET).bufferedReader().use {
            // The anonymous TypeToken keeps the list's element type, so Gson builds IconCategory
            // objects rather than maps.
            Gson().fromJson(it, object : TypeToken<List<IconCategory>>() {}.type)
        }

    /** The icon categories and, last, the text category. */
    fun getCategories(context: Context): List<IconCategory> =
        getIconCategories(context) + IconCategory(context.getString(R.string.category_text))

    /** "Category-Icon" into its two parts. */
    fun splitName(name: String): Array<String> = name.split("-", limit = 2).toTypedArray()

    /** The icon's paths, scaled from its size x size viewport to the bounds, filled white. */
    fun createDrawable(context: Context, icon: Icon): Drawable = object : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        // Paths without data are dropped; each keeps an alpha from its opacity string, 255 when
        // the string is missing or unparsable, so "0.5" gives 127.
        private val paths = icon.paths.mapNotNull { p ->
            p.data?.let { PathParser.createPathFromPathData(it) to ((p.opacity?.toFloatOrNull() ?: 1f) * 255).toInt() }
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            // A uniform scale to the shorter side of the bounds: a 24-unit icon in 96x120 bounds
            // scales by 4.
            val scale = minOf(b.width(), b.height()) / icon.size.coerceAtLeast(1).toFloat()
            canvas.save()
            canvas.translate(b.left.toFloat(), b.top.toFloat())
            canvas.scale(scale, scale)
            val base = paint.alpha
            paths.forEach { (path, alpha) ->
                paint.alpha = base * alpha / 255
                canvas.drawPath(path, paint)
                paint.alpha = base
            }
            canvas.restore()
        }

        override fun getIntrinsicWidth() = ICON_SIDE
        override fun getIntrinsicHeight() = ICON_SIDE
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    /** The text of a "text-..." shape as a white bitmap, in the font fontResId (0: the default font). */
    fun createTextBitmap(context: Context, textureKey: String, fontResId: Int): Bitmap {
        // The text after the first dash, or else the whole key: "text-Hi" gives "Hi", and "Hi"
        // stays "Hi".
        val text = splitName(textureKey).getOrElse(1) { "" }.ifEmpty { textureKey }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = ICON_SIDE.toFloat()
            typeface = if (fontResId != 0) ResourcesCompat.getFont(context, fontResId) else Typeface.DEFAULT_BOLD
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // Each side is at least 1 because createBitmap rejects a zero side, which empty text would
        // give.
        val bitmap = Bitmap.createBitmap(bounds.width().coerceAtLeast(1), bounds.height().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Shifting by the bounds' left and top puts the glyphs' top-left at the bitmap origin,
        // since the baseline lies below it.
        Canvas(bitmap).drawText(text, -bounds.left.toFloat(), -bounds.top.toFloat(), paint)
        return bitmap
    }
}
