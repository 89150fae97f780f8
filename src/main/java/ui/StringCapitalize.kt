package ui

import java.util.Locale

/**
 * Capitalize the first letter using the given locale, preserving the rest of the string.
 */
fun String.capitalize(locale: Locale): String =
    if (isNotEmpty()) {
        // Titlecase may give several characters, e.g. 'ß' becomes "Ss".
        val first = if (get(0).isLowerCase()) get(0).titlecase(locale) else get(0).toString()
        first + substring(1)
    } else {
        this
    }
