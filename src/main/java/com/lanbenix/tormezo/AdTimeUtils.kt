/*
 * Decides how many milliseconds the interstitial manager waits between ads, based on the device's
 * country. The country comes from the mobile network's country code, or from the first configured
 * locale when the network gives none. It is matched against five tier tables that hold both
 * two-letter and three-letter codes, and the first matching tier wins. A positive override, stored
 * by setOverrideShowTime in a volatile field, replaces the tier value. The result is written to
 * InterstitialAdManager's intervalMs and reported through the caller's callback, and
 * setOverrideShowTime also writes an accepted override straight to the manager, so the two calls
 * work in either order.
 */
package com.lanbenix.tormezo

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log

internal object AdTimeUtils {
    /**
     * Used for countries in no tier and reported when no country can be found; tier 3 reuses this
     * value, so an unlisted country gets the same 20 seconds as a tier 3 one.
     */
    internal const val DEFAULT_SHOW_MS = 20_000L
    /**
     * Smallest override setOverrideShowTime accepts; anything from 1 up to 4,999 is rejected with
     * a warning.
     */
    internal const val MIN_SHOW_MS = 5_000L
    /**
     * Tier values step down by 5 seconds, from 30 s for tier 1 to 10 s for tier 5.
     */
    internal const val TIER_1_SHOW_MS = 30_000L
    internal const val TIER_2_SHOW_MS = 25_000L
    internal const val TIER_3_SHOW_MS = DEFAULT_SHOW_MS
    internal const val TIER_4_SHOW_MS = 15_000L
    internal const val TIER_5_SHOW_MS = 10_000L

    /**
     * Zero means no override. Volatile so that a value written by setOverrideShowTime on one
     * thread is seen by resolveCountryAdTime on another.
     */
    @Volatile
    internal var overrideShowTimeMs: Long = 0L

    internal fun setOverrideShowTime(timeMs: Long) {
        // Only positive values under the minimum are logged, while zero or negative input clears
        // the override silently. For example, 3000 logs a warning and stores 0, while 8000 is
        // stored and pushed at once.
        if (timeMs in 1..<MIN_SHOW_MS) {
            Log.w("MarketUtils", "Ignoring time_show_full_ms=$timeMs, below $MIN_SHOW_MS")
        }
        overrideShowTimeMs = timeMs.takeIf { it >= MIN_SHOW_MS } ?: 0L
        // A rejected or cleared override leaves the manager's current interval as it is; it only
        // stops later resolves from using an override.
        if (overrideShowTimeMs > 0L) {
            InterstitialAdManager.getInstance().intervalMs = overrideShowTimeMs
        }
    }

    /**
     * Any exception while reading the configuration yields null, which leaves the caller with no
     * country.
     */
    private fun getLocaleCountry(context: Context): String? = try {
        context.resources.configuration.locales[0].country
    } catch (e: Exception) {
        null
    }

