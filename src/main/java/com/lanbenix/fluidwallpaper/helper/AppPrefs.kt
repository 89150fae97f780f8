/*
 * Wraps one private SharedPreferences file named Prefs in typed Kotlin properties, each bound to a
 * single key declared in the companion object. Every getter reads the stored value on each access
 * and falls back to a fixed default when the key is absent. Every setter opens an editor, writes
 * one key and calls apply(), so later reads see the new value at once while the disk write
 * finishes in the background. No field caches a value, so separate instances made by create stay
 * in step through the shared file.
 */
package com.lanbenix.fluidwallpaper.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * The context is used only to look up the preferences file and is not stored, so an Activity
 * passed here is not held by the instance.
 */
open class AppPrefs(context: Context) {
    /**
     * MODE_PRIVATE limits the file to this app. The name is fixed, and changing it would make
     * every property read its default.
     */
    private val prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    /**
     * Defaults to false. Like every setter here, it writes a single key per call, so setting
     * several properties produces several separate apply() writes.
     */
    var isRatedApp: Boolean
        get() = prefs.getBoolean(KEY_RATED_APP, false)
        set(value) = prefs.edit().putBoolean(KEY_RATED_APP, value).apply()

    /**
     * Reads 0L until first written; the class only stores the number and puts no meaning on its
     * unit.
     */
    var timeShowedRate: Long
        get() = prefs.getLong(KEY_TIME_SHOWED_RATE, 0L)
        set(value) = prefs.edit().putLong(KEY_TIME_SHOWED_RATE, value).apply()

    /**
     * Defaults to false. The material pack unlock check treats true as unlocking every premium
     * pack before it looks at owned packs.
     */
    var isPro: Boolean
        get() = prefs.getBoolean(KEY_PRO, false)
        set(value) = prefs.edit().putBoolean(KEY_PRO, value).apply()

    /**
     * getStringSet may return null, hence the elvis fallback. toSet copies the result so the
     * caller holds a set separate from the one SharedPreferences returns. Writing an empty set
     * keeps the key with no entries rather than removing it.
     */
    var ownedMaterialPacks: Set<String>
        get() = prefs.getStringSet(KEY_OWNED_MATERIAL_PACKS, emptySet())?.toSet() ?: emptySet()
        set(value) = prefs.edit().putStringSet(KEY_OWNED_MATERIAL_PACKS, value).apply()

    var isCustomWallpaper: Boolean
        get() = prefs.getBoolean(KEY_CUSTOM_WALLPAPER, false)
        set(value) = prefs.edit().putBoolean(KEY_CUSTOM_WALLPAPER, value).apply()

    /** Whether the wallpaper changes theme by itself; choosing a theme by hand turns it off. */
    var isAutoChange: Boolean
        get() = prefs.getBoolean(KEY_AUTO_CHANGE, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_CHANGE, value).apply()

