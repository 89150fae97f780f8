/*
 * Loads, stores and applies fluid wallpaper themes and their configs. Themes and configs are kept
 * as JSON strings in AppPrefs and parsed with Gson. The apply methods copy theme fields onto a
 * Config and queue it on a view. They then load the video, background and foreground for the theme
 * from filesDir/theme/<name> or from the on-demand asset pack. Image loads run inside
 * Single.create on the io scheduler and hand bitmaps to the view on the main thread. Downloads
 * from Firebase Storage write into the same filesDir/theme layout that the lookup and existence
 * checks read.
 */
package app.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import app.fluid.PresetLoader
import assetpack.AssetPackManager
import com.lanbenix.fluidwallpaper.engine.FluidView
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.AsyncCallback
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.Config
import com.lanbenix.fluidwallpaper.model.NewTheme
import com.lanbenix.fluidwallpaper.model.Theme
import com.lanbenix.fluidwallpaper.wallpaper.FluidWallpaperService
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.magicfluids.NativeInterface
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException

/**
 * Has no instance fields, so every method reads files, prefs or asset packs afresh on each call.
 */
class ConfigUtils {

    companion object {
        const val THEME_FOLDER = "theme"
        const val ROOT_FOLDER = "fluid_wallpaper"

        /**
         * Resolves to fluid_wallpaper/theme. Thumbnails and single theme files are fetched from
         * here, while the tree file is fetched from ROOT_FOLDER itself.
         */
        const val THEME_REMOTE_FOLDER = "$ROOT_FOLDER/$THEME_FOLDER"

        const val TREE_FILE_NAME = "theme_tree.json"
        const val KEY_FOLDER = "folder"
        const val KEY_NAME = "name"
        const val TAG = "ConfigUtils"
        /**
         * The per-theme copy lives in theme/<name>/. A copy with the same name at the filesDir
         * root is used as a fallback by getCustomBackgroundFile.
         */
        const val THEME_CUSTOM_BACKGROUND_FILE = "theme_custom_background.png"
        /**
         * Written by saveCustomBackground and read for any theme whose isCustom is true.
         */
        const val CUSTOM_BACKGROUND_FILE = "custom_background.png"
        /**
         * Written by saveForegroundFromView and removed by deleteCustomForeground.
         */
        const val CUSTOM_FOREGROUND_FILE = "custom_foreground.png"

        @JvmStatic
        val instance: ConfigUtils
            get() = INSTANCE

        private val INSTANCE: ConfigUtils = ConfigUtils()

        /**
         * Picks one source file in this order: the global custom background when isCustom is true,
         * then the theme's custom background when isCustomBackground is set, then the theme asset
         * named by backgroundName. A missing file, any exception and an OutOfMemoryError all end
         * in the same error. tryOnError is used so that an error after the subscriber has disposed
         * is dropped.
         */
        private fun loadBackgroundBitmap(theme: Theme, context: Context, isCustomBackground: Boolean, utils: ConfigUtils, emitter: SingleEmitter<Bitmap>) {
            try {
                // isCustom is nullable. Only an explicit true selects the global file, and null
                // falls through like false.
                val file = if (theme.isCustom == true) {
                    File(context.filesDir, CUSTOM_BACKGROUND_FILE)
                } else if (isCustomBackground) {
                    utils.getCustomBackgroundFile(context, theme.name)
                } else {
                    utils.resolveThemeAsset(context, theme.name, theme.backgroundName)
                }
                if (file.exists()) {
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    emitter.onSuccess(bitmap)
                    return
                }
                emitter.tryOnError(Throwable("Image not exist"))
            } catch (e: Exception) {
                emitter.tryOnError(Throwable("Image not exist"))
            } catch (e: OutOfMemoryError) {
                emitter.tryOnError(Throwable("Image not exist"))
            }
        }

        /**
         * When isCustom is not true, frontName!! throws if frontName is null. The Exception
         * handler catches this and reports it as a missing image.
         */
        private fun loadForegroundBitmap(theme: Theme, context: Context, utils: ConfigUtils, emitter: SingleEmitter<Bitmap>) {
            try {
                val file = if (theme.isCustom == true) {
                    File(context.filesDir, CUSTOM_FOREGROUND_FILE)
                } else {
                    utils.resolveThemeAsset(context, theme.name, theme.frontName!!)
                }
                if (file.exists()) {
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    emitter.onSuccess(bitmap)
                    return
                }
                emitter.tryOnError(Throwable("Image not exist"))
            } catch (e: Exception) {
                emitter.tryOnError(Throwable("Image not exist"))
            } catch (e: OutOfMemoryError) {
                emitter.tryOnError(Throwable("Image not exist"))
            }
        }

        /**
         * Always resolves by thumbnailName through the asset pack or the theme folder. It has no
         * custom branch.
         */
        private fun loadThumbnailBitmap(utils: ConfigUtils, context: Context, theme: Theme, emitter: SingleEmitter<Bitmap>) {
            try {
                val file = utils.resolveThemeAsset(context, theme.name, theme.thumbnailName)
                if (file.exists()) {
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    emitter.onSuccess(bitmap)
                    return
                }
                emitter.tryOnError(Throwable("Image not exist"))
            } catch (e: Exception) {
                emitter.tryOnError(Throwable("Image not exist"))
            } catch (e: OutOfMemoryError) {
                emitter.tryOnError(Throwable("Image not exist"))
            }
        }
    }

