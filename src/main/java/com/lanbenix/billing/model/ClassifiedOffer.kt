package com.lanbenix.billing.model

/**
 * Classification of one store offer: the source [OfferSnapshot] plus the
 * indices of its trial, intro and renewal phases.
 */
data class ClassifiedOffer(
    /** The store offer this classification was built from. */
    val offer: OfferSnapshot,
    /**
     * Index into [OfferSnapshot.phases] of the zero-priced trial phase, or
     * null when the offer has no trial.
     */
    val trialPhaseIndex: Int?,
    /**
     * Index into phases of the discounted introductory phase, or null when
     * the offer has no intro.
     */
    val introPhaseIndex: Int?,
    /** Index of the renewal (recurring) phase. Never null. */
    val renewalPhaseIndex: Int,
) {
    /** The zero-priced trial phase, or null when the offer has no trial. */
    val trialPhase: PhaseSnapshot?
        get() = trialPhaseIndex?.let { offer.phases[it] }

    /** The discounted introductory phase, or null when the offer has no intro. */
    val introPhase: PhaseSnapshot?
        get() = introPhaseIndex?.let { offer.phases[it] }

    /** The renewal (recurring) phase. */
    val renewalPhase: PhaseSnapshot
        get() = offer.phases[renewalPhaseIndex]

    /** True when this offer carries an introductory discounted phase (paid > 0). */
    val hasIntroPhase: Boolean get() = introPhaseIndex != null

    /** True when this offer carries a zero-price trial phase. */
    val hasTrialPhase: Boolean get() = trialPhaseIndex != null

    /** True when the offer id is null or empty. */
    val hasNoOfferId: Boolean get() = offer.offerId.isNullOrEmpty()
}
