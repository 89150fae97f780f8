package com.lanbenix.fluidwallpaper.engine

/**
 * A profile of the particle surface: for each cell across the simulation axis, the lowest
 * projection of any particle onto that axis, smoothed over neighbouring cells.
 */
class SurfaceProfile {

    /**
     * Sets sim and the envelope.
     */
    private lateinit var sim: FluidSimulation
    private var cellCount = 0

    // The simulation axes.
    private var scaleX = 0f
    private var scaleY = 1f

    /** Smoothed surface height in each cell. */
    var heights = FloatArray(0)
        private set

    /** Minimum over each cell and its immediate neighbours; a copy of [heights] once rebuilt. */
    var envelope = FloatArray(0)
        private set

    /** Lowest projection covered by the cells. */
    private var minProjection = 0f
    private var cellScale = 1f

    fun rebuild(sim: FluidSimulation) {
        this.sim = sim
        scaleX = sim.dirX
        scaleY = sim.dirY

        // Project the corners of the simulation area to find the range the cells must cover.
        val lengthEdge = -scaleY * sim.worldWidth
        val bandEdge = scaleX * sim.worldHeight
        val farCorner = lengthEdge + bandEdge
        // Including 0 covers the origin corner, so the range spans all four corners of the
        // 0..length by 0..bandTop area whichever way the axes point.
        minProjection = minOf(0f, lengthEdge, bandEdge, farCorner)
        val maxProjection = maxOf(0f, lengthEdge, bandEdge, farCorner)

        cellScale = 1f / (sim.particleSize * 1.5f)
        // Truncation drops the partial last cell, hence the extra cells. An empty range still
        // gives 2, so the clamp bound cellCount - 1 is never negative. For example, a range of 10
        // with particleSize 2 gives 10 / 3 = 3.33, so 5 cells.
        cellCount = ((maxProjection - minProjection) * cellScale).toInt() + 2

        if (heights.size < cellCount) {
            // The arrays only grow, to twice the need, so most rebuilds reuse them; entries past
            // cellCount are stale and never read.
            heights = FloatArray(cellCount * 2)
            envelope = FloatArray(cellCount * 2)
        }
        // Float.MAX_VALUE marks a cell with no particle, and the averaging below skips it.
        heights.fill(Float.MAX_VALUE, 0, cellCount)

        for (i in 0 until sim.count) {
            val cell = cellIndexAt(i)
            val top = sim.px[i] * scaleX + sim.py[i] * scaleY
            if (top < heights[cell]) heights[cell] = top
        }
        // Take the minimum over each cell and its immediate neighbours.
        for (cell in 0 until cellCount) {
            var top = heights[cell]
            if (cell > 0 && heights[cell - 1] < top) top = heights[cell - 1]
            if (cell < cellCount - 1 && heights[cell + 1] < top) top = heights[cell + 1]
            envelope[cell] = top
        }

        // Average the envelope over EXTRA_CELLS on each side, never going above the cell's own
        // envelope value.
        for (cell in 0 until cellCount) {
            val from = maxOf(0, cell - EXTRA_CELLS)
            val to = minOf(cellCount - 1, cell + EXTRA_CELLS)
            var sum = 0f
            var hits = 0
            for (c in from..to) {
                envelope[c].let { if (it != Float.MAX_VALUE) { sum += it; hits++ } }
            }
            // A window of only empty cells stays at Float.MAX_VALUE, so clearance there is 0.
            heights[cell] = if (hits > 0) minOf(envelope[cell], sum / hits) else envelope[cell]
        }
        heights.copyInto(envelope, 0, 0, cellCount)
    }

    /** How far a particle lies beyond the surface at its cell, never negative. */
    fun clearance(index: Int): Float {
        // Valid only after rebuild has run.
        return maxOf(0f, sim.px[index] * scaleX + sim.py[index] * scaleY - envelope[cellIndexAt(index)])
    }

    /** Maps a particle to its cell, clamped to the profile's range. */
    private fun cellIndexAt(index: Int): Int {
        val along = sim.px[index] * -scaleY + sim.py[index] * scaleX
        return (((along - minProjection) * cellScale).toInt()).coerceIn(0, cellCount - 1)
    }

    companion object {
        /** Neighbouring cells on each side folded into the smoothing. */
        private const val EXTRA_CELLS = 2
    }
}