    /**
     * Returns the per-theme file if it exists, or if the root fallback is also missing, so the
     * caller still gets a per-theme path to check. Example: theme "slime" has no per-theme file,
     * but the root file exists, so the root file is returned.
     */
    fun getCustomBackgroundFile(context: Context, themeName: String): File {
        val file = File(context.filesDir, THEME_FOLDER + "/" + themeName + "/" + THEME_CUSTOM_BACKGROUND_FILE)
        return if (file.exists() || !File(context.filesDir, THEME_CUSTOM_BACKGROUND_FILE).exists())
            file else File(context.filesDir, THEME_CUSTOM_BACKGROUND_FILE)
    }

    fun resolveThemeAsset(context: Context, name: String, backgroundName: String): File {
        val assetPackPath = AssetPackManager.Companion.getInstance(context).getAssetPath("on_demand_asset_pack", THEME_FOLDER + File.separator + backgroundName)
        if (assetPackPath != null && File(assetPackPath).exists()) {
            return File(assetPackPath)
        }
        return File(context.filesDir, THEME_FOLDER + "/" + name + "/" + backgroundName)
    }

    fun createDefaultTheme(): Theme =
        Theme("default", emptyList(), true, "#000000", false, "theme/default_thumb.webp", "", null, "", "", null, null, null, 30f, true, 0, false, "", false, null, null, null, false, false, false, false)

    /**
     * Deferred: nothing is read until a subscriber arrives, and the read runs on the thread given
     * by subscribeOn.
     */
    fun createForegroundObservable(context: Context, theme: Theme): Single<Bitmap> =
        Single.create<Bitmap> { emitter -> loadForegroundBitmap(theme, context, this, emitter) }

    /**
     * Builds a new list on every call, in this order: default, sole_pink_blue, auto, every preset
     * from the assets, sparkle, slime.
     */
    fun buildThemeList(activity: Activity): MutableList<Theme> {
        val themeList = ArrayList<Theme>()
        themeList.add(createDefaultTheme())
        themeList.add(Theme("sole_pink_blue", listOf("#00e5ff", "#0e03ab", "#ff00a2"), true, "#000000", false, "theme/sole_pink_blue.webp", "", null, "", "", null, null, null, 50f, true, 32, true, "", false, null, null, null, false, false, false, false))
        themeList.add(Theme("auto", listOf("#ff4d00", "#004cff"), false, "#000000", false, "theme/auto.webp", "", null, "", "", null, null, null, 50f, true, 128, false, "", false, 4f, 1.2f, 0.08f, true, false, false, false))
        themeList.addAll(loadPresetThemes(activity))
        themeList.add(Theme("sparkle", listOf("#f8f83e", "#ff6200", "#ff1e00"), true, "#000000", false, "theme/sparkle.webp", "", null, "", "", null, null, null, 200f, true, 128, true, "", false, null, null, null, false, false, false, false))
        themeList.add(Theme("slime", listOf("#004a17", "#000000", "#000000", "#00214a", "#000000", "#000000", "#36004a"), true, "#000000", false, "theme/slime.webp", "", null, "", "", null, null, null, 0f, true, 128, true, "", false, 0.4f, 4f, 0.3f, false, false, false, false))

        return themeList
    }

