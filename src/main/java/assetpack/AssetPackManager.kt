package assetpack

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * The app's asset packs. Their files ship in the app's own assets here, so a request completes
 * locally at once: the file is extracted once into the pack's folder, and its path is returned.
 */
class AssetPackManager private constructor(private val context: Context) {

    /** The path of [assetPath] in [packName], or null when the pack holds no such file. */
    fun getAssetPath(packName: String, assetPath: String): String? {
        val file = File(context.filesDir, "asset_packs/$packName/$assetPath")
        if (file.exists()) return file.path
        return try {
            context.assets.open(assetPath).use { input ->
                file.parentFile?.mkdirs()
                file.outputStream().use { input.copyTo(it) }
            }
            file.path
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        @Volatile
        private var instance: AssetPackManager? = null

        fun getInstance(context: Context): AssetPackManager =
            instance ?: synchronized(this) {
                instance ?: AssetPackManager(context.applicationContext).also { instance = it }
            }
    }
}
