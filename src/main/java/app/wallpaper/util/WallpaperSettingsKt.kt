/*
 * Copies the current wallpaper settings from preferences into a parallel set of finish_ keys, and
 * opens the system live-wallpaper picker with one of two services preselected. The copy functions
 * read all their values first and then write them back. Missing colors and a missing hole shape
 * get fallbacks, and the other values pass through as PrefUtils returns them. setMagicWallpaper
 * stores its background choice before launching. Both launch functions catch exceptions and log
 * them, so a failed launch is only logged.
 */
package app.wallpaper.util

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.lanbenix.lededge.livewallpaper.MagicLiveWallpaperService
import com.lanbenix.lededge.livewallpaper.MyWallpaperService
import com.lanbenix.lededge.models.HoleShape
import com.lanbenix.lededge.ultis.PrefUtils

/**
 * Mirrors the background type, color, link and shape into finish_ keys; unlike copyConfigToFinish,
 * the strings are passed on without fallbacks.
 */
fun Context.copyBackgroundToFinish() {
    val bg = PrefUtils.getInt("background", this)
    val bgColor = PrefUtils.getString("background_color", this)
    val bgLink = PrefUtils.getString("background_link", this)
    val shape = PrefUtils.getString("shape", this)
    PrefUtils.putString(this, "finish_shape", shape)
    PrefUtils.putInt("finish_background", bg, this)
    PrefUtils.putString(this, "finish_background_color", bgColor)
    PrefUtils.putString(this, "finish_background_link", bgLink)
}

fun Context.copyConfigToFinish() {
    val color1 = PrefUtils.getString("color1", this)
    val color2 = PrefUtils.getString("color2", this)
    val color3 = PrefUtils.getString("color3", this)
    val color4 = PrefUtils.getString("color4", this)
    val color5 = PrefUtils.getString("color5", this)
    val color6 = PrefUtils.getString("color6", this)

    // Each fixed hex fallback applies only when the read returns null.
    val finishColor1 = color1 ?: "#EB1111"
    val finishColor2 = color2 ?: "#1A11EB"
    val finishColor3 = color3 ?: "#EB11DA"
    val finishColor4 = color4 ?: "#11D6EB"
    val finishColor5 = color5 ?: "#EBDA11"
    val finishColor6 = color6 ?: "#11EB37"

    val speed = PrefUtils.getInt("speed", this)
    val size = PrefUtils.getInt("size", this)
    val top = PrefUtils.getInt("top", this)
    val bottom = PrefUtils.getInt("bottom", this)
    val checkNotch = PrefUtils.getBoolean("check_notch", this)
    val notchTop = PrefUtils.getInt("notch_top", this)
    val notchRadiusTop = PrefUtils.getInt("notch_radius_top", this)
    val notchRadiusBottom = PrefUtils.getInt("notch_radius_bottom", this)
    val notchBottom = PrefUtils.getInt("notch_bottom", this)
    val notchHeight = PrefUtils.getInt("notch_height", this)

    val holeSharp = PrefUtils.getString("hole_sharp", this)
    val holeX = PrefUtils.getInt("hole_x", this)
    val holeY = PrefUtils.getInt("hole_y", this)
    val holeRadius = PrefUtils.getInt("hole_radius", this)
    val holeRadiusY = PrefUtils.getInt("hole_radius_y", this)
    val holeCorner = PrefUtils.getInt("hole_corner", this)

    val infinitySharp = PrefUtils.getString("infinity_sharp", this)
    val infinityWidth = PrefUtils.getInt("infinity_width", this)
    val infinityHeight = PrefUtils.getInt("infinity_height", this)
    val infinityRadius = PrefUtils.getInt("infinity_radius", this)
    val infinityRadiusB = PrefUtils.getInt("infinity_radius_b", this)

    // The hole shape falls back to the value of HoleShape.NO_SHAPE, while the infinity shape read
    // above has no fallback and is copied as is.
    val finishHoleSharp = holeSharp ?: HoleShape.NO_SHAPE.getValue()

    // Each source value is written back under its finish_ counterpart; speed and the notch flag
    // are written last.
    PrefUtils.putInt("finish_size", size, this)
    PrefUtils.putInt("finish_top", top, this)
    PrefUtils.putInt("finish_bottom", bottom, this)

    PrefUtils.putInt("finish_notch_top", notchTop, this)
    PrefUtils.putInt("finish_notch_radius_top", notchRadiusTop, this)
    PrefUtils.putInt("finish_notch_radius_bottom", notchRadiusBottom, this)
    PrefUtils.putInt("finish_notch_bottom", notchBottom, this)
    PrefUtils.putInt("finish_notch_height", notchHeight, this)

    PrefUtils.putInt("finish_hole_x", holeX, this)
    PrefUtils.putInt("finish_holey", holeY, this)
    PrefUtils.putInt("finish_hole_radius", holeRadius, this)
    PrefUtils.putInt("finish_hole_radius_y", holeRadiusY, this)
    PrefUtils.putInt("finish_hole_corner", holeCorner, this)

    PrefUtils.putInt("finish_infinity_width", infinityWidth, this)
    PrefUtils.putInt("finish_infinity_height", infinityHeight, this)
    PrefUtils.putInt("finish_infinity_radius", infinityRadius, this)
    PrefUtils.putInt("finish_infinity_radius_b", infinityRadiusB, this)

    PrefUtils.putString(this, "finish_color1", finishColor1)
    PrefUtils.putString(this, "finish_color2", finishColor2)
    PrefUtils.putString(this, "finish_color3", finishColor3)
    PrefUtils.putString(this, "finish_color4", finishColor4)
    PrefUtils.putString(this, "finish_color5", finishColor5)
    PrefUtils.putString(this, "finish_color6", finishColor6)

    PrefUtils.putString(this, "finish_hole_sharp", finishHoleSharp)
    PrefUtils.putString(this, "finish_infinity_sharp", infinitySharp)

    PrefUtils.putInt("finish_speed", speed, this)
    PrefUtils.putBoolean("finish_check_notch", checkNotch, this)
}

fun Context.launchWallpaperService(wallpaperLauncher: ActivityResultLauncher<Intent>) {
    // The component extra names MyWallpaperService, so the system opens the preview for that
    // service directly instead of a list of wallpapers.
    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
    intent.putExtra(
        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
        ComponentName(this, MyWallpaperService::class.java)
    )

    // Failures, such as no activity handling the picker action, are logged under "wallpaper"
    // rather than TAG and are not rethrown.
    try {
        wallpaperLauncher.launch(intent)
    } catch (e: Exception) {
        Log.e("wallpaper", e.toString())
    }
}

fun Context.setMagicWallpaper(filePath: String, wallpaperLauncher: ActivityResultLauncher<Intent>) {
    // Background type 2 and the file path are stored before the picker opens, and they stay stored
    // even if the launch fails or the user cancels.
    PrefUtils.putInt("background", 2, this)
    PrefUtils.putString(this, "background_link", filePath)

    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)

    // Same picker flow as launchWallpaperService, but with MagicLiveWallpaperService preselected.
    intent.putExtra(
        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
        ComponentName(this, MagicLiveWallpaperService::class.java)
    )

    try {
        wallpaperLauncher.launch(intent)
    } catch (e: Exception) {
        Log.e("wallpaper", e.toString())
    }
}