    /**
     * Always reads the regular config key, even when a custom wallpaper is active.
     * loadCurrentConfig switches keys instead.
     */
    fun loadSavedConfig(context: Context): Config {
        val config = AppPrefs.create(context).config
        return if (config.isNotEmpty()) parseConfig(config) else Config()
    }

    /**
     * An empty stored string yields the built-in default theme rather than a parse error.
     */
    fun loadSavedTheme(context: Context): Theme {
        val theme = AppPrefs.create(context).theme
        return if (theme.isNotEmpty()) parseTheme(theme) else createDefaultTheme()
    }

    /**
     * When the downloaded tree file exists, its themes are appended after the built-in list. Any
     * failure while reading or parsing is logged and falls through to the built-in list alone.
     */
    fun loadThemes(activity: Activity): List<Theme> {
        val themeFolder = File(activity.filesDir, THEME_FOLDER)
        val treeFile = File(themeFolder, TREE_FILE_NAME)
        if (treeFile.exists()) {
            // An anonymous TypeToken keeps the generic List type, which Gson cannot recover from a
            // plain class at runtime.
            val typeToken = object : TypeToken<List<Theme?>?>() {
            }.type
            val gson = Gson()
            try {
                val jsonReader = JsonReader(FileReader(treeFile))
                val mutableList = buildThemeList(activity)
                val fromJson: List<Theme> = try {
                    gson.fromJson(jsonReader, typeToken)
                } finally {
                    jsonReader.close()
                }
                mutableList.addAll(fromJson)
                return mutableList
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return buildThemeList(activity)
    }

    fun createThumbnailObservable(context: Context, item: Theme): Single<Bitmap> =
        Single.create<Bitmap> { emitter -> loadThumbnailBitmap(this@ConfigUtils, context, item, emitter) }

    /**
     * Returns the storage reference for the thumbnail under the remote theme folder. Its static
     * type is Any, so callers get no reference API without a cast.
     */
    fun getThumbnailReference(theme: Theme): Any =
        FirebaseStorage.getInstance().reference.child(THEME_REMOTE_FOLDER).child(theme.thumbnailName)

    /**
     * Checks only the asset pack. It needs the background file, and also the video file when
     * videoName is non-empty. Example: a background is present but the named video is absent, so
     * the result is false.
     */
    fun hasBackgroundAssets(context: Context, theme: Theme): Boolean {
        val assetPath = AssetPackManager.Companion.getInstance(context).getAssetPath("on_demand_asset_pack", THEME_FOLDER + File.separator + theme.backgroundName)
        val videoName = theme.videoName
        return if (videoName == null || videoName.length == 0) {
            assetPath != null && File(assetPath).exists()
        } else {
            val videoAssetPath = AssetPackManager.Companion.getInstance(context).getAssetPath("on_demand_asset_pack", THEME_FOLDER + File.separator + theme.videoName)
            (assetPath != null && File(assetPath).exists()) && (videoAssetPath != null && File(videoAssetPath).exists())
        }
    }

    /**
     * Scans the theme folder listing for exact file-name matches. A missing or empty folder gives
     * false. An empty or null videoName drops the video requirement.
     */
    fun hasThemeFolderFiles(context: Context, theme: Theme): Boolean {
        val folder = File(context.filesDir, THEME_FOLDER + "/" + theme.name)
        var hasBackground = false
        var hasVideo = false
        if (folder.exists()) {
            val entries = folder.list()
            if (entries != null && entries.isNotEmpty()) {
                for (entry in entries) {
                    // Once a match is found the flag stays true, so later entries cannot reset it.
                    if (!hasBackground) {
                        hasBackground = entry == theme.backgroundName
                    }
                }
                val videoName = theme.videoName
                if (videoName != null && videoName.length != 0) {
                    for (entry in entries) {
                        if (!hasVideo) {
                            hasVideo = entry == theme.videoName
                        }
                    }
                } else {
                    hasVideo = true
                }
            }
        }
        return hasBackground && hasVideo || false
    }

    /**
     * Malformed JSON makes Gson throw. Nothing here catches it, so it reaches the caller.
     */
    fun parseConfig(json: String): Config {
        var gson = Gson()
        return gson.fromJson(json, Config::class.java)
    }

    fun parseTheme(json: String): Theme {
        var gson = Gson()
        return gson.fromJson(json, Theme::class.java)
    }

    /**
     * Starts from the parsed config, or defaults when configJson is empty, and overwrites it with
     * theme fields. Local themes only set the background mode from backgroundName. Remote themes
     * also load the video, background and foreground. The config is returned at once, while the
     * image loads may finish later on the main thread.
     */
    fun applyConfigAndThemeToView(context: Context, fluidView: FluidView, configJson: String, themeJson: String): Config  {

        var config = Config()

        if (configJson.isNotEmpty()) {
            // Goes through the shared instance, which behaves the same as this because the class
            // holds no state.
            config = ConfigUtils.instance.parseConfig(configJson)
        }
        if (themeJson.isNotEmpty()) {
            val theme = ConfigUtils.instance.parseTheme(themeJson)
            // Saved JSON may lack isCustom. Setting null to false lets the isCustom == false check
            // below choose the background mode from the available assets.
            if (theme.isCustom == null) {
                theme.isCustom = false
            }

            if (theme.isLocal) {
                config.colors = theme.colors
                config.colorful = theme.colorful
                config.curl = theme.viscosity
                config.simResolution = theme.simRes
                config.isSoleColor = theme.isSoleColor
                config.backgroundColor = theme.backgroundColor
                config.star = theme.star
                // Example: backgroundName "" gives DEFAULT, and any other name, even one with no
                // file, gives IMAGE.
                config.backgroundMode = if (theme.backgroundName != "") BackgroundMode.IMAGE else BackgroundMode.DEFAULT
                val density = theme.density
                // Null theme values keep what the config already had, from configJson or the
                // Config defaults.
                if (density != null) {
                    config.densityDissipation = density.toFloat()
                }
                val velocity = theme.velocity
                if (velocity != null) {
                    config.velocityDissipation = velocity.toFloat()
                }
                val radius = theme.radius
                if (radius != null) {
                    config.splatRadius = radius.toFloat()
                }
                val isAutoRun = theme.isAutoRun
                if (isAutoRun != null) {
                    config.isAutoRun = isAutoRun
                }

                // For local themes no video or images are loaded here, so only the config changes.
                fluidView.queueConfig(config, false)
            } else {
                config.colors = theme.colors
                config.colorful = theme.colorful
                config.curl = theme.viscosity
                config.simResolution = theme.simRes
                config.isSoleColor = theme.isSoleColor
                config.backgroundColor = theme.backgroundColor

                config.star = theme.star
                // For custom themes backgroundMode keeps the value from configJson, which is what
                // decides whether a custom image is shown.
                if (theme.isCustom == false) {
                    config.backgroundMode = if (ConfigUtils.instance.hasAssets(context, theme)) BackgroundMode.IMAGE else BackgroundMode.DEFAULT
                }
                val density = theme.density
                if (density != null) {
                    config.densityDissipation = density.toFloat()
                }
                val velocity = theme.velocity
                if (velocity != null) {
                    config.velocityDissipation = velocity.toFloat()
                }
                val radius = theme.radius
                if (radius != null) {
                    config.splatRadius = radius.toFloat()
                }
                val isAutoRun = theme.isAutoRun
                if (isAutoRun != null) {
                    config.isAutoRun = isAutoRun
                }

                fluidView.queueConfig(config, false)

                // Load video
                val videoName = theme.videoName
                // The video is set only when the resolved file exists. Otherwise the view's
                // current video path is left alone.
                if (videoName != null && videoName.isNotEmpty()) {
                    val video: File = ConfigUtils.instance.resolveThemeAsset(context, theme.name, videoName)
                    if (video.exists()) {
                        fluidView.setVideoPath(video.path)
                    }
                }

                // Load background
                createBackgroundObservable(context, theme)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Bitmap> {
                        override fun onSubscribe(d: Disposable) {}
                        // observeOn(mainThread) delivers this on the main thread, so the view is
                        // only touched there.
                        override fun onSuccess(bitmap: Bitmap) {
                            fluidView.setBackgroundBitmap(bitmap)
                        }

                        // A missing or undecodable image leaves the view's current background
                        // unchanged.
                        override fun onError(e: Throwable) {
                        }
                    })

                // Load foreground
                val image = theme.frontName
                // The foreground is requested only when frontName is non-empty, for custom and
                // non-custom themes alike.
                if(image != null && image.isNotEmpty()) {

                createForegroundObservable(context, theme)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Bitmap> {
                        override fun onSubscribe(d: Disposable) {}
                        // Runs on the main thread after the io-thread decode has finished.
                        override fun onSuccess(bitmap: Bitmap) {
                            fluidView.setOverlayBitmap(bitmap)
                        }

                        override fun onError(e: Throwable) {}
                    })
                }


            }
        }
        return config
    }

