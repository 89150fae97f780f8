/*
 * Sends Firebase Analytics events for theme actions, start-banner and theme-category clicks, and
 * the sea-life preset flow. Each log method builds a fresh Bundle holding one or two string
 * parameters. It passes that Bundle with an event name to FirebaseAnalytics.getInstance(context),
 * so any Context works and no state is kept between calls. The companion object holds the event
 * names, parameter keys and values, along with a lazily created shared instance.
 */
package app.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger {
    /**
     * Like the other theme methods, this one writes its event name and key inline. The event
     * string equals applyThemeEvent, so renaming the event means changing both places.
     */
    fun logApplyTheme(context: Context, name: String) {
        val bundle = Bundle()
        bundle.putString("fluid_apply_theme_name", name)
        FirebaseAnalytics.getInstance(context).logEvent("event_fluid_apply_theme", bundle)
    }

    fun logDownloadError(context: Context, name: String) {
        val bundle = Bundle()
        bundle.putString("fluid_error_theme_name", name)
        FirebaseAnalytics.getInstance(context).logEvent("event_download_theme_error", bundle)
    }

    fun logPreviewTheme(context: Context, name: String) {
        val bundle = Bundle()
        bundle.putString("fluid_preview_theme_name", name)
        FirebaseAnalytics.getInstance(context).logEvent("event_fluid_preview_theme", bundle)
    }

    /**
     * Sends two parameters, where the theme methods send one.
     */
    fun logSeaLifeClick(context: Context, presetId: String, isPro: Boolean) {
        val bundle = Bundle()
        bundle.putString(seaLifeItemParam, presetId)
        // The tier is proTierValue ("pro") when isPro is true and the literal "free" otherwise.
        // For example, logSeaLifeClick(ctx, "x", false) sends sea_life_item="x" and
        // sea_life_tier="free".
        bundle.putString(seaLifeTierParam, if (isPro) proTierValue else "free")
        FirebaseAnalytics.getInstance(context).logEvent(seaLifeClickEvent, bundle)
    }

    /**
     * Unlike logSeaLifeClick, this sends only the item parameter and no tier.
     */
    fun logSeaLifeProOpen(context: Context, presetId: String) {
        val bundle = Bundle()
        bundle.putString(seaLifeItemParam, presetId)
        FirebaseAnalytics.getInstance(context).logEvent(seaLifeProOpenEvent, bundle)
    }

    fun logSeaLifeProPurchase(context: Context, presetId: String) {
        val bundle = Bundle()
        bundle.putString(seaLifeItemParam, presetId)
        FirebaseAnalytics.getInstance(context).logEvent(seaLifeProPurchaseEvent, bundle)
    }

    fun logShareTheme(context: Context, name: String) {
        val bundle = Bundle()
        bundle.putString("fluid_share_theme_name", name)
        FirebaseAnalytics.getInstance(context).logEvent("event_fluid_share_theme", bundle)
    }

    fun logStartBannerClick(context: Context, banner: String) {
        val bundle = Bundle()
        bundle.putString(startBannerParam, banner)
        FirebaseAnalytics.getInstance(context).logEvent(startBannerClickEvent, bundle)
    }

    fun logThemeCategoryClick(context: Context, category: String) {
        val bundle = Bundle()
        bundle.putString(themeCategoryParam, category)
        FirebaseAnalytics.getInstance(context).logEvent(themeCategoryClickEvent, bundle)
    }

    companion object {
        private var instance: AnalyticsLogger? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): AnalyticsLogger {
            if (instance == null) {
                instance = AnalyticsLogger()
            }
            return instance!!
        }

        const val previewThemeEvent = "event_fluid_preview_theme"
        const val applyThemeEvent = "event_fluid_apply_theme"
        const val shareThemeEvent = "event_fluid_share_theme"
        const val downloadThemeErrorEvent = "event_download_theme_error"

        // Start banner click, logged with [startBannerParam].
        const val startBannerClickEvent = "event_start_banner_click"
        const val startBannerParam = "start_banner"

        const val themeCategoryClickEvent = "event_theme_category_click"
        const val themeCategoryParam = "theme_category"

        /**
         * These are plain parameter values rather than event names or parameter keys.
         */
        const val allValue = "all"
        const val slimeValue = "slime"
        const val proValue = "pro"
        const val themesValue = "themes"
        const val customValue = "custom"
        const val ledEdgeValue = "led_edge"

        const val seaLifeValue = "sea_life"
        /**
         * Same string as proValue, but this is the one logSeaLifeClick puts under
         * seaLifeTierParam.
         */
        const val proTierValue = "pro"

        const val seaLifeClickEvent = "event_sea_life_click"
        const val seaLifeProOpenEvent = "event_sea_life_pro_open"
        const val seaLifeProPurchaseEvent = "event_sea_life_pro_purchase"

        const val seaLifeItemParam = "sea_life_item"
        const val seaLifeTierParam = "sea_life_tier"

        @JvmStatic
        val tag: String = AnalyticsLogger::class.java.simpleName
    }
}
