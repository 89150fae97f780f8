package extensions

import app.locale.LocaleManager

/**
 * How the language picker builds its list: [limit] is the index at which the device's languages
 * are inserted into the app's languages (see [LocaleManager.getMergedLanguageTags]); 0 puts them first.
 */
data class LanguageOptions(val limit: Int = LocaleManager.DEFAULT_LIMIT) {
    companion object {
        val Default = LanguageOptions()
    }
}