    /**
     * Reads the custom or the regular prefs, depending on isCustomWallpaper. New-engine themes
     * only load a preset and return true. All other themes drive the given view and return false,
     * so the result tells the caller which path was taken.
     */
    fun applyThemeToEngine(context: Context, fluidView: FluidWallpaperService.GLEngine.EngineView): Boolean {
        val appPrefs = AppPrefs.create(context)
        val configStr = if (appPrefs.isCustomWallpaper) appPrefs.customConfig else appPrefs.config
        var config = Config()
        if (configStr.isNotEmpty()) {
            config = parseConfig(configStr)
        }
        val themeStr = if (appPrefs.isCustomWallpaper) appPrefs.customTheme else appPrefs.theme
        var isNewEngine = false

        if (themeStr.isNotEmpty()) {
            val theme = parseTheme(themeStr)


            if (theme.isNewEngine) {
                isNewEngine = true
                // Writes into the static Config.LWPCurrent. This is state shared with
                // updateNativeConfig, which sends that object to the native side.
                PresetLoader.loadPreset(theme.name, context.assets, com.magicfluids.Config.LWPCurrent)
                return isNewEngine
            }

            if (theme.isCustom == null) {
                theme.isCustom = false
            }

            // Unlike applyConfigAndThemeToView, theme fields are not copied onto the config. The
            // saved config is queued as it is.
            if (theme.isLocal) {


                fluidView.resetSimulation()
                fluidView.queueConfig(config, false)
                // Local themes never have a video, so any video from a previously applied theme is
                // cleared.
                fluidView.setVideoPath(null)

                // Custom themes get a background only when the saved config chose IMAGE mode.
                // Non-custom themes always try to load one. isCustom cannot be null here after the
                // step above.
                if (theme.isCustom == true && config.backgroundMode == BackgroundMode.IMAGE
                    || theme.isCustom == false
                ) {
                    createBackgroundObservable(context, theme)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<Bitmap> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onSuccess(bitmap: Bitmap) {
                                fluidView.setBackgroundBitmap(bitmap)
                            }

                            override fun onError(e: Throwable) {}
                        })

                }

            } else {
                fluidView.queueConfig(config, false)

                val videoName = theme.videoName
                // Each branch sets the video path, so a video left from an earlier theme is either
                // replaced or cleared.
                if (!(videoName == null || videoName.isEmpty())) {
                    val video = resolveThemeAsset(context, theme.name, videoName)
                    if (video.exists()) {
                        fluidView.setVideoPath(video.path)
                    } else {
                        fluidView.setVideoPath(null)
                    }
                } else {
                    fluidView.setVideoPath(null)
                }

                // Load background
                if (theme.isCustom == true && config.backgroundMode == BackgroundMode.IMAGE
                    || theme.isCustom == false
                ) {
                    createBackgroundObservable(context, theme)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<Bitmap> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onSuccess(bitmap: Bitmap) {
                                fluidView.setBackgroundBitmap(bitmap)
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                }

                // Load foreground
                val image = theme.frontName
                // Non-custom themes need a non-empty frontName. Custom themes always try, because
                // loadForegroundBitmap then reads custom_foreground.png and ignores frontName.
                if ((image != null && image.isNotEmpty() && theme.isCustom == false)
                    || theme.isCustom == true
                ) {

                    createForegroundObservable(context, theme)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<Bitmap> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onSuccess(bitmap: Bitmap) {
                                fluidView.setOverlayBitmap(bitmap)
                            }

                            override fun onError(e: Throwable) {
                            }
                        })

                } else {
                    // Reached only by non-custom themes without a foreground name.
                    fluidView.resetSimulation()
                }
            }
        }
        return isNewEngine
    }

    /**
     * A new-engine theme loads its preset into Config.LWPCurrent, and any other theme replaces it
     * with a fresh default. The result is then pushed to the native interface. An empty theme
     * string sends nothing and leaves LWPCurrent as it was.
     */
    fun updateNativeConfig(context: Context, nativeInterface: NativeInterface) {
        val appPrefs = AppPrefs.create(context)
        val themeStr = if (appPrefs.isCustomWallpaper) appPrefs.customTheme else appPrefs.theme
        if (themeStr.isNotEmpty()) {
            val theme = parseTheme(themeStr)

            if (theme.isNewEngine) {
                PresetLoader.loadPreset(theme.name, context.assets, com.magicfluids.Config.LWPCurrent)
            } else {
                com.magicfluids.Config.LWPCurrent = com.magicfluids.Config()
            }

            // Send config
            nativeInterface.updateConfig(com.magicfluids.Config.LWPCurrent)
        }
    }

    /**
     * Overwrites any earlier file. Android ignores the quality value for PNG because PNG is
     * lossless. Failures are only logged, so the caller cannot tell that the save failed.
     */
    fun saveCustomBackground(context: Context, bitmap: Bitmap) {
        try {
            val file = File(context.filesDir, CUSTOM_BACKGROUND_FILE)
            FileOutputStream(file).use { outputStream -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deferred: the capture and write run on whatever thread the subscriber chooses with
     * subscribeOn.
     */
    fun captureForeground(context: Context, view: View): Single<Boolean> =
        Single.create<Boolean> { emitter -> saveForegroundFromView(context, view, emitter) }

    /**
     * mkdirs is needed because theme/<name> may not exist yet for a theme that was never
     * downloaded.
     */
    fun saveThemeCustomBackground(context: Context, themeName: String, bitmap: Bitmap) {
        try {
            val file = File(context.filesDir, THEME_FOLDER + "/" + themeName + "/" + THEME_CUSTOM_BACKGROUND_FILE)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { outputStream -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True if the files are in the theme folder or in the asset pack. applyConfigAndThemeToView
     * uses it to pick IMAGE or DEFAULT mode.
     */
    fun hasAssets(context: Context, item: Theme): Boolean {
        return hasThemeFolderFiles(context, item) || hasBackgroundAssets(context, item)
    }

    fun hasThemeTree(context: Context): Boolean {
        return FileUtils.hasFile(File(context.filesDir, ConfigUtils.THEME_FOLDER), ConfigUtils.TREE_FILE_NAME)
    }

    /**
     * A missing file is not an error. Delete failures are only logged.
     */
    fun deleteCustomForeground(context: Context) {
        try {
            val file = File(context.filesDir, CUSTOM_FOREGROUND_FILE)
            if (file.exists()) {
                FileUtils.deleteFile(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return
    }

    /**
     * Removes the whole theme/<name> folder, including downloaded files and any per-theme custom
     * background.
     */
    fun deleteThemeFiles(context: Context, item: Theme) {
        try {
            val folder = File(context.filesDir, THEME_FOLDER + "/" + item.name)
            if (folder.exists()) {
                FileUtils.deleteFile(folder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return
    }

    /**
     * mkdir creates one level, which is enough here because filesDir already exists. The download
     * is fire-and-forget: both listeners do nothing, and loadThemes picks up the file on its next
     * call.
     */
    fun downloadThemeTree(context: Context) {
        val themeFolder = File(context.filesDir, THEME_FOLDER)
        val treeFile = File(themeFolder, TREE_FILE_NAME)
        val rootRef = FirebaseStorage.getInstance().reference.child(ConfigUtils.ROOT_FOLDER)
        if (!themeFolder.exists()) {
            themeFolder.mkdir()
        }

        val task = rootRef.child(TREE_FILE_NAME).getFile(treeFile)

        task.addOnSuccessListener { handleTreeDownloaded(it) }.addOnFailureListener { ignoreError(it) }
        return
    }

    /**
     * The remote path is THEME_REMOTE_FOLDER/fileName and the local path is
     * filesDir/folder/fileName. mkdir creates only the last segment of folder. The callback learns
     * only success or failure, not the snapshot or the exception.
     */
    fun downloadThemeFile(context: Context, fileName: String, folder: String, asyncCallback: AsyncCallback) {
        val folderFile = File(context.filesDir, folder)
        val targetFile = File(folderFile, fileName)
        val rootRef = FirebaseStorage.getInstance().reference.child(ConfigUtils.THEME_REMOTE_FOLDER)

        if (!folderFile.exists()) {
            folderFile.mkdir()
        }

        rootRef.child(fileName).getFile(targetFile).addOnSuccessListener { notifyDownloadSuccess(asyncCallback, it) }.addOnFailureListener { notifyDownloadError(asyncCallback, it) }
        return
    }

    /**
     * Picks customConfig or config in the same way as applyThemeToEngine, and falls back to
     * defaults when the string is empty.
     */
    fun loadCurrentConfig(context: Context): Config {
        val appPrefs = AppPrefs.create(context)
        val configStr = if (appPrefs.isCustomWallpaper) appPrefs.customConfig else appPrefs.config
        return if (configStr.isNotEmpty()) parseConfig(configStr) else Config()
    }

    /**
     * Turns every entry under the "preset" asset folder into a NewTheme. The boolean is true only
     * for the five names listed. A null listing gives an empty list.
     */
    fun loadPresetThemes(activity: Activity): List<NewTheme> {

        val enabledPresets = arrayListOf(
            "DancingintheDark",
            "LiquidSpectra",
            "NefariousNeons",
            "UniquelyUnreal",
            "MagicMirror"
        )

        val themes: ArrayList<NewTheme> = ArrayList()
        val assets = activity.assets


        val presetAssets = assets.list("preset")
        if (presetAssets != null) {
            for (asset in presetAssets){
                themes.add(NewTheme(asset, enabledPresets.contains(asset)))
            }
        }
        return themes
    }

    /**
     * Captures the view and scales it to the screen size. It then writes it as PNG to the global
     * foreground file and emits true. An IOException during the write goes through tryOnError, and
     * any other exception goes through onError.
     */
    fun saveForegroundFromView(context: Context, foregroundView: View, emitter: SingleEmitter<Boolean>) {
        try {
            val bitmap: Bitmap?
            val screenSize = WindowInsetsHelper.getScreenSize(context)
            val captured: Bitmap? = AssetThumbLoader.instance.captureView(foregroundView)
            bitmap = if (captured != null) {
                AssetThumbLoader.instance.scaleBitmap(captured, screenSize.x, screenSize.y)
            } else null

            val file = File(context.filesDir, CUSTOM_FOREGROUND_FILE)
            try {
                FileOutputStream(file).use { outputStream -> bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream) }
                emitter.onSuccess(true)
            } catch (e: IOException) {
                e.printStackTrace()
                emitter.tryOnError(Throwable("Image not exist"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.onError(Throwable("Image not exist"))
        }
    }
    private fun handleTreeDownloaded(snapshot: FileDownloadTask.TaskSnapshot) {}
    private fun ignoreError(exception: Exception) {}
    /**
     * Turns the task result into the callback's argument-free success.
     */
    private fun notifyDownloadSuccess(callback: AsyncCallback, snapshot: FileDownloadTask.TaskSnapshot) {
        callback.onSuccess()
    }
    private fun notifyDownloadError(callback: AsyncCallback, exception: Exception) {
        callback.onError()
    }

    /**
     * The default for init is item.isCustomBackground, evaluated when the call is made. Pass it
     * explicitly to force the per-theme custom file on or off.
     */
    fun createBackgroundObservable(
        context: Context,
        item: Theme,
        init: Boolean = item.isCustomBackground
    ): Single<Bitmap> {

        return Single.create<Bitmap> {
                emitter -> loadBackgroundBitmap(item, context, init, this, emitter) }
    }
}
