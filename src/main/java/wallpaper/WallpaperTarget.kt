package wallpaper

import android.graphics.Bitmap

/** What draws the edge light: WallpaperRenderer pushes the stored settings into it. */
interface WallpaperTarget {
    /** The shape stamped along the edge; a null bitmap means a plain line. */
    fun setTexture(key: String, bitmap: Bitmap?)
    fun setBackground(bitmap: Bitmap)
    fun setSpeed(speed: Int)
    fun setSize(size: Int)
    /** Corner radii of the screen, top and bottom. */
    fun setTopBottom(top: Int, bottom: Int)
    fun setLight(light: Int)
    fun setColors(colors: IntArray)
    fun setHole(shape: String, x: Int, y: Int, radiusX: Int, radiusY: Int, corner: Int)
    fun setInfinity(shape: String, width: Int, height: Int, radiusTop: Int, radiusBottom: Int)
    fun setNotch(checked: Boolean, top: Int, bottom: Int, height: Int, radiusTop: Int, radiusBottom: Int)
}
