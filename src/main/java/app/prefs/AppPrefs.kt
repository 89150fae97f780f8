package app.prefs

import android.content.Context
import app.prefs.PreferenceStore.edit
import app.prefs.PreferenceStore.getInstallTime
import app.prefs.PreferenceStore.setInstallTime
import prefs.PremiumPrefs

/**
 * The billing screens' preferences: the purchased flag (the premium flag of [PremiumPrefs]), the
 * first launch time the limited-time sale counts from, and when the discount was last shown.
 */
object AppPrefs {
    private const val KEY_DISCOUNT_LAST_SHOWN = "discount_last_shown_time"

    fun setPurchased(context: Context, value: Boolean) {
        PremiumPrefs.setPremium(context, value)
    }

    /** Stores [timeMillis] as the first launch time; a time already stored is kept. */
    fun saveTime(context: Context, timeMillis: Long) {
        val prefs = PreferenceStore.getDefaultPreferences(context)
        if (prefs.getInstallTime() == 0L) {
            prefs.setInstallTime(timeMillis)
        }
    }

    /** 0 until [saveTime] has run once. */
    fun firstLaunchTime(context: Context): Long =
        PreferenceStore.getDefaultPreferences(context).getInstallTime()

    fun saveLastShownTime(context: Context, timeMillis: Long) {
        PreferenceStore.getDefaultPreferences(context).edit { putLong(KEY_DISCOUNT_LAST_SHOWN, timeMillis) }
    }
}
