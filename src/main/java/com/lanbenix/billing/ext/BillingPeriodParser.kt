package com.lanbenix.billing.ext

/**
 * Time unit of an ISO 8601 billing period, with the days one unit counts for (a month as 30
 * days, a year as 365).
 */
enum class PeriodUnit(val symbol: Char, val days: Int) {
    DAY('D', 1),
    WEEK('W', 7),
    MONTH('M', 30),
    YEAR('Y', 365),
}

/**
 * Reads the billing periods Play gives its pricing phases: one count and one unit, as in "P3D",
 * "P1W", "P1M" or "P1Y".
 */
object BillingPeriodParser {
    private val PERIOD = Regex("P(\\d+)([DWMY])")

    /** Null for a null, blank or malformed period. */
    fun parse(iso8601: String?): BillingPeriodInfo? {
        val match = iso8601?.trim()?.let { PERIOD.matchEntire(it) } ?: return null
        val count = match.groupValues[1].toIntOrNull() ?: return null
        val unit = PeriodUnit.entries.first { it.symbol == match.groupValues[2][0] }
        return BillingPeriodInfo(iso8601.trim(), count * unit.days, count, unit)
    }

    /** Total days of the period; 0 when it can't be read. */
    fun parseDays(iso8601: String?): Int = parse(iso8601)?.getDays() ?: 0
}
