package preload

import android.content.Context
import android.net.Uri
import app.utils.ConfigUtils
import com.bumptech.glide.Glide

/**
 * Loads the built-in theme thumbnails (assets/theme) into the image cache while the splash runs,
 * so the theme screens show them at once. Once per process.
 */
class ContentPreloader private constructor(private val context: Context) {
    var isPreloaded = false
        private set

    /** Starts loading every thumbnail; [onStarted] runs once all loads are queued. */
    fun preload(onStarted: (() -> Unit)?) {
        context.assets.list(ConfigUtils.THEME_FOLDER).orEmpty().forEach { name ->
            Glide.with(context).load(Uri.parse("file:///android_asset/${ConfigUtils.THEME_FOLDER}/$name")).preload()
        }
        isPreloaded = true
        onStarted?.invoke()
    }

    companion object {
        @Volatile
        private var instance: ContentPreloader? = null

        fun getInstance(context: Context): ContentPreloader =
            instance ?: synchronized(this) {
                instance ?: ContentPreloader(context.applicationContext).also { instance = it }
            }
    }
}

/** Whether the content still has to be preloaded in this process. */
fun Context.shouldPreload(): Boolean = !ContentPreloader.getInstance(this).isPreloaded
