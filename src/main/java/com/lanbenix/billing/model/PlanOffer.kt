/*
 * Wraps one subscription offer of a product together with its optional free-trial and intro
 * pricing phases and its required renewal phase, exposing derived values as computed getters that
 * read those phases on each access. Billing periods are parsed through BillingPeriodParser, which
 * receives null when the matching phase is absent. Two offers count as equal when they share
 * productId and offerToken, whatever their phases hold.
 */
package com.lanbenix.billing.model

import com.android.billingclient.api.ProductDetails
import com.lanbenix.billing.ext.BillingPeriodParser

class PlanOffer(
    val productDetails:  ProductDetails,
    val offerToken:      String,
    val basePlanId:      String,
    val offerId:         String?,
    val offerTags:       List<String>,
    // Optional pricing phases (null if not present in this offer)
    val freeTrialPhase:  ProductDetails.PricingPhase?,
    val introPhase:      ProductDetails.PricingPhase?,
    val renewalPhase:    ProductDetails.PricingPhase,
) {
    /** Currency code of the renewal price */
    val priceCurrencyCode
        get() = renewalPhase.priceCurrencyCode

    val freeTrialPeriod
        get() = BillingPeriodParser.parse(freeTrialPhase?.billingPeriod)

    val hasFreeTrial
        get() = freeTrialPhase != null

    val hasIntroPrice
        get() = introPhase != null

    /**
     * Falls back to 0 when there is no intro phase, so check hasIntroPrice before reading 0 as a
     * real cycle count.
     */
    val introPriceCycles
        get() = introPhase?.billingCycleCount ?: 0

    val introFormattedPrice
        get() = introPhase?.formattedPrice

    val introPeriod
        get() = BillingPeriodParser.parse(introPhase?.billingPeriod)
    val productId
        get() = productDetails.productId

    val renewalFormattedPrice
        get() = renewalPhase.formattedPrice

    val renewalPeriod
        get() = BillingPeriodParser.parse(renewalPhase.billingPeriod)

    /**
     * True for both a null and an empty offerId.
     */
    val isOfferIdBlank
        get() = offerId.isNullOrEmpty()

    // Equality based on productId + offerToken
    override fun equals(other: Any?): Boolean {
        if (other !is PlanOffer) return false
        return other.productId == productId && other.offerToken == offerToken
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, so equal offers hash alike; for
        // example hashes 2 and 5 give 2 * 31 + 5 = 67, and larger values wrap on Int overflow.
        return productId.hashCode() * 31 + offerToken.hashCode()
    }

    override fun toString(): String {
        return "PlanOffer(productId=$productId, offerId=$offerId, hasFreeTrial=$hasFreeTrial, hasIntroPrice=$hasIntroPrice)"
    }
}
