package com.lanbenix.fluidwallpaper.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.render.CachedTexture
import com.google.firebase.storage.FirebaseStorage
import com.lanbenix.fluidwallpaper.engine.FluidPresets
import com.lanbenix.fluidwallpaper.engine.creature.BackdropRenderer
import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.lanbenix.fluidwallpaper.model.GravityPreset
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The gravity fluid's settings and scenes: per item the water level, creature multiplier and
 * transparency; the item on the wallpaper and the one staged while the wallpaper picker is open;
 * preset scenes (a downloaded picture, else the drawn backdrop) and thumbnails.
 */
object GravityPresetStore {

    /** What the fluid is built from: material id, water level, creature spawns (null: the material's own), opacity. */
    data class PresetConfig(
        val material: String,
        val gain: Float?,
        val layers: List<CreatureSpawn>?,
        val transparency: Float,
    )

    enum class Download { DONE, FAILED }

    const val MIN_WATER_LEVEL = 0.2f
    const val MAX_WATER_LEVEL = 0.9f
    const val MIN_CREATURE_MULTIPLIER = 0.25f
    const val MAX_CREATURE_MULTIPLIER = 2f
    const val DEFAULT_TRANSPARENCY = 0.8f

    private const val PREFS = "gravity_presets"
    private const val KEY_STAGED = "staged_item"
    private const val THUMB_DIR = "gravity_thumb"
    private const val SCENE_DIR = "gravity_presets"

    // ---- settings per item ----

    fun getWaterLevel(context: Context, item: GravityItem): Float =
        prefs(context).getFloat("${item.key}_level", defaultWaterLevel(item))

    fun setWaterLevel(context: Context, item: GravityItem, level: Float) =
        prefs(context).edit().putFloat("${item.key}_level", level.coerceIn(MIN_WATER_LEVEL, MAX_WATER_LEVEL)).apply()

    /** The creature multiplier, 0.25..2 (1 = the preset's own counts). */
    fun getTiltValue(context: Context, item: GravityItem): Float =
        prefs(context).getFloat("${item.key}_creatures", 1f)

    fun setTiltMultiplier(context: Context, item: GravityItem, multiplier: Float) =
        prefs(context).edit()
            .putFloat("${item.key}_creatures", multiplier.coerceIn(MIN_CREATURE_MULTIPLIER, MAX_CREATURE_MULTIPLIER)).apply()

    /** Opacity of the fluid over the scene, 0..1. */
    fun getTransparency(context: Context, item: GravityItem): Float =
        prefs(context).getFloat("${item.key}_clear", DEFAULT_TRANSPARENCY)

    fun setTransparency(context: Context, item: GravityItem, value: Float) =
        prefs(context).edit().putFloat("${item.key}_clear", value.coerceIn(0f, 1f)).apply()

    /** The spawns of [creatures] scaled by [multiplier]; every kind keeps at least one. */
    fun getCreatureSpawns(creatures: List<CreatureSpawn>, multiplier: Float): List<CreatureSpawn> =
        creatures.map { it.copy(count = max(1, (it.count * multiplier).roundToInt())) }

    fun defaultConfig(item: GravityItem): PresetConfig =
        PresetConfig(materialOf(item), defaultWaterLevel(item), spawnsOf(item, 1f), DEFAULT_TRANSPARENCY)

    fun loadConfig(context: Context, item: GravityItem): PresetConfig = PresetConfig(
        materialOf(item),
        getWaterLevel(context, item),
        spawnsOf(item, getTiltValue(context, item)),
        getTransparency(context, item),
    )

    private fun materialOf(item: GravityItem): String = when (item) {
        is GravityItem.Preset -> item.preset.material
        is GravityItem.Material -> item.pack.material
    }

    private fun spawnsOf(item: GravityItem, multiplier: Float): List<CreatureSpawn>? =
        (item as? GravityItem.Preset)?.let { getCreatureSpawns(it.preset.creatures, multiplier) }

    /** The material's own fill level, within the slider's range. */
    private fun defaultWaterLevel(item: GravityItem): Float =
        FluidPresets.findPreset(materialOf(item)).shine.coerceIn(MIN_WATER_LEVEL, MAX_WATER_LEVEL)

    // ---- unlock, current and staged item ----

    fun isUnlocked(context: Context, preset: GravityPreset): Boolean =
        !preset.isPro || AppPrefs.create(context).isPro

