/*
 * Wraps SharedPreferences access: callers fetch a private named store or the default one, then
 * read and write three keys through extension functions whose setters all go through one edit
 * helper.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceStore {
    const val KEY_PREMIUM_USER = "premium_user"
    const val KEY_INSTALL_TIME = "install_time"
    const val KEY_BL_DIRECT_WEEKLY_ARM = "bl_direct_weekly_arm"

    fun getPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getDefaultPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    inline fun SharedPreferences.edit(
        operation: SharedPreferences.Editor.() -> Unit
    ) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter right after a setter already sees the new value.
        edit().run {
            operation()
            apply()
        }
    }

    fun SharedPreferences.isPremiumUser(): Boolean =
        getBoolean(KEY_PREMIUM_USER, false)

    fun SharedPreferences.setPremiumUser(value: Boolean) {
        edit { putBoolean(KEY_PREMIUM_USER, value) }
    }

    /**
     * Returns 0 when no install time was stored.
     */
    fun SharedPreferences.getInstallTime(): Long = getLong(KEY_INSTALL_TIME, 0L)

    fun SharedPreferences.setInstallTime(timestampMs: Long) {
        edit { putLong(KEY_INSTALL_TIME, timestampMs) }
    }

    fun SharedPreferences.getBlDirectWeeklyArm(): String? =
        getString(KEY_BL_DIRECT_WEEKLY_ARM, null)

    /**
     * Passing null removes the key, so the getter returns null again.
     */
    fun SharedPreferences.setBlDirectWeeklyArm(value: String?) {
        edit { putString(KEY_BL_DIRECT_WEEKLY_ARM, value) }
    }

}
