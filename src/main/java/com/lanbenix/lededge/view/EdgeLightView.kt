package com.lanbenix.lededge.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import app.lighting.preview.WallpaperRenderer
import com.lanbenix.lededge.models.ColorSet
import com.lanbenix.lededge.models.Icon
import com.lanbenix.lededge.render.CanvasRenderer
import com.lanbenix.lededge.ultis.IconDrawableUtils
import com.lanbenix.lededge.ultis.PrefUtils

/**
 * The edge light drawn over a small picture of the screen: the editor's live preview and the border
 * on each LED wallpaper tile. Settings are in screen pixels; the view scales the screen to its size.
 */
class EdgeLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val renderer = CanvasRenderer(context)
    private val screenWidth = resources.displayMetrics.widthPixels
    private val screenHeight = resources.displayMetrics.heightPixels

    init {
        renderer.resize(screenWidth, screenHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.scale(width / screenWidth.toFloat(), height / screenHeight.toFloat())
        renderer.drawLight(canvas)
        canvas.restore()
        if (isShown) postInvalidateOnAnimation()
    }

    fun setGradient(gradient: Int) = update { renderer.gradient = gradient }

    fun setSpeed(speed: Int) = update { renderer.setSpeed(speed) }

    fun setSize(size: Int) = update { renderer.setSize(size) }

    fun setBorderWidth(width: Int) = setSize(width)

    fun setCorners(top: Int, bottom: Int) = update { renderer.setTopBottom(top, bottom) }

    fun setBorderRadius(radius: Int) = setCorners(radius, radius)

    fun setHole(shape: String, x: Int, y: Int, radiusX: Int, radiusY: Int, corner: Int) =
        update { renderer.setHole(shape, x, y, radiusX, radiusY, corner) }

    fun setInfinity(shape: String, width: Int, height: Int, radiusTop: Int, radiusBottom: Int) =
        update { renderer.setInfinity(shape, width, height, radiusTop, radiusBottom) }

    fun setNotch(checked: Boolean, top: Int, bottom: Int, height: Int, radiusTop: Int, radiusBottom: Int) =
        update { renderer.setNotch(checked, top, bottom, height, radiusTop, radiusBottom) }

    /** The colours, drawn in the stored mode (the editor stores it just before). */
    fun setColors(context: Context, colors: IntArray) = update {
        renderer.mode = PrefUtils.getMode(context)
        renderer.setColors(colors)
    }

    fun setColors(colorSet: ColorSet) = update {
        renderer.setColors(
            listOf(colorSet.color1, colorSet.color2, colorSet.color3, colorSet.color4, colorSet.color5, colorSet.color6)
                .map { Color.parseColor(it) }.toIntArray()
        )
    }

    /** The shape stamped along the edge: the icon's picture, or a plain line for "line". */
    fun setShape(context: Context, shape: String, icon: Icon) = update {
        val bitmap = if (shape == "line" || icon.name == "line") null
        else WallpaperRenderer.drawableToBitmap(IconDrawableUtils.createDrawable(context, icon))
        renderer.setTexture(shape, bitmap)
    }

    fun setIcon(context: Context, shape: String, icon: Icon) = setShape(context, shape, icon)

    /** The shape named "Category-Icon", taking the icon at iconIndex of that category. */
    fun setShape(context: Context, name: String, iconIndex: Int) {
        val category = IconDrawableUtils.splitName(name).firstOrNull()
        val icon = IconDrawableUtils.getIconCategories(context).firstOrNull { it.name == category }?.icons?.getOrNull(iconIndex)
        if (icon == null) reset() else setShape(context, name, icon)
    }

    fun reset() = update { renderer.setTexture("line", null) }

    private inline fun update(change: () -> Unit) {
        change()
        invalidate()
    }
}
