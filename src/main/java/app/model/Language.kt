package app.model

import java.util.Locale

/** One entry of the language list: the locale, its name in its own language, and its tag as key. */
data class Language(
    val locale: Locale,
    val name: String,
    val key: String,
)
