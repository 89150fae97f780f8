package com.lanbenix.fluidwallpaper.engine.slime

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The motion and deformation tuning for one slime. The first six values are always
 * given; the rest have defaults.
 */
data class SlimePhysics(
    val viscosity: Float,
    val stiffness: Float,
    val memory: Float,
    val relax: Float,
    val softness: Float,
    val stickiness: Float,
    val smoothing: Float = 0.18f,
    val plasticity: Float = 0f,
    val repose: Float = 99f,
    val pressRate: Float = 8f,
    val firmness: Float = 0f,
    val edge: Float = 2f,
    val napRest: Float = 0f,
    val napRelax: Float = 0f,
) {
    /**
     * A tuned copy. [tension], [grip] and [flow] are 0..1, centered at 0.5, where all
     * three at 0.5 return this instance unchanged.
     *  - **tension**: multiplier `9^(t−0.5) ∈ [1/3, 3]` on stiffness; viscosity is scaled
     *    by its square root and memory divided by it.
     *  - **grip**: softness is scaled by `0.6 + 0.8·g`.
     *  - **flow**: relax and napRelax are scaled by `4^(2f−1)` up to 0.5 and by
     *    `(max(1.5, relax)/relax)^(2f−1)` above; memory is divided by the square root
     *    of that factor.
     */
    fun adjust(tension: Float, grip: Float, flow: Float): SlimePhysics {
        // Exact float match, so any other input yields a new copy.
        if (tension == 0.5f && grip == 0.5f && flow == 0.5f) return this
        // tension 0 gives 1/3, 1 gives 3, and 0.5 gives 1.
        val tensionMul = 9f.pow(tension - 0.5f)                         // elastic: 1/3 .. 3
        val damp = sqrt(tensionMul)
        // flow 0 gives 0.25. Above 0.5, a relax of 1.5 or more keeps the factor at 1, so raising
        // flow then has no effect; relax 0.5 at flow 1 gives 3.
        val relaxMul = if (flow <= 0.5f) {
            4f.pow(2 * flow - 1)                                         // 0.25 .. 1
        } else {
            (max(MIN_RELAX, relax) / relax).pow(2 * flow - 1)            // 1 .. max(1.5, relax) / relax
        }
        // grip 0 gives 0.6, 0.5 gives 1.0, 1 gives 1.4.
        val link = 0.8f * grip + 0.6f
        return copy(
            stiffness = stiffness * tensionMul,
            viscosity = viscosity * damp,
            softness = link * softness,
            memory = memory / tensionMul / sqrt(relaxMul),
            relax = relax * relaxMul,
            napRelax = napRelax * relaxMul,
        )
    }

    companion object {
        private const val MIN_RELAX = 1.5f
    }
}
