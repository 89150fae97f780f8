package app.utils

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

/** Bitmaps for thumbnails, backgrounds and captured views. */
class AssetThumbLoader {

    /**
     * Scales [bitmap] to cover [width] x [height] and crops the centre. With no size yet (0 x 0)
     * the bitmap is returned as it is.
     */
    fun fit(bitmap: Bitmap, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return bitmap
        val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val scaled = scaleBitmap(
            bitmap,
            max(width, (bitmap.width * scale).roundToInt()),
            max(height, (bitmap.height * scale).roundToInt())
        )
        return Bitmap.createBitmap(scaled, (scaled.width - width) / 2, (scaled.height - height) / 2, width, height)
    }

    /** Draws the view as it is laid out; null when it has no size. */
    fun captureView(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    companion object {
        val instance = AssetThumbLoader()

        /** The asset [name] decoded, for Glide to show; null when it is missing. */
        fun load(assets: AssetManager, name: String): Bitmap? =
            try {
                assets.open(name).use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
    
        /** The view drawn into a bitmap; null when it has no size. */
        fun captureView(view: View): Bitmap? = instance.captureView(view)

        /**
         * Writes [bitmap] as cache/share/share.png and gives its content Uri through the app's
         * FileProvider; null when it can't be written.
         */
        fun getShareUri(context: Context, bitmap: Bitmap): Uri? =
            try {
                val file = File(context.cacheDir, "share/share.png")
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            } catch (e: Exception) {
                null
            }
    }
}
