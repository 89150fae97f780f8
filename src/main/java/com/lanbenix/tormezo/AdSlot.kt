package com.lanbenix.tormezo

/** The ad ids of the app, under the keys of the remote `ads_ids` payload. */
enum class AdSlot(val key: String) {
    APP_ID("app_id"),
    INTERSTITIAL("interstitial"),
    SPLASH_INTERSTITIAL("splash_interstitial"),
    BANNER("banner"),
    COLLAPSIBLE_BANNER("collapsible_banner"),
    NATIVE("native"),
    EXIT_NATIVE("exit_native"),
    SMALL_NATIVE("small_native"),
    OPEN("open"),
    REWARDED("rewarded");

    companion object {
        fun fromKey(key: String): AdSlot? = entries.firstOrNull { it.key == key }
    }
}
