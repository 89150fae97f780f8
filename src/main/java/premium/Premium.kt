package premium

import android.content.Context
import prefs.PremiumPrefs

/** Whether the premium flag is set (see [PremiumPrefs]). */
fun Context.isPremium(): Boolean = PremiumPrefs.isPremium(this)
