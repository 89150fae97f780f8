package com.lanbenix.billing.ext

/**
 * Represents the parsed components of a subscription billing period.
 *
 * @param iso8601 Raw ISO 8601 string (e.g. "P1Y")
 * @param totalDays Total days of the period
 * @param count Numeric count portion (e.g. 1 for "P1Y")
 * @param unit Time unit of the period
 */
data class BillingPeriodInfo(
    private val iso8601: String,
    private val totalDays: Int,
    private val count: Int,
    private val unit: PeriodUnit
) {
    /**
     * Fields are private, so callers read them through these getters.
     */
    fun getPeriodCount(): Int = count
    fun getIsoString(): String = iso8601
    fun getDays(): Int = totalDays
    fun getPeriodUnit(): PeriodUnit = unit
}
