/*
 * Builds the option lists for the config panel's pickers by pairing each value, or each enum
 * ordinal, with a label from a string-array resource. Every list is produced by zip, so its length
 * is the shorter of the values and the labels, and an array with fewer labels drops the trailing
 * options.
 */
package utils

import android.content.Context
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.BackgroundMode
import com.lanbenix.fluidwallpaper.model.ColorPalette
import com.lanbenix.fluidwallpaper.model.ConfigItem
import com.lanbenix.fluidwallpaper.model.LongPressMode

/**
 * The pages of the config panel's pickers. Modes are given by their ordinals, in enum order, as
 * the page callbacks map them back.
 */
object ConfigItemProvider {
    /**
     * Pairs the four dye resolutions with config_quality_labels by position, so the first label
     * gets 128 and the second gets 256.
     */
    fun getDyeResolutionItems(context: Context): List<ConfigItem> =
        listOf(128, 256, 512, 1024).zip(context.resources.getStringArray(R.array.config_quality_labels))
            .map { (value, name) -> ConfigItem(name, value) }

    /**
     * Pairs the simulation resolutions 32, 64, 128 and 256 with config_sim_labels by position.
     */
    fun getSimResolutionItems(context: Context): List<ConfigItem> =
        listOf(32, 64, 128, 256).zip(context.resources.getStringArray(R.array.config_sim_labels))
            .map { (value, name) -> ConfigItem(name, value) }

    /**
     * Each item carries the mode's ordinal, so reordering the enum or its label array changes
     * which value a label stands for.
     */
    fun getBackgroundModeItems(context: Context): List<ConfigItem> =
        BackgroundMode.values().zip(context.resources.getStringArray(R.array.config_background_labels))
            .map { (mode, name) -> ConfigItem(name, mode.ordinal) }

    /**
     * Uses the same ordinal pairing as the background modes, in LongPressMode's declaration order.
     */
    fun getLongPressModeItems(context: Context): List<ConfigItem> =
        LongPressMode.values().zip(context.resources.getStringArray(R.array.config_long_press_labels))
            .map { (mode, name) -> ConfigItem(name, mode.ordinal) }

    /**
     * Each palette's ordinal is its item value, matched by position to config_color_labels.
     */
    fun getColorItems(context: Context): List<ConfigItem> =
        ColorPalette.values().zip(context.resources.getStringArray(R.array.config_color_labels))
            .map { (palette, name) -> ConfigItem(name, palette.ordinal) }
}
