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

    /**
     * Fetches the on-demand pack: extracts each of its files (assets/theme) into the pack's folder
     * ahead of [getAssetPath]. [onComplete] hears whether every file came through.
     */
    fun download(onComplete: ((Boolean) -> Unit)?) {
        val files = context.assets.list(ON_DEMAND_FOLDER).orEmpty()
        val ok = files.map { getAssetPath(ON_DEMAND_PACK, "$ON_DEMAND_FOLDER/$it") }.all { it != null }
        onComplete?.invoke(ok)
    }

    companion object {
        private const val ON_DEMAND_PACK = "on_demand_asset_pack"
        private const val ON_DEMAND_FOLDER = "theme"


        @Volatile
        private var instance: AssetPackManager? = null

        fun getInstance(context: Context): AssetPackManager =
            instance ?: synchronized(this) {
                instance ?: AssetPackManager(context.applicationContext).also { instance = it }
            }
    }
}
