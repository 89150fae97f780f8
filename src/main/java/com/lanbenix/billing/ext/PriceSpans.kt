/*
 * Builds styled price labels for a billing screen from store price strings and a micro-unit amount
 * paired with a currency code. Each builder formats amounts with a currency NumberFormat, fills a
 * localized string resource, and wraps pieces with BidiFormatter so prices keep left-to-right
 * order inside right-to-left text. Spans are found by searching the final string for the exact
 * wrapped substring, so the wrapping must happen before both the resource fill and the search. The
 * results come back as Spannable values, one or a pair, ready for a TextView.
 */
package com.lanbenix.billing.ext

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat
import com.lanbenix.fluidwallpaper.R
import java.text.NumberFormat
import java.util.Currency

/**
 * Returns the weekly breakdown first and the struck-through original price next to the sale price
 * second.
 */
internal fun Context.buildWeeklyPriceSpans(
    originalPrice: String,
    salePrice: String,
    salePriceAndCurrency: Pair<Long, String>
): Pair<Spannable, Spannable> {
    val salePriceValue = salePriceAndCurrency.first
    val currencyCode = salePriceAndCurrency.second
    val format = NumberFormat.getCurrencyInstance()
    // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217, and
    // nothing here catches it.
    format.currency = Currency.getInstance(currencyCode)
    // Amount is in micro-units; the yearly price is spread over 52 weeks
    val weekPriceText = format.format(salePriceValue / 1E6 / 52).wrapLtr()
    val weekPrice = BidiFormatter.getInstance().unicodeWrap(getString(R.string.bl_weekly_price, weekPriceText))
    // The wrapped form is kept because it is the exact text that ends up inside payPrice, so the
    // later indexOf can find it.
    val originalPriceLtr = originalPrice.wrapLtr()
    val payPrice = BidiFormatter.getInstance().unicodeWrap(
        getString(R.string.bl_original_and_sale_price, originalPriceLtr, salePrice.wrapLtr())
    )
    val spannableStringPay = SpannableString(payPrice)
    // indexOf gives -1 when the text is absent, so setSpan throws and the catch below leaves the
    // string without a strikethrough.
    val indexOriginPrice = payPrice.indexOf(originalPriceLtr)
    try {
        spannableStringPay.setSpan(
            StrikethroughSpan(),
            indexOriginPrice,
            indexOriginPrice + originalPriceLtr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    val weeklyString = getString(R.string.bl_year)
    // Bolds the first place where the bl_year text appears in the combined price string, if it
    // appears at all.
    val indexPer = payPrice.indexOf(weeklyString)
    try {
        spannableStringPay.setSpan(
            StyleSpan(Typeface.BOLD),
            indexPer,
            indexPer + weeklyString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    // A span-free SpannableString is enough here because the weekly text carries no styling.
    return SpannableString(weekPrice) to spannableStringPay
}

/**
 * Unlike buildWeeklyPriceSpans, this takes a single price and shows twice that amount as the
 * struck-through original.
 */
internal fun Context.buildOriginalAndWeeklySpans(
    priceText: String,
    priceAndCurrency: Pair<Long, String>
): Pair<Spannable, Spannable> {
    val priceValueMicros = priceAndCurrency.first
    val currencyCode = priceAndCurrency.second
    val format = NumberFormat.getCurrencyInstance()
    format.currency = Currency.getInstance(currencyCode)
    val priceValue = priceValueMicros / 1E6
    // For example, 10_000_000 micros gives 10.0, so the original shows 20.0 and the weekly line
    // about 0.19, rounded to the currency's fraction digits.
    val originalPriceLtr = format.format(2 * priceValue).wrapLtr()
    val weekPriceText = BidiFormatter.getInstance().unicodeWrap(
        getString(
            R.string.bl_weekly_price,
            format.format(priceValue / 52).wrapLtr()
        )
    )
    val payPrice = BidiFormatter.getInstance().unicodeWrap(
        getString(
            R.string.bl_original_and_sale_price,
            originalPriceLtr,
            priceText.wrapLtr()
        )
    )
    val spannableStringPay = SpannableString(payPrice)
    val indexOriginPrice = payPrice.indexOf(originalPriceLtr)
    try {
        spannableStringPay.setSpan(
            StrikethroughSpan(),
            indexOriginPrice,
            indexOriginPrice + originalPriceLtr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    val weeklyString = getString(R.string.bl_year)
    val indexPer = payPrice.indexOf(weeklyString)
    try {
        spannableStringPay.setSpan(
            StyleSpan(Typeface.BOLD),
            indexPer,
            indexPer + weeklyString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    return SpannableString(weekPriceText) to spannableStringPay
}

/**
 * Returns one line that fills bl_yearly_sale_price with the doubled original, the price text and
 * the bl_year word.
 */
internal fun Context.buildYearlyPriceSpan(
    priceText: String,
    priceAndCurrency: Pair<Long, String>
): Spannable {
    val priceValueMicros = priceAndCurrency.first
    val currencyCode = priceAndCurrency.second
    val format = NumberFormat.getCurrencyInstance()
    format.currency = Currency.getInstance(currencyCode)
    val originalPriceLtr = format.format(priceValueMicros / 1E6 * 2).wrapLtr()
    val priceTextLtr = priceText.wrapLtr()
    val saveDoubleYearPrice = BidiFormatter.getInstance().unicodeWrap(
        getString(
            R.string.bl_yearly_sale_price,
            originalPriceLtr,
            priceTextLtr,
            getString(R.string.bl_year)
        )
    )
    val spannableStringSave = SpannableString(saveDoubleYearPrice)
    val indexSaleDouble = saveDoubleYearPrice.indexOf(originalPriceLtr)
    // An explicit -1 check takes the place of the exception catch, so a missing substring simply
    // leaves that span off.
    if (indexSaleDouble != -1) {
        spannableStringSave.setSpan(
            StrikethroughSpan(),
            indexSaleDouble,
            indexSaleDouble + originalPriceLtr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // The bold span covers only the actual price and not the bl_year word, unlike the pair
    // builders.
    val indexPrice = saveDoubleYearPrice.indexOf(priceTextLtr)
    if (indexPrice != -1) {
        spannableStringSave.setSpan(
            StyleSpan(Typeface.BOLD),
            indexPrice,
            indexPrice + priceTextLtr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannableStringSave
}

/**
 * Strikes through the whole filled bl_original_price string, so any words in the resource are
 * crossed out too.
 */
internal fun Context.buildStrikethroughSpan(priceText: String): Spannable {
    val discountedPrice =
        getString(R.string.bl_original_price, priceText)
    val spannableString = SpannableString(discountedPrice)
    try {
        spannableString.setSpan(StrikethroughSpan(), 0, discountedPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    return spannableString
}

/**
 * Turns two substrings of text into clickable links that call the given callbacks. The TextView
 * needs a movement method such as LinkMovementMethod for the clicks to arrive.
 */
internal fun buildTermsPrivacySpan(
    text: String,
    tvTerms: String,
    tvPrivacy: String,
    linkColor: Int,
    onOpenTerms: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit
): SpannableString {
    val spannableString = SpannableString(text)
    val clickableSpanTerms: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onOpenTerms.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the paint's default link colour. Passing 0 for linkColor keeps that
            // colour, and any other value replaces it.
            super.updateDrawState(ds)
            if (linkColor != 0) {
                ds.color = linkColor
            }
            ds.isUnderlineText = true
        }
    }
    val clickablePrivacy: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onOpenPrivacyPolicy.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            if (linkColor != 0) {
                ds.color = linkColor
            }
            ds.isUnderlineText = true
        }
    }
    // Only the first occurrence of each link label gets a span. The label must appear in text,
    // because unlike the price builders there is no -1 guard or catch here.
    val tvTermsIndex = text.indexOf(tvTerms)
    spannableString.setSpan(
        clickableSpanTerms,
        tvTermsIndex,
        tvTermsIndex + tvTerms.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    val tvPrivacyIndex = text.indexOf(tvPrivacy)
    spannableString.setSpan(
        clickablePrivacy,
        tvPrivacyIndex,
        tvPrivacyIndex + tvPrivacy.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

/**
 * Returns a bold free-trial line, then a newline, then the plain price-after-trial line.
 */
internal fun Context.buildFreeTrialSpan(
    priceText: String,
    freeTrialDays: Int
): Spannable {
    // The day count goes through getString's format arguments, so the resource must contain a
    // matching integer placeholder.
    val freeTrialString =
        BidiFormatter.getInstance().unicodeWrap(getString(R.string.bl_free_trial_days, freeTrialDays))
    val freeTrialBoldKeyword = SpannableString(freeTrialString)
    try {
        freeTrialBoldKeyword.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            freeTrialString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    // String.format uses the default locale to fill the placeholder in bl_price_after_trial with
    // priceText.
    val payValue = String.format(getString(R.string.bl_price_after_trial), priceText)
    val spannableStringBuilder = SpannableStringBuilder(freeTrialBoldKeyword)
        .append("\n")
        .append(payValue)
    return SpannableString.valueOf(spannableStringBuilder)
}

/**
 * Uses the same doubling and weekly math as buildOriginalAndWeeklySpans, but joins both parts into
 * one Spannable with the weekly line on top.
 */
internal fun Context.buildWeeklyTrialSpan(
    priceText: String,
    priceAndCurrency: Pair<Long, String>
): Spannable {
    val priceValueMicros = priceAndCurrency.first
    val currencyCode = priceAndCurrency.second
    val format = NumberFormat.getCurrencyInstance()
    format.currency = Currency.getInstance(currencyCode)
    val priceValue = priceValueMicros / 1E6
    val originalPriceLtr = format.format(2 * priceValue).wrapLtr()
    val weekPriceText = BidiFormatter.getInstance().unicodeWrap(
        getString(
            R.string.bl_weekly_price,
            format.format(priceValue / 52).wrapLtr()
        )
    )
    val payPrice = BidiFormatter.getInstance().unicodeWrap(
        getString(
            R.string.bl_original_and_sale_price,
            originalPriceLtr,
            priceText.wrapLtr()
        )
    )
    val spannableStringPay = SpannableString(payPrice)
    val indexOriginPrice = payPrice.indexOf(originalPriceLtr)
    try {
        spannableStringPay.setSpan(
            StrikethroughSpan(),
            indexOriginPrice,
            indexOriginPrice + originalPriceLtr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    val weeklyString = getString(R.string.bl_year)
    val indexPer = payPrice.indexOf(weeklyString)
    try {
        spannableStringPay.setSpan(
            StyleSpan(Typeface.BOLD),
            indexPer,
            indexPer + weeklyString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    }
    // Appending the Spannable keeps its strikethrough and bold spans in the joined text.
    val spannableStringBuilder = SpannableStringBuilder(weekPriceText)
        .append("\n")
        .append(spannableStringPay)
    return SpannableString.valueOf(spannableStringBuilder)
}

/**
 * The forced LTR heuristic keeps the digits and currency symbol of an amount in order when the
 * surrounding text runs right to left.
 */
internal fun String.wrapLtr(): String =
    BidiFormatter.getInstance().unicodeWrap(this, TextDirectionHeuristicsCompat.LTR)
