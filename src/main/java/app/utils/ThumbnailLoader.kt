package app.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Loads list thumbnails through Glide. */
object ThumbnailLoader {
    fun with(context: Context): RequestManager = Glide.with(context)
}
