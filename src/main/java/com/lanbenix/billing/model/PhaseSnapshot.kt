package com.lanbenix.billing.model

/**
 * Snapshot of one pricing phase of a store offer.
 */
data class PhaseSnapshot(
    /** Zero-based position of the phase within the store offer (store order). */
    val index: Int,
    /** Price in micros; a zero-priced phase is treated as a trial. */
    val priceAmountMicros: Long,
    /** Recurrence mode; 1 marks the recurring renewal phase. */
    val recurrenceMode: Int,
    /** Number of billing cycles of the phase. */
    val billingCycleCount: Int,
    /**
     * ISO 8601 billing period (e.g. "P3D", "P1W"), converted to days for
     * ranking trial phases.
     */
    val billingPeriodIso: String,
)