    /**
     * An empty network code, as when no network is registered, becomes null so the locale is
     * tried; a failing lookup or cast also returns null.
     */
    private fun getNetworkCountryIso2(context: Context): String? = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso.takeIf(String::isNotEmpty)
    } catch (e: Exception) {
        null
    }

    /**
     * The network code is tried first and the locale second. A locale with no country returns an
     * empty string, not null, so resolveCountryAdTime takes the normal path, matches no tier and
     * applies 20000 with an empty code logged.
     */
    private fun getCountryCode(context: Context): String? = getNetworkCountryIso2(context) ?: getLocaleCountry(context)

    // Picks the interstitial interval from the country tier; a positive override always wins.
    internal fun resolveCountryAdTime(context: Context, logEventCallback: (String, Long) -> Unit) {
        val countryCode = getCountryCode(context)
        // With no country at all the manager's interval is not written; the callback only reports
        // the override if it is positive, or the default, under the code N/A.
        if (countryCode == null) {
            val overrideMs = overrideShowTimeMs.takeIf { it > 0L }
            logEventCallback.invoke("N/A", overrideMs ?: DEFAULT_SHOW_MS)
            return
        }

        // The tables hold uppercase codes, so a lowercase network code such as us must become US
        // to match; Kotlin's uppercase() does not depend on the device locale.
        val code = countryCode.uppercase()

        // Tiers are checked from 1 to 5 by linear list scans, and the first hit decides. For
        // example, US gives 30000, IN gives 10000, and a code in no table falls through to 20000.
        val calculatedShowMs = when {
            code in TIER_1_COUNTRY_CODES_2 || code in TIER_1_COUNTRY_CODES_3 -> TIER_1_SHOW_MS
            code in TIER_2_COUNTRY_CODES_2 || code in TIER_2_COUNTRY_CODES_3 -> TIER_2_SHOW_MS
            code in TIER_3_COUNTRY_CODES_2 || code in TIER_3_COUNTRY_CODES_3 -> TIER_3_SHOW_MS
            code in TIER_4_COUNTRY_CODES_2 || code in TIER_4_COUNTRY_CODES_3 -> TIER_4_SHOW_MS
            code in TIER_5_COUNTRY_CODES_2 || code in TIER_5_COUNTRY_CODES_3 -> TIER_5_SHOW_MS
            else -> DEFAULT_SHOW_MS
        }
        // A positive override beats the tier, so with an override of 8000 a US device still gets
        // 8000.
        val finalShowMs = overrideShowTimeMs.takeIf { it > 0L } ?: calculatedShowMs

        // Written before the callback runs, so the logged value matches what the manager now uses.
        InterstitialAdManager.getInstance().intervalMs = finalShowMs
        logEventCallback.invoke(code, finalShowMs)
    }

    /**
     * Each tier has a two-letter list and a three-letter list, and a code counts as in the tier if
     * it appears in either. Adding a country means adding it to the list for each form it may
     * arrive in.
     */
    private val TIER_1_COUNTRY_CODES_2 = listOf(
        "CH",
        "US",
        "AU",
        "NZ",
        "CA",
        "GG",
        "KR",
        "MC",
        "NO",
        "AT",
        "BE",
        "SE",
        "JP",
        "VI",
        "IE",
        "DK",
        "AI",
        "LU",
        "FI",
        "GB",
        "DE",
        "NL",
        "FR"
    )
    private val TIER_1_COUNTRY_CODES_3 = listOf(
        "CHE",
        "USA",
        "AUS",
        "NZL",
        "CAN",
        "GGY",
        "KOR",
        "MCO",
        "NOR",
        "AUT",
        "BEL",
        "SWE",
        "JPN",
        "VIR",
        "IRL",
        "DNK",
        "AIA",
        "LUX",
        "FIN",
        "GBR",
        "DEU",
        "NLD",
        "FRA"
    )

    /**
     * Tier 2 codes get 25000 unless an override is set.
     */
    private val TIER_2_COUNTRY_CODES_2 = listOf(
        "IS",
        "KW",
        "IL",
        "EE",
        "HK",
        "SK",
        "CZ",
        "MO",
        "LI",
        "AE",
        "ZA",
        "SA",
        "NG",
        "PR",
        "MP",
        "NU",
        "SG",
        "SI",
        "BM",
        "GU",
        "ES",
        "KE",
        "FM",
        "DM",
        "YT",
        "PT",
        "TW",
        "HU",
        "NC",
        "QA",
        "RO",
        "NA",
        "CI",
        "KY",
        "MT",
        "TH",
        "BH",
        "TC",
        "VU",
        "LT",
        "LV",
        "IT",
        "AG",
        "MZ",
        "BS",
        "GH",
        "MH",
        "NR",
        "PL",
        "TZ",
        "CU",
        "CL",
        "BW",
        "MX"
    )
    private val TIER_2_COUNTRY_CODES_3 = listOf(
        "ISL",
        "KWT",
        "ISR",
        "EST",
        "HKG",
        "SVK",
        "CZE",
        "MAC",
        "LIE",
        "ARE",
        "ZAF",
        "SAU",
        "NGA",
        "PRI",
        "MNP",
        "NIU",
        "SGP",
        "SVN",
        "BMU",
        "GUM",
        "ESP",
        "KEN",
        "FSM",
        "DMA",
        "MYT",
        "PRT",
        "TWN",
        "HUN",
        "NCL",
        "QAT",
        "ROU",
        "NAM",
        "CIV",
        "CYM",
        "MLT",
        "THA",
        "BHR",
        "TCA",
        "VUT",
        "LTU",
        "LVA",
        "ITA",
        "ATG",
        "MOZ",
        "BHS",
        "GHA",
        "MHL",
        "NRU",
        "POL",
        "TZA",
        "CUB",
        "CHL",
        "BWA",
        "MEX"
    )

    /**
     * Tier 3 codes get 20000, the same as unlisted codes, so removing a code from this tier alone
     * does not change its interval.
     */
    private val TIER_3_COUNTRY_CODES_2 = listOf(
        "CY",
        "GP",
        "MQ",
        "PW",
        "GR",
        "AW",
        "BG",
        "GN",
        "JE",
        "RE",
        "ZM",
        "AO",
        "PH",
        "BR",
        "GW",
        "BB",
        "HR",
        "UG",
        "MD",
        "MY",
        "OM",
        "SX",
        "CG",
        "GF",
        "AD",
        "CR",
        "SD",
        "RS",
        "PF",
        "ST",
        "MW",
        "CF",
        "CN",
        "LR",
        "LC",
        "FO",
        "PA",
        "GI",
        "JM",
        "KZ",
        "GL",
        "ML",
        "ID",
        "MA",
        "CW",
        "PG",
        "CM",
        "GD",
        "KN",
        "PE",
        "EG",
        "VC",
        "BF",
        "DO",
        "TO",
        "AS",
        "MF",
        "KI",
        "WS",
        "BN",
        "TT",
        "BY",
        "FJ",
        "BL",
        "KM",
        "RW",
        "BZ",
        "MU",
        "IO",
        "MS",
        "CD",
        "UA",
        "VN",
        "GE",
        "ME",
        "SL",
        "SS",
        "ZW",
        "SN"
    )
    private val TIER_3_COUNTRY_CODES_3 = listOf(
        "CYP",
        "GLP",
        "MTQ",
        "PLW",
        "GRC",
        "ABW",
        "BGR",
        "GIN",
        "JEY",
        "REU",
        "ZMB",
        "AGO",
        "PHL",
        "BRA",
        "GNB",
        "BRB",
        "HRV",
        "UGA",
        "MDA",
        "MYS",
        "OMN",
        "SXM",
        "COG",
        "GUF",
        "AND",
        "CRI",
        "SDN",
        "SRB",
        "PYF",
        "STP",
        "MWI",
        "CAF",
        "CHN",
        "LBR",
        "LCA",
        "FRO",
        "PAN",
        "GIB",
        "JAM",
        "KAZ",
        "GRL",
        "MLI",
        "IDN",
        "MAR",
        "CUW",
        "PNG",
        "CMR",
        "GRD",
        "KNA",
        "PER",
        "EGY",
        "VCT",
        "BFA",
        "DOM",
        "TON",
        "ASM",
        "MAF",
        "KIR",
        "WSM",
        "BRN",
        "TTO",
        "BLR",
        "FJI",
        "BLM",
        "COM",
        "RWA",
        "BLZ",
        "MUS",
        "IOT",
        "MSR",
        "COD",
        "UKR",
        "VNM",
        "GEO",
        "MNE",
        "SLE",
        "SSD",
        "ZWE",
        "SEN"
    )

    /**
     * Tier 4 codes get 15000 unless an override is set.
     */
    private val TIER_4_COUNTRY_CODES_2 = listOf(
        "SB",
        "CK",
        "GQ",
        "GY",
        "UY",
        "NI",
        "SO",
        "GT",
        "SC",
        "VG",
        "ET",
        "HN",
        "HT",
        "GM",
        "LS",
        "MG",
        "TN",
        "IM",
        "MK",
        "BI",
        "PS",
        "AL",
        "KH",
        "SZ",
        "AR",
        "TG",
        "KG",
        "TD",
        "MM",
        "SV",
        "AM",
        "CO",
        "DJ",
        "GA",
        "UZ",
        "XK",
        "CV",
        "TJ",
        "BA",
        "PY",
        "BJ",
        "EC",
        "JO",
        "LA",
        "LB",
        "LY",
        "NE",
        "TR",
        "TV",
        "AZ",
        "IQ",
        "SR",
        "EH",
        "YE",
        "MN"
    )
    private val TIER_4_COUNTRY_CODES_3 = listOf(
        "SLB",
        "COK",
        "GNQ",
        "GUY",
        "URY",
        "NIC",
        "SOM",
        "GTM",
        "SYC",
        "VGB",
        "ETH",
        "HND",
        "HTI",
        "GMB",
        "LSO",
        "MDG",
        "TUN",
        "IMN",
        "MKD",
        "BDI",
        "PSE",
        "ALB",
        "KHM",
        "SWZ",
        "ARG",
        "TGO",
        "KGZ",
        "TCD",
        "MMR",
        "SLV",
        "ARM",
        "COL",
        "DJI",
        "GAB",
        "UZB",
        "XKX",
        "CPV",
        "TJK",
        "BIH",
        "PRY",
        "BEN",
        "ECU",
        "JOR",
        "LAO",
        "LBN",
        "LBY",
        "NER",
        "TUR",
        "TUV",
        "AZE",
        "IRQ",
        "SUR",
        "ESH",
        "YEM",
        "MNG"
    )

    /**
     * Tier 5 codes get the shortest interval, 10000.
     */
    private val TIER_5_COUNTRY_CODES_2 = listOf(
        "DZ",
        "IN",
        "MR",
        "MV",
        "VE",
        "BO",
        "SJ",
        "SM",
        "BT",
        "NP",
        "TL",
        "TM",
        "AF",
        "WF",
        "PK",
        "BD",
        "LK",
        "SY",
        "FK",
        "IR",
        "ER",
        "NF",
        "PM",
        "SH"
    )
    private val TIER_5_COUNTRY_CODES_3 = listOf(
        "DZA",
        "IND",
        "MRT",
        "MDV",
        "VEN",
        "BOL",
        "SJM",
        "SMR",
        "BTN",
        "NPL",
        "TLS",
        "TKM",
        "AFG",
        "WLF",
        "PAK",
        "BGD",
        "LKA",
        "SYR",
        "FLK",
        "IRN",
        "ERI",
        "NFK",
        "SPM",
        "SHN"
    )
}