    /** The preset on the wallpaper, or null when a plain material is. */
    fun currentPreset(context: Context): GravityPreset? {
        val id = AppPrefs.create(context).gravityPreset
        return GravityPreset.entries.firstOrNull { it.id == id }
    }

    /** Stages [item] for the wallpaper; it becomes current on [commitChanges]. */
    fun unlockItem(context: Context, item: GravityItem) =
        prefs(context).edit().putString(KEY_STAGED, item.key).apply()

    /** Makes the staged item the wallpaper's; no-op when nothing is staged. */
    fun commitChanges(context: Context) {
        val staged = stagedItem(context) ?: return
        val prefs = AppPrefs.create(context)
        when (staged) {
            is GravityItem.Preset -> prefs.gravityPreset = staged.preset.id
            is GravityItem.Material -> {
                prefs.gravityPreset = ""
                MaterialPackAccess.saveMaterial(context, staged.pack.material)
            }
        }
        discardChanges(context)
    }

    fun discardChanges(context: Context) = prefs(context).edit().remove(KEY_STAGED).apply()

    /** The item a wallpaper engine shows with its config: a preview shows the staged item, if any. */
    fun currentConfig(context: Context, isPreview: Boolean): Pair<GravityItem, PresetConfig> {
        val item = (if (isPreview) stagedItem(context) else null) ?: GravityItem.current(context)
        return item to loadConfig(context, item)
    }

    private fun stagedItem(context: Context): GravityItem? = GravityItem.of(prefs(context).getString(KEY_STAGED, null))

    // ---- thumbnails ----

    private fun thumbnailFile(context: Context, key: String) = File(context.filesDir, "$THUMB_DIR/$key.webp")

    fun hasThumbnail(context: Context, preset: GravityPreset): Boolean =
        thumbnailFile(context, GravityItem.Preset(preset).key).exists()

    fun getThumbnailPath(context: Context, preset: GravityPreset): String =
        thumbnailFile(context, GravityItem.Preset(preset).key).absolutePath

    /** The image model the list loads for [item]: its saved thumbnail (a load fails while there is none). */
    fun previewModel(context: Context, item: GravityItem): Any = thumbnailFile(context, item.key)

    /** A [width]×[height] picture of [preset]'s scene. */
    fun renderThumbnail(context: Context, preset: GravityPreset, width: Int, height: Int): Bitmap =
        sceneBitmap(context, preset, width, height)

    // ---- scenes and downloads ----

    private fun sceneFile(context: Context, preset: GravityPreset) = File(context.filesDir, "$SCENE_DIR/${preset.id}.webp")

    fun isDownloaded(context: Context, preset: GravityPreset): Boolean = sceneFile(context, preset).exists()

    /** Fetches [preset]'s scene picture from storage; [onResult] gets DONE or FAILED. */
    fun download(context: Context, preset: GravityPreset, onResult: (Download) -> Unit) {
        val target = sceneFile(context, preset)
        target.parentFile?.mkdirs()
        val part = File(target.path + ".part")
        FirebaseStorage.getInstance().reference.child("$SCENE_DIR/${preset.id}.webp").getFile(part)
            .addOnSuccessListener { onResult(if (part.renameTo(target)) Download.DONE else Download.FAILED) }
            .addOnFailureListener {
                part.delete()
                onResult(Download.FAILED)
            }
    }

    /** [preset]'s scene at [width]×[height] as the renderer's layers; null for no preset. */
    fun renderPreset(context: Context, preset: GravityPreset?, width: Int, height: Int): CachedTexture? {
        preset ?: return null
        return CachedTexture(preset.id, null, sceneBitmap(context, preset, width, height), null)
    }

    /** The downloaded picture cropped to fill [width]×[height], else the drawn backdrop. */
    private fun sceneBitmap(context: Context, preset: GravityPreset, width: Int, height: Int): Bitmap {
        val w = width.coerceAtLeast(1)
        val h = height.coerceAtLeast(1)
        val file = sceneFile(context, preset)
        val picture = (if (file.exists()) BitmapFactory.decodeFile(file.path) else null)
            ?: return BackdropRenderer.render(preset.backdrop, w, h)
        val scale = max(w.toFloat() / picture.width, h.toFloat() / picture.height)
        val scaled = Bitmap.createScaledBitmap(picture, (picture.width * scale).roundToInt().coerceAtLeast(w),
            (picture.height * scale).roundToInt().coerceAtLeast(h), true)
        return Bitmap.createBitmap(scaled, (scaled.width - w) / 2, (scaled.height - h) / 2, w, h)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
