package com.lanbenix.billing.model

import com.lanbenix.billing.ext.BillingPeriodParser

/** Ordering key for ranking a direct offer: 0 with an intro phase, 1 without an offer id, 2 otherwise. */
fun rankOfferType(offer: ClassifiedOffer): Int = when {
    // Intro is checked first, so an offer with an intro phase ranks 0 even when it also has no
    // offer id.
    offer.hasIntroPhase -> 0
    offer.hasNoOfferId -> 1
    else -> 2
}

/**
 * Billing period length in days, used only to rank competing trial phases.
 * Returns -1 when the phase is null.
 */
fun billingPeriodDays(phase: PhaseSnapshot?): Int {
    val value = phase?.billingPeriodIso ?: return -1
    return BillingPeriodParser.parseDays(value)
}

/**
 * Build a [ClassifiedOffer] from an [OfferSnapshot]. Returns null when the
 * offer has no phases or no renewal (recurrence mode 1) phase.
 */
fun classifyOffer(offer: OfferSnapshot): ClassifiedOffer? {
    val phases = offer.phases
    if (phases.isEmpty()) return null
    // Recurrence mode 1 marks the recurring renewal phase.
    val renewal = phases.lastOrNull { it.recurrenceMode == 1 }
        ?: return null

    // The renewal is excluded, so a zero-priced renewal never counts as a trial.
    val trial = phases.firstOrNull {
        it.index != renewal.index && it.priceAmountMicros == 0L
    }

    // An intro must be paid, not the trial, non-recurring and cheaper than the renewal. For
    // example, phases [0 P1W, 990000 P1M, 4990000 recurring] give trial 0, intro 1 and renewal 2.
    val intro = phases.firstOrNull {
        it.index != renewal.index &&
            (trial == null || it.index != trial.index) &&
            it.priceAmountMicros > 0L &&
            it.recurrenceMode != 1 &&
            it.priceAmountMicros < renewal.priceAmountMicros
    }

    return ClassifiedOffer(
        offer = offer,
        trialPhaseIndex = trial?.index,
        introPhaseIndex = intro?.index,
        renewalPhaseIndex = renewal.index,
    )
}

/**
 * Returns the first non-blank id in [ids] for which [resolve] yields a value,
 * paired with that value, or null when none does.
 */
fun <T : Any> resolveFirstAvailable(
    ids: List<String>,
    resolve: (String) -> T?,
): Pair<String, T>? {
    for (id in ids) {
        // Blank ids are skipped without calling resolve.
        if (id.isBlank()) continue
        val resolved = resolve(id) ?: continue
        return id to resolved
    }
    return null
}

/**
 * Resolve the direct plan among one or more classified offers and return the
 * winning offer, or null if none qualify.
 *
 * Only offers without a zero-priced trial phase qualify. Among those, the one
 * ranking highest by [rankOfferType], then by renewal price, wins.
 */
fun resolveDirectOffer(offers: List<ClassifiedOffer>): ClassifiedOffer? {
    // On equal keys the earlier offer in the list wins.
    return offers
        .filter { !it.hasTrialPhase }
        .maxWithOrNull(
            compareBy<ClassifiedOffer>(
                { rankOfferType(it) },
                { it.renewalPhase.priceAmountMicros },
            ),
        )
}

/**
 * Resolve the trial plan among one or more classified offers.
 *
 * Only trial-bearing offers qualify; among them prefer the longest trial
 * billing period. Returns null if no offer has a trial.
 */
fun resolveTrialOffer(offers: List<ClassifiedOffer>): ClassifiedOffer? {
    return offers
        .filter { it.hasTrialPhase }
        .maxByOrNull { billingPeriodDays(it.trialPhase) }
}
