/*
 * Persists slime wallpaper state in a private SharedPreferences file plus binary shape files under
 * filesDir. A shape goes through two stages: saveStaged writes the staged file and preset string,
 * then commitStagedOnEngineAttach moves the staged file over the applied one, copies the preset
 * and bumps the shape version, while discardStaged drops both. The staged preference key, not the
 * file, marks a pending stage. Sound mode, haptics and per-preset unlocks are separate
 * preferences, and a pro preset counts as unlocked either through full access or through its id in
 * the unlocked set.
 */
package com.lanbenix.fluidwallpaper.helper

import android.app.WallpaperManager
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeSoundMode
import com.lanbenix.fluidwallpaper.wallpaper.SlimeWallpaperService

/** Slime wallpaper settings: one applied shape blob + one staged blob, plus sound, haptics and unlocks. */
object SlimeShapeStore {

    private const val PREFS_NAME = "slime_wallpaper"
    private const val KEY_APPLIED = "applied"
    private const val KEY_STAGED = "staged"
    private const val KEY_SOUND = "sound"
    private const val KEY_SOUND_MODE = "sound_mode"
    private const val KEY_HAPTICS = "haptics"
    private const val KEY_UNLOCKED = "unlocked"
    private const val KEY_SHAPE_VERSION = "shape_version"
    private const val FILE_STAGED = "staged"
    private const val FILE_APPLIED = "applied"

    fun prefs(context: Context): android.content.SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Reads the staged shape when [preferStaged] is set and one is staged, else the applied one. */
    fun loadStagedBytes(context: Context, preferStaged: Boolean): ByteArray? =
        if (preferStaged && prefs(context).contains(KEY_STAGED)) loadBytes(context, FILE_STAGED)
        else loadBytes(context, FILE_APPLIED)

    /**
     * runCatching makes any read error give null, the same result as a missing file.
     */
    fun loadBytes(context: Context, key: String): ByteArray? = runCatching {
        val file = shapeFile(context, key)
        if (file.exists()) file.readBytes() else null
    }.getOrNull()

    fun saveStaged(context: Context, preset: SlimePreset, bytes: ByteArray?) {
        writeBytes(context, FILE_STAGED, bytes)
        prefs(context).edit {
            putString(KEY_STAGED, preset.serialize())
        }
    }

    /** Promotes the staged shape and preset to applied, bumping the shape version. */
    fun commitStagedOnEngineAttach(context: Context) {
        val prefs = prefs(context)
        // With nothing staged this returns before touching files or the shape version.
        val stagedRaw = prefs.getString(KEY_STAGED, null) ?: return
        val stagedFile = shapeFile(context, FILE_STAGED)
        if (stagedFile.exists()) {
            val appliedFile = shapeFile(context, FILE_APPLIED)
            // The applied file is deleted first so the rename has no existing target.
            appliedFile.delete()
            stagedFile.renameTo(appliedFile)
        } else {
            // A staged preset saved with null bytes has no staged file, so the applied file is
            // removed to avoid pairing the new preset with old bytes.
            shapeFile(context, FILE_APPLIED).delete()
        }
        prefs.edit {
            putString(KEY_APPLIED, stagedRaw)
            remove(KEY_STAGED)
            // The version is read from stored prefs and written in the same batch; a stored 3
            // becomes 4.
            bumpShapeVersion(context)
        }
    }

    fun discardStaged(context: Context) {
        shapeFile(context, FILE_STAGED).delete()
        prefs(context).edit { remove(KEY_STAGED) }
    }

    fun loadAppliedPreset(context: Context): SlimePreset =
        SlimePreset.parsePreset(prefs(context).getString(KEY_APPLIED, null))

    /** The staged preset when [includeStaged] is set and it parses, else the applied one. */
    fun loadStagedPreset(context: Context, includeStaged: Boolean): SlimePreset {
        val stagedRaw = if (includeStaged) prefs(context).getString(KEY_STAGED, null) else null
        // Whenever a staged string is present and requested, its parsed preset is returned; the
        // applied preset is used only otherwise.
        stagedRaw?.let { SlimePreset.parsePreset(it) }?.let { return it }
        return loadAppliedPreset(context)
    }

