package com.lanbenix.lededge.ultis

import android.content.Context
import com.google.firebase.storage.FirebaseStorage
import com.lanbenix.lededge.models.BackgroundThumbnail
import com.lanbenix.lededge.models.LedEdgeWallpaper
import com.lanbenix.lededge.models.MagicalWallpaper
import com.lanbenix.lededge.ui.fragment.LedEdgeWallpaperFragment
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The downloaded lists and files of the LED edge and video wallpapers. The lists come from Firebase
 * Storage (led_edge/background_thumbnails.json, led_edge/led_edge_wallpapers.json) and are kept in
 * filesDir/led_edge; LED backgrounds (led_edge/wallpaper/<file>) go to filesDir/wallpaper/<name>.
 * Download callbacks run on the main thread, as Storage's listeners do.
 */
class StorageConfigUtils private constructor() {
    private val storageRef get() = FirebaseStorage.getInstance().reference

    private fun listFile(context: Context, name: String) = File(context.filesDir, "led_edge/$name")

    private fun download(context: Context, name: String, onDone: (Boolean) -> Unit) {
        val target = listFile(context, name).apply { parentFile?.mkdirs() }
        storageRef.child("led_edge/$name").getFile(target)
            .addOnSuccessListener { onDone(true) }
            .addOnFailureListener { target.delete(); onDone(false) }
    }

    fun hasBackgroundThumbnails(context: Context) = listFile(context, THUMBNAILS).exists()

    fun downloadBackgroundThumbnails(context: Context, onDone: (Boolean) -> Unit) = download(context, THUMBNAILS, onDone)

    /** The video categories, each with its thumbnails and videos; null before the list is downloaded. */
    fun getBackgroundThumbnails(context: Context): List<BackgroundThumbnail>? {
        val file = listFile(context, THUMBNAILS)
        if (!file.exists()) return null
        val array = JSONArray(file.readText())
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            BackgroundThumbnail(
                video = o.getJSONArray("video").strings(),
                video_thumbnail = o.getJSONArray("video_thumbnail").strings(),
                folder = o.getString("folder"),
                name = o.getString("name"),
                thumbnail = o.optString("thumbnail"),
                thumbnail_folder = o.optString("thumbnail_folder"),
            )
        }
    }

    fun hasLedEdgeWallpapers(context: Context) = listFile(context, LED_WALLPAPERS).exists()

    fun downloadLedEdgeWallpapers(context: Context, onDone: (Boolean) -> Unit) = download(context, LED_WALLPAPERS, onDone)

    /**
     * The colour and gallery tiles, then the downloaded LED wallpapers (none before the list is
     * downloaded); a shape other than "line" gets its icon.
     */
    fun getLedEdgeWallpapers(context: Context): List<LedEdgeWallpaper> {
        val tiles = listOf(
            LedEdgeWallpaper(LedEdgeWallpaperFragment.TYPE_BACKGROUND_COLOR, "", isPro = false),
            LedEdgeWallpaper(LedEdgeWallpaperFragment.TYPE_BACKGROUND_GALLERY, "", isPro = false),
        )
        val file = listFile(context, LED_WALLPAPERS)
        if (!file.exists()) return tiles
        val categories by lazy { IconDrawableUtils.getIconCategories(context) }
        val array = JSONArray(file.readText())
        return tiles + (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            LedEdgeWallpaper(
                name = o.getString("name"),
                category = o.optString("category"),
                backgroundName = o.optString("backgroundName"),
                colors = o.optJSONArray("colors")?.strings() ?: listOf(),
                borderShape = o.optString("borderShape", "line"),
                isPro = o.optBoolean("isPro", true),
            ).apply {
                if (borderShape != "line") {
                    val (category, iconName) = IconDrawableUtils.splitName(borderShape).let { it[0] to it.getOrNull(1) }
                    icon = categories.firstOrNull { it.name == category }?.icons?.firstOrNull { it.name == iconName }
                }
            }
        }
    }

    /**
     * Downloads led_edge/wallpaper/<name> to filesDir/wallpaper/<folder>/<name>, reporting percent
     * done. The file is written as <name>.part and takes its name only when complete.
     */
    suspend fun downloadWithProgress(context: Context, name: String, folder: String, onProgress: (Int) -> Unit) {
        val dir = File(context.filesDir, "wallpaper/$folder").apply { mkdirs() }
        val part = File(dir, "$name.part")
        suspendCancellableCoroutine { cont ->
            storageRef.child("led_edge/wallpaper/$name").getFile(part)
                .addOnProgressListener { s ->
                    if (s.totalByteCount > 0) onProgress((s.bytesTransferred * 100 / s.totalByteCount).toInt())
                }
                .addOnSuccessListener { if (cont.isActive) cont.resume(Unit) }
                .addOnFailureListener { if (cont.isActive) cont.resumeWithException(it) }
        }
        if (!part.renameTo(File(dir, name))) throw IllegalStateException("Could not store $name")
    }

    /** The wallpaper's background is complete on disk. */
    fun isWallpaperStored(context: Context, wallpaper: LedEdgeWallpaper): Boolean =
        File(context.filesDir, "wallpaper/${wallpaper.name}/${wallpaper.backgroundName}").let { it.exists() && it.length() > 0 }

    /** After a download the user left: what stays stored is the complete file only, not a part. */
    fun saveWallpaper(context: Context, wallpaper: LedEdgeWallpaper) {
        File(context.filesDir, "wallpaper/${wallpaper.name}/${wallpaper.backgroundName}.part").delete()
    }

    /** Removes a video wallpaper's downloaded thumbnail and video. */
    fun deleteWallpaper(context: Context, wallpaper: MagicalWallpaper) {
        val folder = File(context.filesDir, "background/${wallpaper.folder}")
        File(folder, wallpaper.image_name).delete()
        File(folder, wallpaper.video_name).delete()
    }

    private fun JSONArray.strings() = (0 until length()).map { getString(it) }

    companion object {
        private const val THUMBNAILS = "background_thumbnails.json"
        private const val LED_WALLPAPERS = "led_edge_wallpapers.json"
        private val storage by lazy { StorageConfigUtils() }

        @JvmStatic
        fun getInstance() = storage
    }
}
