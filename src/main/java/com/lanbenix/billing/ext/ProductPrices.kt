/*
 * Derives trial length and price strings from Play Billing product details. One-time products read
 * their one-time offer. Other products scan every pricing phase of every subscription offer. A
 * zero-micros phase counts as the free trial and is skipped when finding the lowest price. Missing
 * data falls back to "Unavailable", an empty string or Long.MAX_VALUE.
 */
package com.lanbenix.billing.ext

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

fun getTrialDays(productDetails: ProductDetails?): Int {
    // A null product passes null on to parseDays.
    val period = productDetails?.let { getBillingPeriod(it) }
    return BillingPeriodParser.parseDays(period)
}
/**
 * Returns the ISO 8601 period of the first zero-priced phase, in offer and phase order. It returns
 * an empty string for non-subscriptions, null or empty offers, or no free phase.
 */
fun getBillingPeriod(productDetails: ProductDetails): String {
    // Only subscriptions carry a free-trial pricing phase
    if (productDetails.productType == BillingClient.ProductType.SUBS) {
        productDetails.subscriptionOfferDetails?.let { offerDetails ->
            if (offerDetails.isEmpty()) return ""
            offerDetails.forEach { offerDetail ->
                offerDetail.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
                    if (pricingPhase.priceAmountMicros == 0L) {
                        val billingPeriod = pricingPhase.billingPeriod
                        return billingPeriod
                    }
                }
            }
        }
    }
    return ""
}
@Suppress("kotlin:S7498")
fun getPriceRange(productDetails: ProductDetails): Pair<String, String> {
    var lowestPrice = "Unavailable"
    var highestPrice = "Unavailable"
    var minAmount = Long.MAX_VALUE
    var maxAmount = Long.MIN_VALUE
    // The lowest only accepts amounts from 1 up to below the current minimum, so free phases never
    // count and ties keep the first. For example, phases 0, 4990000 and 9990000 give the low from
    // 4990000 and the high from 9990000.
    productDetails.subscriptionOfferDetails?.takeIf { it.isNotEmpty() }?.forEach { offerDetail ->
        offerDetail.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
            if (pricingPhase.priceAmountMicros in 1..<minAmount) {
                minAmount = pricingPhase.priceAmountMicros
                lowestPrice = pricingPhase.formattedPrice
            }
            // The maximum starts at Long.MIN_VALUE, so a product whose only phase is free gets
            // that phase as its highest price while its lowest stays "Unavailable".
            if (pricingPhase.priceAmountMicros > maxAmount) {
                maxAmount = pricingPhase.priceAmountMicros
                highestPrice = pricingPhase.formattedPrice
            }
        }
    }
    return Pair(lowestPrice, highestPrice)
}
@Suppress("kotlin:S7498")
fun getLowestPrice(productDetails: ProductDetails): String {
    // Uses the same lowest-price rule as getPriceRange and stays "Unavailable" when every phase is
    // free.
    var lowestPrice = "Unavailable"
    var minAmount = Long.MAX_VALUE
    productDetails.subscriptionOfferDetails?.takeIf { it.isNotEmpty() }?.forEach { offerDetail ->
        offerDetail.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
            if (pricingPhase.priceAmountMicros in 1..<minAmount) {
                minAmount = pricingPhase.priceAmountMicros
                lowestPrice = pricingPhase.formattedPrice
            }
        }
    }
    return lowestPrice
}
@Suppress("kotlin:S7498")
fun getLowestPriceWithCurrency(productDetails: ProductDetails): Pair<Long, String> {
    var minAmount = Long.MAX_VALUE
    var currencyCode = ""
    productDetails.subscriptionOfferDetails?.takeIf { it.isNotEmpty() }?.forEach { offerDetail ->
        offerDetail.pricingPhases.pricingPhaseList.forEach { pricingPhase ->
            if (pricingPhase.priceAmountMicros in 1..<minAmount) {
                minAmount = pricingPhase.priceAmountMicros
                currencyCode = pricingPhase.priceCurrencyCode
            }
        }
    }
    // With no paid phase, this returns Long.MAX_VALUE and an empty currency code.
    return Pair(minAmount, currencyCode)
}
// Returns both amount and currency from the ProductDetails
fun getPriceAndAmount(productDetails: ProductDetails?): Pair<Long, String>? {
    if (productDetails == null) return null
    // A missing one-time offer returns null instead of falling through to subscription pricing.
    if (productDetails.productType == BillingClient.ProductType.INAPP) {
        val priceDetails = productDetails.oneTimePurchaseOfferDetails
        return priceDetails?.let { Pair(it.priceAmountMicros, it.priceCurrencyCode) }
    }
    return getLowestPriceWithCurrency(productDetails)
}
fun getDisplayPrice(productDetails: ProductDetails?): String {
    if (productDetails == null) return "Unavailable"
    // Mirrors getPriceAndAmount, but returns the formatted price string.
    if (productDetails.productType == BillingClient.ProductType.INAPP) {
        return productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: "Unavailable"
    }
    return getLowestPrice(productDetails)
}