    /**
     * Defaults to false, unlike isFirstTimeIntro, so it reads false on a fresh install until
     * something writes true.
     */
    var isFirstTime: Boolean
        get() = prefs.getBoolean(KEY_FIRST_TIME, false)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_TIME, value).apply()

    /**
     * String getters fall back twice: the default passed to getString covers a missing key and the
     * elvis covers a null, so callers always get a non-null String.
     */
    var config: String
        get() = prefs.getString(KEY_CONFIG, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CONFIG, value).apply()

    var gravityPreset: String
        get() = prefs.getString(KEY_GRAVITY_PRESET, "") ?: ""
        set(value) = prefs.edit().putString(KEY_GRAVITY_PRESET, value).apply()

    /**
     * Unlike the other string properties, this falls back to water for both a missing key and a
     * null. The selected material is therefore only empty if an empty string was written.
     */
    var gravityMaterial: String
        get() = prefs.getString(KEY_GRAVITY_MATERIAL, "water") ?: "water"
        set(value) = prefs.edit().putString(KEY_GRAVITY_MATERIAL, value).apply()

    var customConfig: String
        get() = prefs.getString(KEY_CUSTOM_CONFIG, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOM_CONFIG, value).apply()

    var customText: String
        get() = prefs.getString(KEY_CUSTOM_TEXT, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOM_TEXT, value).apply()

    var customSubText: String
        get() = prefs.getString(KEY_CUSTOM_SUB_TEXT, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOM_SUB_TEXT, value).apply()

    /**
     * This and the five font, color and shader properties below read -1 when their key was never
     * written.
     */
    var customTextFont: Int
        get() = prefs.getInt(KEY_CUSTOM_TEXT_FONT, -1)
        set(value) = prefs.edit().putInt(KEY_CUSTOM_TEXT_FONT, value).apply()

    var customSubTextFont: Int
        get() = prefs.getInt(KEY_CUSTOM_SUB_TEXT_FONT, -1)
        set(value) = prefs.edit().putInt(KEY_CUSTOM_SUB_TEXT_FONT, value).apply()

    var customTextColor: Int
        get() = prefs.getInt(KEY_CUSTOM_TEXT_COLOR, -1)
        set(value) = prefs.edit().putInt(KEY_CUSTOM_TEXT_COLOR, value).apply()

    var customSubTextColor: Int
        get() = prefs.getInt(KEY_CUSTOM_SUB_TEXT_COLOR, -1)
        set(value) = prefs.edit().putInt(KEY_CUSTOM_SUB_TEXT_COLOR, value).apply()

    var customTextShader: Int
        get() = prefs.getInt(KEY_CUSTOM_TEXT_SHADER, -1)
        set(value) = prefs.edit().putInt(KEY_CUSTOM_TEXT_SHADER, value).apply()

    var customSubTextShader: Int
        get() = prefs.getInt(KEY_CUSTOM_SUB_TEXT_SHADER, -1)
        set(value) = prefs.edit().putInt(KEY_CUSTOM_SUB_TEXT_SHADER, value).apply()

    var customTheme: String
        get() = prefs.getString(KEY_CUSTOM_THEME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOM_THEME, value).apply()

    /**
     * Kept separate from customTheme, and each is written under its own key.
     */
    var theme: String
        get() = prefs.getString(KEY_THEME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_THEME, value).apply()

    /**
     * Both text-enabled flags default to true, so they read true on a fresh install until set to
     * false.
     */
    var isCustomTextEnabled: Boolean
        get() = prefs.getBoolean(KEY_IS_CUSTOM_TEXT_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_IS_CUSTOM_TEXT_ENABLED, value).apply()

    var isCustomSubTextEnabled: Boolean
        get() = prefs.getBoolean(KEY_IS_CUSTOM_SUB_TEXT_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_IS_CUSTOM_SUB_TEXT_ENABLED, value).apply()

    var isFirstTimeLanguage: Boolean
        get() = prefs.getBoolean(KEY_FIRST_TIME_LANGUAGE, false)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_TIME_LANGUAGE, value).apply()

    /**
     * Defaults to true, the opposite of isFirstTimeLanguage just above; it reads true until
     * something writes false.
     */
    var isFirstTimeIntro: Boolean
        get() = prefs.getBoolean(KEY_FIRST_TIME_INTRO, true)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_TIME_INTRO, value).apply()

    /** Whether the sea life tab was already seen. */
    var isSeaLifeTabSeen: Boolean
        get() = prefs.getBoolean(KEY_SEA_LIFE_TAB_SEEN, false)
        set(value) = prefs.edit().putBoolean(KEY_SEA_LIFE_TAB_SEEN, value).apply()

    /**
     * The four translation offsets read 0f until written.
     */
    var tvTextTranslationX: Float
        get() = prefs.getFloat(KEY_TV_TEXT_TRANSLATION_X, 0f)
        set(value) = prefs.edit().putFloat(KEY_TV_TEXT_TRANSLATION_X, value).apply()

    var tvTextTranslationY: Float
        get() = prefs.getFloat(KEY_TV_TEXT_TRANSLATION_Y, 0f)
        set(value) = prefs.edit().putFloat(KEY_TV_TEXT_TRANSLATION_Y, value).apply()

    var tvSubTextTranslationX: Float
        get() = prefs.getFloat(KEY_TV_SUB_TEXT_TRANSLATION_X, 0f)
        set(value) = prefs.edit().putFloat(KEY_TV_SUB_TEXT_TRANSLATION_X, value).apply()

    var tvSubTextTranslationY: Float
        get() = prefs.getFloat(KEY_TV_SUB_TEXT_TRANSLATION_Y, 0f)
        set(value) = prefs.edit().putFloat(KEY_TV_SUB_TEXT_TRANSLATION_Y, value).apply()

    /**
     * Defaults to 100f for the main text, while the subtext size below defaults to 60f.
     */
    var tvTextTextSize: Float
        get() = prefs.getFloat(KEY_TV_TEXT_TEXT_SIZE, 100f)
        set(value) = prefs.edit().putFloat(KEY_TV_TEXT_TEXT_SIZE, value).apply()

    var tvSubTextTextSize: Float
        get() = prefs.getFloat(KEY_TV_SUB_TEXT_TEXT_SIZE, 60f)
        set(value) = prefs.edit().putFloat(KEY_TV_SUB_TEXT_TEXT_SIZE, value).apply()

    /** How many times the tilt hint has been shown. */
    var tiltHintShows: Int
        get() = prefs.getInt(KEY_TILT_HINT_SHOWS, 0)
        set(value) = prefs.edit().putInt(KEY_TILT_HINT_SHOWS, value).apply()

    /**
     * Because the companion is named FACTORY, Java callers reach these members through
     * AppPrefs.FACTORY; Kotlin callers still write AppPrefs.create.
     */
    companion object FACTORY {
        // Keys without private are visible outside the class. The private ones below are reachable
        // only through the properties above.
        const val KEY_THEME = "theme"
        const val KEY_IS_CUSTOM_TEXT_ENABLED = "is_enable_custom_text"
        const val KEY_IS_CUSTOM_SUB_TEXT_ENABLED = "is_enable_custom_sub_text"
        const val KEY_CUSTOM_THEME = "custom_theme"
        const val KEY_CUSTOM_CONFIG = "custom_config"
        const val KEY_CUSTOM_TEXT = "custom_text"
        const val KEY_CUSTOM_SUB_TEXT = "custom_sub_text"

        const val KEY_CUSTOM_TEXT_FONT = "custom_text_font"
        const val KEY_CUSTOM_SUB_TEXT_FONT = "custom_sub_text_font"

        const val KEY_CUSTOM_TEXT_COLOR = "custom_text_color"
        const val KEY_CUSTOM_SUB_TEXT_COLOR = "custom_sub_text_color"

        const val KEY_CUSTOM_TEXT_SHADER = "custom_text_shader"
        const val KEY_CUSTOM_SUB_TEXT_SHADER = "custom_sub_text_shader"

        const val KEY_FIRST_TIME_LANGUAGE = "is_first_time_language"
        const val KEY_FIRST_TIME_INTRO = "first_time_intro"

        // Each key string must stay as it is: renaming one makes its property read the default and
        // leaves the old value unused in the file.
        private const val KEY_RATED_APP = "rated_app_key"
        private const val KEY_TIME_SHOWED_RATE = "time_showed_rate"
        private const val KEY_PRO = "is_pro"
        private const val KEY_OWNED_MATERIAL_PACKS = "owned_material_packs"
        private const val KEY_CUSTOM_WALLPAPER = "is_custom_wallpaper"
        private const val KEY_FIRST_TIME = "is_first_time"
        private const val KEY_CONFIG = "config"
        private const val KEY_GRAVITY_PRESET = "gravity_preset"
        private const val KEY_GRAVITY_MATERIAL = "gravity_material"
        private const val KEY_SEA_LIFE_TAB_SEEN = "sea_life_tab_seen"
        private const val KEY_TV_TEXT_TRANSLATION_X = "tv_text_translation_x"
        private const val KEY_TV_TEXT_TRANSLATION_Y = "tv_text_translation_y"
        private const val KEY_TV_SUB_TEXT_TRANSLATION_X = "tv_sub_text_translation_x"
        private const val KEY_TV_SUB_TEXT_TRANSLATION_Y = "tv_sub_text_translation_y"
        private const val KEY_TV_TEXT_TEXT_SIZE = "tv_text_text_size"
        private const val KEY_TV_SUB_TEXT_TEXT_SIZE = "tv_sub_text_text_size"
        private const val KEY_TILT_HINT_SHOWS = "tilt_hint_shows"
        private const val KEY_AUTO_CHANGE = "auto_change"

        // Builds a new wrapper on every call. This stays cheap because getSharedPreferences
        // returns the same underlying object for the same name within a process.
        fun create(context: Context) = AppPrefs(context)
    }
}
