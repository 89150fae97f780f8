package com.lanbenix.billing.model

import android.util.Log
import com.android.billingclient.api.ProductDetails

/**
 * Resolves a [PlanOffer] from a product's subscription offers.
 *
 * Each offer is classified into a [ClassifiedOffer] via [classifyOffer], then
 * `resolveDirectOffer` / `resolveTrialOffer` pick the winner. Classification
 * reads only the static phase pricing of the offers.
 */
object PlanOfferResolver {

    fun classifyOffers(
        product: ProductDetails,
        productIdFrom: String?,
    ): List<Pair<ProductDetails.SubscriptionOfferDetails, ClassifiedOffer>> {
        val all = product.subscriptionOfferDetails.orEmpty()

        // When productIdFrom is non-null, keep only offers whose offer id equals it.
        val filtered = if (productIdFrom != null) {
            // Offers with a null offer id never match, so setting a filter drops them.
            all.filter { it.offerId == productIdFrom }
        } else {
            all
        }

        return filtered.mapNotNull { offer ->
            val snap = PlanOfferResolver2.resolve(offer)
            // Offers with no phases or no recurring phase are dropped here.
            val classified = classifyOffer(snap) ?: return@mapNotNull null
            offer to classified
        }
    }

    fun resolveDirectPlan(product: ProductDetails?, productIdFrom: String? = null): PlanOffer? {
        if (product == null) return null
        val classified = classifyOffers(product, productIdFrom)
        val best = resolveDirectOffer(classified.map { it.second })
            ?: return null
        // Identity is used because equal data-class classifications would match the wrong pair.
        // The winner came from this list, so first() finds it.
        val match = classified.first { it.second === best }
        return buildPlan(product, match.first, match.second)
    }

    /**
     * Resolve the direct plan from the first candidate product id that yields
     * one. Logs a warning when the winner is not the first non-blank id.
     *
     * @param productIds    Ordered candidate product ids.
     * @param products      Loaded products by product id.
     * @param productIdFrom When non-null, only offers whose offer id equals it are considered.
     * @return The winning [PlanOffer], or null if no candidate resolved.
     */
    fun resolveDirectAmongProducts(
        productIds: List<String>,
        products: Map<String, ProductDetails?>,
        productIdFrom: String? = null,
    ): PlanOffer? {
        // This uses the same blank-skipping rule as resolveFirstAvailable, so leading blank ids
        // raise no warning. An empty or all-blank list returns null before the comparison.
        val assigned = productIds.firstOrNull { it.isNotBlank() }
        // An id missing from products maps to null and falls through to the next candidate.
        val selected = resolveFirstAvailable(productIds) { productId ->
            resolveDirectPlan(products[productId], productIdFrom)
        } ?: return null
        val (resolvedId, plan) = selected
        if (resolvedId != assigned) {
            Log.w(
                "PlanOfferResolver",
                "Assigned direct-weekly arm did not resolve; fell back to " +
                    "'$resolvedId'. Candidates tried in order: $productIds",
            )
        }
        return plan
    }

    fun resolveTrialPlan(product: ProductDetails?, productIdFrom: String? = null): PlanOffer? {
        if (product == null) return null
        val classified = classifyOffers(product, productIdFrom)
        val best = resolveTrialOffer(classified.map { it.second })
            ?: return null
        val match = classified.first { it.second === best }
        return buildPlan(product, match.first, match.second)
    }

    /**
     * Build a [PlanOffer] from a classified offer by reading its phases from
     * the store offer. Returns null when the renewal phase is missing; a
     * missing trial or intro phase yields a null field.
     */
    fun buildPlan(
        product: ProductDetails,
        offer: ProductDetails.SubscriptionOfferDetails,
        classified: ClassifiedOffer,
    ): PlanOffer? {
        val phases = offer.pricingPhases.pricingPhaseList

        // Indices are looked up by position in pricingPhaseList. getOrNull turns an out-of-range
        // renewal index into a null plan instead of an exception.
        val renewal = classified.renewalPhaseIndex.let { phases.getOrNull(it) } ?: return null
        // An out-of-range trial or intro index only nulls that field. It does not reject the plan.
        val trial = classified.trialPhaseIndex?.let { phases.getOrNull(it) }
        val intro = classified.introPhaseIndex?.let { phases.getOrNull(it) }

        return PlanOffer(
            productDetails = product,
            offerToken = offer.offerToken,
            basePlanId = offer.basePlanId,
            offerId = offer.offerId,
            offerTags = offer.offerTags,
            freeTrialPhase = trial,
            introPhase = intro,
            renewalPhase = renewal,
        )
    }

}
