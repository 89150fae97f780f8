package app.locale

import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import java.io.IOException
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import com.lanbenix.fluidwallpaper.R
import ui.capitalize
import app.model.Language

object LocaleManager {
    const val DEFAULT_LIMIT = 0
    const val TAG = "LanguageUtils"

    /**
     * Sets the application language and installs any necessary language resources.
     *
     * This function performs the following actions:
     * 1. Creates a split install request for the specified language.
     * 2. Starts the installation of the language pack.
     * 3. Sets the application's locale to the new locale.
     * 4. Invokes the provided callback.
     *
     * @param context The Android context.
     * @param locale The new locale to set for the application.
     * @param onCompleted The callback to be invoked after the language has been set.
     */
    fun setAppLanguage(
        context: Context,
        locale: Locale,
        onCompleted: () -> Unit,
    ) {
        // The install task is not awaited, so the locale is applied and onCompleted runs while the
        // language pack may still be downloading.
        val splitInstallRequest =
            SplitInstallRequest.newBuilder()
                .addLanguage(locale)
                .build()
        SplitInstallManagerFactory.create(context).startInstall(splitInstallRequest)

        AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale))
        onCompleted()
    }

    /**
     * Retrieves the current effective locale for the application.
     *
     * The lookup order is as follows:
     * 1. The locale set via [AppCompatDelegate.setApplicationLocales].
     * 2. The system default locale.
     *
     * @return The current [Locale].
     */
    fun getCurrentLocale(): Locale {
        // An empty list means no app locale was set, so the system default applies.
        return if (AppCompatDelegate.getApplicationLocales().isEmpty()) {
            Locale.getDefault()
        } else {
            // The first entry can still be null, which also falls back to the system default.
            AppCompatDelegate.getApplicationLocales().get(DEFAULT_LIMIT)
                ?: Locale.getDefault()
        }
    }

    /**
     * Retrieves the system language tags, including language and country codes.
     *
     * @return A list of system language tags as strings, e.g. [en-US, ko]
     */
    fun getSystemLanguageTags(): List<String> {
        // The locale list is joined with commas and split back, giving one tag per system locale
        // in preference order.
        return ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            .toLanguageTags().split(",")
    }

    /**
     * Retrieves a list of supported language items for the application.
     *
     * @param context The Android context.
     * @return A list of [Language] objects representing the supported languages.
     */
    fun getSupportedLocaleItems(context: Context): List<Language> {
        val languages = mutableListOf<Language>()
        val localeList = getLocaleList(context)
        for (i in 0 until localeList.size()) {
            // Null entries are skipped, so the result can be shorter than the locale list.
            val locale = localeList.get(i) ?: continue
            languages.add(
                Language(
                    locale = locale,
                    name = locale.getDisplayLanguage(locale).capitalize(locale),
                    key = locale.toLanguageTag(),
                ),
            )
        }
        return languages
    }

    /**
     * Retrieves a list of installed language items for the application.
     *
     * @param context The Android context.
     * @return A list of [Language] objects representing the installed languages.
     */
    fun getInstalledLocaleItems(context: Context): List<Language> {
        val languages = mutableListOf<Language>()
        // Passing 0 puts the system languages first, the same order as the default limit.
        val localeList = getLocaleList(context, 0)
        for (i in 0 until localeList.size()) {
            val locale = localeList.get(i) ?: continue
            languages.add(
                Language(
                    locale = locale,
                    name = locale.getDisplayLanguage(locale).capitalize(locale),
                    key = locale.toLanguageTag(),
                ),
            )
        }
        return languages
    }

    /**
     * Retrieves a merged list of system and application supported locales.
     *
     * This function combines the system's language tags with the application's supported locales
     * in the order given by the specified limit.
     *
     * @param context The Android context.
     * @param limit The index at which the system languages are inserted into the app's languages;
     * 0 puts the system languages first.
     * @return A [LocaleListCompat] containing the merged list of locales.
     */
    fun getLocaleList(
        context: Context,
        limit: Int = DEFAULT_LIMIT,
    ): LocaleListCompat {
        return getMergedLanguageTags(context, limit).run {
            LocaleListCompat.forLanguageTags(this.joinToString(","))
        }
    }

    /**
     * Retrieves a merged list of system and application supported language tags.
     *
     * 1. System languages - the system language tags the app supports. A tag the app does not
     *    support falls back to its language part, e.g. "zh-CN" becomes "zh".
     * 2. App supported languages - the language tags listed in the app's locale resource.
     * 3. Merged language tags - The order is determined by [limit]
     *
     * if [limit] is 0, the app's supported languages are appended to the system languages.
     * if [limit] is greater than 0, the system languages are inserted into the app's
     * supported languages at index [limit], or at the end if [limit] exceeds their count.
     *
     * @param context The Android context.
     * @param limit The index at which the system languages are inserted into the app's languages;
     * 0 puts the system languages first.
     * @return A list of merged language tags as strings.
     */
    fun getMergedLanguageTags(
        context: Context,
        limit: Int = DEFAULT_LIMIT,
    ): List<String> {
        val systemLanguageList = getSystemLanguageTags()
        val appLanguageList = getSupportedLanguageTags(context)
        val langPattern = "-"

        val supportedSystemLanguageList =
            systemLanguageList
                .mapNotNull { lang ->
                    when {
                        appLanguageList.contains(lang) -> lang
                        // Only the part before the first "-" is compared, so "zh-Hant-TW" is
                        // matched as "zh".
                        appLanguageList.contains(lang.split(langPattern).first()) ->
                            lang.split(
                                langPattern,
                            ).first()
                        else -> null
                    }
                }

        // Example: app ["en","fr","zh"] and system ["zh-CN","ko"] give the system part ["zh"].
        // Limit 0 gives ["zh","en","fr"], limit 1 gives ["en","zh","fr"], and limit 9 is clamped to
        // 3. A repeated tag keeps only its first place.
        val mergedList =
            buildList {
                // A negative limit takes the else branch and behaves like 0.
                if (limit > 0) {
                    val localList =
                        appLanguageList.toMutableList().also {
                            // A limit past the end is clamped to the list size, so the system
                            // languages are appended.
                            it.addAll(if (limit > it.size) it.size else limit, supportedSystemLanguageList)
                        }
                    addAll(localList)
                } else {
                    addAll(supportedSystemLanguageList + appLanguageList)
                }
            }

        return mergedList.distinct()
    }

    /**
     * Retrieves the BCP-47 language tags of the application's supported languages.
     *
     * This function parses the `locales.xml` resource file to get a list of locales
     * that the application explicitly supports.
     *
     * @param context The Android context.
     * @return A list of supported language tags as strings.
     */
    fun getSupportedLanguageTags(context: Context): List<String> {
        val languageList = mutableListOf<String>()
        // Open the XML file containing the locale list
        val parser = context.resources.getXml(R.xml.locales)
        // On a parse or read error the tags read so far are returned, possibly none.
        try {
            // Iterate through the XML file
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "locale") {
                    // The tag is read from attribute index 0, so each locale element must carry it
                    // as its first attribute.
                    val languageTag = parser.getAttributeValue(0)
                    languageList.add(languageTag)
                }
                // next() must run on every event, including non-matching ones, or the loop never
                // ends.
                parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            parser.close()
        }
        return languageList
    }
}
