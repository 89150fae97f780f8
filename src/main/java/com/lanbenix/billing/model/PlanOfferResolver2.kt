/*
 * Copies a subscription offer's identifiers and each of its pricing phases into snapshot objects,
 * tagging every phase with its position in the list. resolve only delegates to resolveOffer.
 */
package com.lanbenix.billing.model

import com.android.billingclient.api.ProductDetails

internal object PlanOfferResolver2 {

    private const val TAG = "PlanOfferResolver"

    /**
     * Convert a [ProductDetails.SubscriptionOfferDetails] into a frozen [OfferSnapshot].
     */
    fun resolve(offerDetails: ProductDetails.SubscriptionOfferDetails): OfferSnapshot =
        resolveOffer(offerDetails)

    fun resolveOffer(offer: ProductDetails.SubscriptionOfferDetails): OfferSnapshot {
        // mapIndexed walks pricingPhaseList in order, so index keeps each phase's position; an
        // empty list yields an empty phases list.
        val phases = offer.pricingPhases.pricingPhaseList.mapIndexed { index, phase ->
            PhaseSnapshot(
                index             = index,
                priceAmountMicros = phase.priceAmountMicros,
                recurrenceMode    = phase.recurrenceMode,
                billingCycleCount = phase.billingCycleCount,
                billingPeriodIso  = phase.billingPeriod,
            )
        }
        return OfferSnapshot(
            offerToken = offer.offerToken,
            offerId    = offer.offerId,
            basePlanId = offer.basePlanId,
            offerTags  = offer.offerTags,
            phases     = phases,
        )
    }

}
