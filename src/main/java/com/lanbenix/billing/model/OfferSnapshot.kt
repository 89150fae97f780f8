package com.lanbenix.billing.model

/**
 * Snapshot of one store offer (base plan) used as input to the
 * offer classification.
 */
data class OfferSnapshot(
    /** Token used to buy this offer. */
    val offerToken: String,
    /** Offer id, or null when the offer has none. */
    val offerId: String?,
    /** Base-plan id. */
    val basePlanId: String,
    /** Offer tags. */
    val offerTags: List<String>,
    /** Snapshotted phases, in store order. */
    val phases: List<PhaseSnapshot>,
)