    /**
     * Gives 0 until the first commit or saveApplied.
     */
    fun getShapeVersion(context: Context): Int = prefs(context).getInt(KEY_SHAPE_VERSION, 0)

    fun saveApplied(context: Context, preset: SlimePreset, bytes: ByteArray?) {
        writeBytes(context, FILE_APPLIED, bytes)
        prefs(context).edit {
            putString(KEY_APPLIED, preset.serialize())
            bumpShapeVersion(context)
        }
    }

    fun getSoundMode(context: Context): SlimeSoundMode {
        val prefs = prefs(context)
        // A stored name that matches no SlimeSoundMode constant is treated as absent.
        prefs.getString(KEY_SOUND_MODE, null)
            ?.let { runCatching { SlimeSoundMode.valueOf(it) }.getOrNull() }
            ?.let { return it }
        // Falls back to the sound boolean: ASMR when on, off otherwise.
        return if (prefs.getBoolean(KEY_SOUND, true)) SlimeSoundMode.ASMR else SlimeSoundMode.OFF
    }

    fun setSoundMode(context: Context, mode: SlimeSoundMode) {
        prefs(context).edit { putString(KEY_SOUND_MODE, mode.name) }
    }

    fun isHapticsEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_HAPTICS, true)

    fun setHapticsEnabled(context: Context, value: Boolean) {
        prefs(context).edit { putBoolean(KEY_HAPTICS, value) }
    }

    /**
     * Either the AppPrefs pro flag or the AdsConstant purchase flag grants access.
     */
    fun hasFullAccess(context: Context): Boolean =
        AppPrefs.create(context).isPro || AdsConstant.isPurchased

    fun isPresetUnlocked(context: Context, preset: SlimePreset): Boolean {
        if (!preset.isPro) return true
        if (hasFullAccess(context)) return true
        return prefs(context).getStringSet(KEY_UNLOCKED, emptySet())!!
            .contains(preset.id)
    }

    fun unlockPreset(context: Context, preset: SlimePreset) {
        val prefs = prefs(context)
        // The non-null default lets the !! hold when nothing is stored yet.
        val existing = prefs.getStringSet(KEY_UNLOCKED, emptySet())!!
        prefs.edit {
            // A new set is written rather than the returned one mutated; adding an id already
            // present leaves the set unchanged.
            putStringSet(KEY_UNLOCKED, existing + preset.id)
        }
    }

    /**
     * Any exception from WallpaperManager gives false, as does null wallpaperInfo.
     */
    fun isWallpaperActive(context: Context): Boolean = runCatching {
        val wallpaperInfo = WallpaperManager.getInstance(context).wallpaperInfo
        wallpaperInfo?.serviceName == SlimeWallpaperService::class.java.name
    }.getOrDefault(false)

    private fun SharedPreferences.Editor.bumpShapeVersion(context: Context): SharedPreferences.Editor =
        putInt(KEY_SHAPE_VERSION, getShapeVersion(context) + 1)

    /**
     * For example, key "staged" maps to filesDir/slime_shape_staged.bin.
     */
    private fun shapeFile(context: Context, key: String) =
        java.io.File(context.filesDir, "slime_shape_$key.bin")

    private fun writeBytes(context: Context, key: String, bytes: ByteArray?) {
        val file = shapeFile(context, key)
        // Null bytes mean the preset has no shape, so any old file is removed.
        if (bytes == null) {
            file.delete()
            return
        }
        // Bytes go to a sibling .tmp file first and are then renamed over the target; errors are
        // swallowed by runCatching.
        val tmp = java.io.File(file.path + ".tmp")
        runCatching {
            tmp.writeBytes(bytes)
            file.delete()
            tmp.renameTo(file)
        }
    }
}
