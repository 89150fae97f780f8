package prefs

import android.content.Context
import app.prefs.PreferenceStore
import app.prefs.PreferenceStore.isPremiumUser
import app.prefs.PreferenceStore.setPremiumUser

/**
 * The premium flag, kept in the default preferences under PreferenceStore.KEY_PREMIUM_USER. Set
 * after a completed purchase; billing's own caches stay the source of truth for paid checks.
 */
object PremiumPrefs {
    fun isPremium(context: Context): Boolean =
        PreferenceStore.getDefaultPreferences(context).isPremiumUser()

    fun setPremium(context: Context, value: Boolean) {
        PreferenceStore.getDefaultPreferences(context).setPremiumUser(value)
    }
}
