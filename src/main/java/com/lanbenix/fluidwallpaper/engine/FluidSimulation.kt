/*
 * Runs a 2D position-based fluid: a pre-settled block or a band emitter supplies particles in the
 * packed arrays px, py, vx and vy, and update splits each frame into substeps that apply
 * touch-steered gravity, predict positions, iterate density constraints and rebuild velocities. A
 * uniform grid is rebuilt each substep, and the pair cache it fills (nbrs, pairW, pairGrad) is
 * shared by the lambda, correction and force passes, which run in index ranges on FluidSolverPool
 * and each write only their own particle slots. Passes must run in the order grid, neighbours,
 * lambdas, corrections, forces, because each reads arrays the previous one filled. Until
 * initialize runs through resize, setMaterial or reinitialize, no buffers exist and update does
 * nothing, since activeCount and maxParticles are both zero.
 */
package com.lanbenix.fluidwallpaper.engine

import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

// Position-based SPH fluid on the CPU. The per-particle pair work runs
// in ranges on [FluidSolverPool]; buffers are kept as fields and reused
// between re-inits when the capacity doesn't change.
class FluidSimulation {
    // Downward acceleration in world units, derived from the world height.
    var gravity = 0f
        private set

    /**
     * Last on-screen size in pixels; zero until the first valid resize, and setMaterial and
     * reinitialize skip the re-init while either is zero.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    // Spatial hash. Uniform grid with cell size = smoothing radius so
    // neighbour queries are just a 3x3 cell scan. cellHead[] holds -1 for
    // an empty cell, nextInCell[] forms the intrusive linked list.
    private var cellCols = 0
    /**
     * Sized in initialize as the world extent over KERNEL_RADIUS plus one, and every lookup also
     * clamps its cell index into range.
     */
    private var cellRows = 0
    private lateinit var cellHead: IntArray
    private lateinit var nextInCell: IntArray

    // Pair cache from the constraint solver. nbrs[] holds particle ids,
    // and the same index gives back the cached pair weight + kernel
    // gradient. Packed with stride [MAX_NEIGHBORS].
    private lateinit var nbrCount: IntArray
    /**
     * Particle p owns slots from p * MAX_NEIGHBORS up to that plus nbrCount[p]; for example p = 3
     * starts at slot 120, so parallel ranges never share a slot.
     */
    private lateinit var nbrs: IntArray
    private lateinit var pairW: FloatArray
    private lateinit var pairGrad: FloatArray

    // Unit direction of the applied gravity, taken from the touch vector.
    var dirX = 0f
        private set
    var dirY = 1f
        private set

    var elapsed = 0f            // total sim time
        private set

    /**
     * Written by setTouch and read by push and updateFlowDirection; volatile so a write from
     * another thread becomes visible to the simulating thread.
     */
    @Volatile private var touchX = 0f
    @Volatile private var touchY = 0f

    // Bumped on every re-init so renderers know their cached buffers are stale.
    @Volatile var version: Int = 0
        private set

    /**
     * Both are compared in setMaterial to decide whether a re-init is needed; creatures is passed
     * to creatureSystem.populate at the end of initialize.
     */
    private var speedOverride: Float? = null
    private var creatures: List<CreatureSpawn>? = null

    // When set, the emitter waits [WARMUP_DELAY] seconds before starting.
    var delayedStart = false
    /**
     * Advances only while delayedStart is set and the emitter still has particles to add, and is
     * reset to zero only by an animated-fill re-init.
     */
    private var warmupTime = 0f

    // Active particles live in [0, activeCount).
    private var activeCount = 0
    /**
     * maxParticles bounds emit and capacity bounds emitFill; maxParticles stays zero unless
     * animateFill is set, and while it is zero update never emits.
     */
    private var maxParticles = 0 // target particle count for the emitter
    private var capacity = 0     // allocated particle buffer size
    private var bandCount = 0    // particles per emission band

    // Live SPH particle state.
    lateinit var px: FloatArray   // position x
    lateinit var py: FloatArray   // position y
    lateinit var vx: FloatArray   // velocity x
    lateinit var vy: FloatArray   // velocity y

    /**
     * Both restart at zero on an animated-fill re-init; time drives the oscillation of the
     * emitting wall.
     */
    private var bandOffset = 0f  // accumulator for fractional emission
    private var time = 0f        // emitter clock

    // Current emitter origin in world units.
    var shineX = 0f
        private set
    var shineY = 0f
        private set

    // Solver scratch arrays.
    private lateinit var startX: FloatArray
    /**
     * startX and startY keep each position from before prediction so push can rebuild velocity
     * from the displacement; dpx and dpy are reused, first for position corrections and then for
     * velocity changes.
     */
    private lateinit var startY: FloatArray
    private lateinit var lambda: FloatArray
    /**
     * compression is the density ratio minus one from the last lambda pass, and push reads it in
     * the next substep to weaken gravity on squeezed particles.
     */
    private lateinit var compression: FloatArray
    private lateinit var dpx: FloatArray
    private lateinit var dpy: FloatArray

    // Emitter flow axis; exactly one of the two is non-zero.
    var flowX = 0f
        private set
    var flowY = 1f
        private set

    // Per-particle render data.
    lateinit var surface: FloatArray   // 0..1: are we on the surface?
    lateinit var normalX: FloatArray   // surface normal x
    lateinit var normalY: FloatArray   // surface normal y
    /**
     * temp is advanced only for the LAVA look; new values go to tempNext so the force pass reads
     * every neighbour's temperature from the same step.
     */
    lateinit var temp: FloatArray      // heat level (lava material)
    private lateinit var tempNext: FloatArray
    /**
     * One random value per particle, drawn when the particle is created; the solver never reads
     * it.
     */
    lateinit var seed: FloatArray

    private var scaledDt = 0f          // cached dt for the force kernel

    // Velocity averaged by the last [sampleDensity] call.
    var sampledVx = 0f
        /**
         * Reset at the start of every sampleDensity call, so they describe only the latest sample
         * point and stay zero when that point lies outside the world.
         */
        private set
    var sampledVy = 0f
        private set

    var worldWidth = 0f      // simulation units
        private set
    var worldHeight = 0f
        private set
    var particleSize = 0f
        private set
    /**
     * Multiplying a world coordinate by scaleX gives pixels; the world is always PARTICLES_PER_ROW
     * particles wide, so scaleX follows the view width.
     */
    var scaleX = 1f          // pixels per simulation unit
        private set

    /**
     * densityScale and regularization are recalibrated by updateDensityScale on every initialize,
     * which also sets normalizer and gradientScale.
     */
    private var densityScale = 1f      // rest density
    private var regularization = 100f  // lambda denominator relaxation
    private var normalizer = 1f        // kernel weight at the tensile-correction distance
    private var gradientScale = 1f     // reference gradient for surface detection

    var material: FluidPreset = FluidPresets.water
        private set

    private var intensity = 1f

    /**
     * The fixed seed makes per-particle seed values repeat in the same order across runs.
     */
    private val random = Random(24301)
    /**
     * Repopulated at the end of every initialize and stepped once per frame after the solver
     * substeps.
     */
    val creatureSystem = FishTank()

    // When set, a re-init empties the screen and lets the emitter refill it.
    var animateFill = true

    /**
     * Built once and passed to FluidSolverPool.runParallel on every pass; each receives a
     * half-open index range [start, end).
     */
    private val neighborKernel = FluidSolverPool.RangeTask { start, end -> findNeighbors(start, end) }
    private val lambdaKernel   = FluidSolverPool.RangeTask { start, end -> computeLambdaRange(start, end) }
    private val forceKernel    = FluidSolverPool.RangeTask { start, end -> computePressureRange(start, end) }
    /**
     * Despite its name, this runs computeForces, which fills dpx and dpy with velocity changes
     * rather than moving particles.
     */
    private val advectKernel   = FluidSolverPool.RangeTask { start, end -> computeForces(start, end) }

    // Xorshift state for the wall jitter.
    private var rngState: Int = -1640531527

    /**
     * When an override is given it replaces the material's shine value; initialize uses the result
     * to scale how many rows fill the world.
     */
    val targetSpeed: Float
        get() = speedOverride ?: material.shine

    /**
     * Acceleration scaled by the clamped intensity and the material density; push multiplies it by
     * the substep dt to get a velocity impulse.
     */
    val baseStrength: Float
        get() = gravity * intensity * material.density

    /**
     * Example: 500 active of a 1000 target gives 0.5; with no target, as when animateFill is off,
     * it reports 1.
     */
    val fillRatio: Float
        get() = if (maxParticles == 0) 1f else (activeCount.toFloat() / maxParticles).coerceAtMost(1f)

    val count: Int get() = activeCount

    fun activeParticleCount(): Int = activeCount

    fun getMaterialName(): String = material.id

    fun getTouchPosition(): FloatArray = floatArrayOf(touchX, touchY)
    /**
     * Always false when maxParticles is zero, so it is true only while the emitter still has
     * particles to add.
     */
    fun isFilling(): Boolean = activeCount < maxParticles
    fun hasParticles(): Boolean = activeCount > 0

    fun setIntensity(value: Float) {
        // Values outside 0..MAX_INTENSITY are clamped, so 3 becomes 2 and a negative value turns
        // gravity off.
        intensity = value.coerceIn(0f, MAX_INTENSITY)
    }

    // Configure the simulation for a material id. Only re-inits when the
    // material, speed override or spawn list actually changes.
    fun setMaterial(id: String, speedOverride: Float? = null, creatures: List<CreatureSpawn>? = null) {
        val nextMaterial = FluidPresets.findPreset(id)
        // The preset is compared by identity and the override and spawn list by equality; if all
        // three match, no re-init happens and the running fluid keeps its state.
        if (nextMaterial === material && speedOverride == this.speedOverride && creatures == this.creatures) return
        material = nextMaterial
        this.speedOverride = speedOverride
        this.creatures = creatures
        // Before the first valid resize only the settings are stored, and the next resize
        // initializes with them.
        if (viewWidth > 0 && viewHeight > 0) {
            initialize(viewWidth.toFloat(), viewHeight.toFloat())
        }
    }

    // Re-fit the simulation to a new on-screen size.
    fun resize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        // An unchanged size is ignored, so the fluid is not reset when the same surface size is
        // reported again.
        if (width == viewWidth && height == viewHeight) return
        viewWidth = width
        viewHeight = height
        initialize(width.toFloat(), height.toFloat())
    }

    fun reinitialize() {
        if (viewWidth > 0 && viewHeight > 0) {
            initialize(viewWidth.toFloat(), viewHeight.toFloat())
        }
    }

    fun setTouch(x: Float, y: Float) {
        // Any magnitude is accepted; push normalizes the vector, and updateFlowDirection ignores
        // it inside its deadzone.
        touchX = x
        touchY = y
    }

    // --- Core step ---------------------------------------------------

    // Advance by one frame: feed the emitter, then run the solver in
    // [SUBSTEP_COUNT] substeps.
    fun update(dt: Float) {
        if (dt <= 0f) return
        // Long frames are capped: dt 0.1 becomes about 0.0333, split into two substeps of about
        // 0.0167, which bounds how far particles move per substep.
        val frameDt = min(dt, MAX_FRAME_TIME)
        if (activeCount < maxParticles) {
            // With delayedStart, emission waits until warmupTime reaches WARMUP_DELAY; the frame
            // that crosses that limit still only adds time.
            if (delayedStart && warmupTime < WARMUP_DELAY) {
                warmupTime += frameDt
            } else {
                emit(frameDt)
            }
        }
        // With nothing to solve, elapsed and the creature system stay frozen until the first
        // particles exist.
        if (activeCount == 0) return
        val subDt = frameDt / SUBSTEP_COUNT
        repeat(SUBSTEP_COUNT) { push(subDt) }
        elapsed += frameDt
        // Runs after all substeps, so creatures see this frame's final positions and velocities.
        creatureSystem.update(this, frameDt)
    }

    // One solver substep: apply gravity, predict positions, solve the
    // density constraint and rebuild velocities from the displacement.
    fun push(dt: Float) {
        // Gravity follows the touch vector (y flipped); straight down
        // when it is too short.
        val ax = touchX
        // Example: touch (0.6, 0.8) gives ay -0.8 and length 1, so gravity points along (0.6,
        // -0.8); a vector shorter than FLOW_EPSILON falls back to (0, 1).
        val ay = -touchY
        val len = sqrt(ax * ax + ay * ay)
        if (len > FLOW_EPSILON) { dirX = ax / len; dirY = ay / len }
        else                    { dirX = 0f; dirY = 1f }

        val strength = baseStrength
        val impulseX = dirX * strength * dt
        val impulseY = dirY * strength * dt

        for (i in 0 until activeCount) {
            // Compressed particles receive less gravity.
            val compressionRamp = 1f - (compression[i] / COMPRESSION_LIMIT).coerceIn(0f, 1f)
            // Example: compression 0.01 halves the impulse, 0.02 or more removes it, and zero or
            // negative compression leaves it whole.
            vx[i] += impulseX * compressionRamp
            vy[i] += compressionRamp * impulseY
            // These pre-prediction positions are what the velocity rebuild after the solver
            // subtracts.
            startX[i] = px[i]
            startY[i] = py[i]
            px[i] += vx[i] * dt
            py[i] += vy[i] * dt
        }

        // The grid and pair cache are built once per substep from predicted positions, and all
        // solver iterations reuse those neighbour lists while positions move.
        rebuildNeighbors()

        // Each iteration computes lambdas, applies corrections, then clamps to the walls, so the
        // next iteration's lambdas see in-bounds positions.
        repeat(SOLVER_ITERATIONS) {
            computeLambdas()
            applyPressure()
            clampToBounds()
        }

        val invDt = 1f / dt
        // Caps speed so that the implied displacement over one substep is at most 0.44 world
        // units; dt 1/60 gives a cap of 26.4.
        val velocityCap = 0.44000003f * invDt
        for (i in 0 until activeCount) {
            var reconstructedVx = (px[i] - startX[i]) * invDt
            var reconstructedVy = (py[i] - startY[i]) * invDt
            val speedLen = sqrt(reconstructedVx * reconstructedVx + reconstructedVy * reconstructedVy)
            if (speedLen > velocityCap) {
                val scale = velocityCap / speedLen
                reconstructedVx *= scale
                reconstructedVy *= scale
            }
            vx[i] = reconstructedVx
            vy[i] = reconstructedVy
        }

        // Viscosity, cohesion and heat act on the rebuilt velocities, so they must follow the
        // rebuild; bouncing comes last so reflection acts on the final velocities.
        applyDeltas(dt)
        bounceWalls()
    }

    // Sum of squared constraint gradients around one particle.
    fun computeDensity(index: Int): Float {
        // Scans the cell grid directly instead of the pair cache, because updateDensityScale calls
        // this during initialize before any neighbours are cached.
        val cellX0 = (px[index] / KERNEL_RADIUS).toInt().coerceIn(0, cellCols - 1)
        val cellY0 = (py[index] / KERNEL_RADIUS).toInt().coerceIn(0, cellRows - 1)
        val dyLo = max(0, cellY0 - 1)
        val dyHi = min(cellRows - 1, cellY0 + 1)

        var glX = 0f
        var glY = 0f
        var gradSumSq = 0f
        for (row in dyLo..dyHi) {
            val dxLo = max(0, cellX0 - 1)
            val dxHi = min(cellCols - 1, cellX0 + 1)
            for (col in dxLo..dxHi) {
                var j = cellHead[cellCols * row + col]
                while (j != -1) {
                    if (j != index) {
                        val xij = px[index] - px[j]
                        val yij = py[index] - py[j]
                        val distSq = xij * xij + yij * yij
                        if (distSq < KERNEL_RADIUS_SQ && distSq > 1e-12f) {
                            val distV = sqrt(distSq)
                            val tV = (KERNEL_RADIUS - distV) / KERNEL_NORMALIZER
                            // fG is negative because SPIKY_GRADIENT_SCALE is, and it already
                            // includes the 1 / densityScale factor that computeLambdaRange applies
                            // separately.
                            val fG = SPIKY_GRADIENT_SCALE * tV * tV / distV / densityScale
                            val cX = xij * fG
                            val cY = yij * fG
                            glX += cX
                            glY += cY
                            gradSumSq += cX * cX + cY * cY
                        }
                    }
                    j = nextInCell[j]
                }
            }
        }

        // Same shape as the lambda denominator without regularization: each neighbour's squared
        // gradient plus the squared summed gradient.
        return gradSumSq + glX * glX + glY * glY
    }

    fun computeLambdas() {
        // Each call recomputes pair weights and gradients from current positions, so the
        // correction pass in the same iteration reads fresh cached values.
        FluidSolverPool.runParallel(activeCount, lambdaKernel)
    }

    fun computeLambdaRange(startI: Int, endI: Int) {
        val xList = px
        val yList = py
        val normalizerFactor = 1f / densityScale
        val epsFactor = regularization
        for (p in startI until endI) {
            val xP = xList[p]
            val yP = yList[p]
            val base = p * MAX_NEIGHBORS
            val end = base + nbrCount[p]
            var densRaw = 0f
            var xrData = 0f
            var yrData = 0f
            var rsData = 0f
            for (idx in base until end) {
                val other = nbrs[idx]
                val xij = xP - xList[other]
                val yij = yP - yList[other]
                val distSq = xij * xij + yij * yij
                // Cached pairs beyond the kernel radius, or that drifted apart during iterations,
                // get zero weight and gradient, and computePressureRange skips them by that zero.
                if (distSq < KERNEL_RADIUS_SQ && distSq > 1e-12f) {
                    val tP = (KERNEL_RADIUS_SQ - distSq) / KERNEL_NORMALIZER
                    val weight = KERNEL_SCALE * tP * tP * tP
                    val distV = sqrt(distSq)
                    val tV = (KERNEL_RADIUS - distV) / KERNEL_NORMALIZER
                    val fG = SPIKY_GRADIENT_SCALE * tV * tV / distV
                    pairW[idx] = weight
                    pairGrad[idx] = fG
                    densRaw += weight
                    val cX = fG * normalizerFactor * xij
                    val cY = fG * normalizerFactor * yij
                    xrData += cX
                    yrData += cY
                    rsData += cX * cX + cY * cY
                } else {
                    pairW[idx] = 0f
                    pairGrad[idx] = 0f
                }
            }
            // Example: densRaw / densityScale = 1.02 gives compression 0.02 and a negative lambda
            // that pushes neighbours apart; below rest density lambda turns positive and pulls
            // them in.
            val compData = densRaw * normalizerFactor - 1f
            compression[p] = compData
            lambda[p] = -compData / (rsData + (xrData * xrData + yrData * yrData) + epsFactor)
        }
    }

    // Computes the position corrections in parallel, then applies them.
    fun applyPressure() {
        // Every correction is computed from unchanged positions before any is added; moving
        // particles inside the parallel pass would let ranges read half-updated neighbours.
        FluidSolverPool.runParallel(activeCount, forceKernel)
        for (i in 0 until activeCount) {
            px[i] += dpx[i]
            py[i] += dpy[i]
        }
    }

    fun computePressureRange(startI: Int, endI: Int) {
        val normalizerFactor = 1f / densityScale
        val invW0 = 1f / normalizer
        for (p in startI until endI) {
            val xP = px[p]
            val yP = py[p]
            val lamP = lambda[p]
            var xrData = 0f
            var yrData = 0f
            val base = p * MAX_NEIGHBORS
            val end = base + nbrCount[p]
            for (idx in base until end) {
                val gradSpikyRaw = pairGrad[idx]
                if (gradSpikyRaw == 0f) continue
                val other = nbrs[idx]
                // Tensile correction against particle clumping.
                val tVal = pairW[idx] * invW0
                // Example: where the pair weight equals normalizer, tVal is 1 and 0.001 is
                // subtracted from the lambda sum; the term falls off with the fourth power of
                // tVal.
                val weight = (lamP + lambda[other] + -CORRECTION_STRENGTH * tVal * tVal * tVal * tVal) * normalizerFactor * gradSpikyRaw
                xrData += (xP - px[other]) * weight
                yrData += weight * (yP - py[other])
            }
            val mag = sqrt(xrData * xrData + yrData * yrData)
            // Each correction is limited to 0.22 world units per iteration; a 0.44 correction is
            // halved and keeps its direction.
            if (mag > 0.22000001f) {
                val factor = 0.22000001f / mag
                xrData *= factor
                yrData *= factor
            }
            dpx[p] = xrData
            dpy[p] = yrData
        }
    }

    fun applyDeltas(dt: Float) {
        // Stored in a field because the range task only receives indices; computeForces reads it
        // back.
        scaledDt = dt
        FluidSolverPool.runParallel(activeCount, advectKernel)
        for (i in 0 until activeCount) {
            vx[i] += dpx[i]
            vy[i] += dpy[i]
        }
        // Copied only after all ranges finish, because computeForces reads neighbour temps while
        // it writes tempNext.
        if (material.look == MaterialLook.LAVA) {
            System.arraycopy(tempNext, 0, temp, 0, activeCount)
        }
    }

    fun rebuildNeighbors() {
        buildCellGrid()
        // Must follow buildCellGrid, because findNeighbors walks the cell lists it has just
        // rebuilt.
        FluidSolverPool.runParallel(activeCount, neighborKernel)
    }

    fun findNeighbors(startI: Int, endI: Int) {
        val xList = px
        val yList = py
        val headsList = cellHead
        val nextList = nextInCell
        val arrList = nbrs
        val cntList = nbrCount
        val colsLim = cellCols
        val rowsLim = cellRows

        for (p in startI until endI) {
            val base = p * MAX_NEIGHBORS
            val xP = xList[p]
            val yP = yList[p]
            val cellX = (xP / KERNEL_RADIUS).toInt().coerceIn(0, colsLim - 1)
            val cellY = (yP / KERNEL_RADIUS).toInt().coerceIn(0, rowsLim - 1)

            var count = 0
            val yLow = max(0, cellY - 1)
            val yHigh = min(rowsLim - 1, cellY + 1)

            for (nY in yLow..yHigh) {
                val xLow = max(0, cellX - 1)
                val xHigh = min(colsLim - 1, cellX + 1)
                for (nX in xLow..xHigh) {
                    var head = headsList[nY * colsLim + nX]
                    // Once MAX_NEIGHBORS are found, the rest are dropped in scan order,
                    // lowest-indexed cells first.
                    while (head != -1 && count < MAX_NEIGHBORS) {
                        if (head != p) {
                            val xNear = xP - xList[head]
                            val yNear = yP - yList[head]
                            // This squared cut-off is larger than KERNEL_RADIUS_SQ, so pairs
                            // slightly outside the kernel are cached too, and a cached pair that
                            // moves into range during iterations still counts, since the kernels
                            // apply their own distance test.
                            if (xNear * xNear + yNear * yNear < 1.4641001f) {
                                arrList[count + base] = head
                                count++
                            }
                        }
                        head = nextList[head]
                    }
                }
            }
            cntList[p] = count
        }
    }

    fun buildCellGrid() {
        // Lists are rebuilt from scratch, and each particle is pushed at the head, so a cell's
        // list runs from the highest index down.
        cellHead.fill(-1)
        for (i in 0 until activeCount) {
            // Out-of-world positions clamp into the border cells instead of indexing past the
            // grid.
            val cX = (px[i] / KERNEL_RADIUS).toInt().coerceIn(0, cellCols - 1)
            val cY = (py[i] / KERNEL_RADIUS).toInt().coerceIn(0, cellRows - 1)
            val cell = cY * cellCols + cX
            nextInCell[i] = cellHead[cell]
            cellHead[cell] = i
        }
    }

    // Viscosity, cohesion, surface detection and (for lava) heat transfer.
    fun computeForces(startI: Int, endI: Int) {
        val dtScale = scaledDt
        val matDef = material
        // Cohesion is active only when this product is positive, and because it includes dt it
        // acts as an impulse, not an acceleration.
        val pressureScale = matDef.buoyancy * gravity * dtScale
        val isLavaI = matDef.look == MaterialLook.LAVA
        val xList = px
        val yList = py
        val uxList = vx
        val uyList = vy
        val outXList = dpx
        val outYList = dpy
        val nbrsArr = nbrs
        val nbrCntArr = nbrCount
        val tempList = temp

        for (i in startI until endI) {
            val xI = xList[i]
            val yI = yList[i]
            val vxI = uxList[i]
            val vyI = uyList[i]
            var accVx = 0f
            var accCx = 0f
            var accVy = 0f
            var accCy = 0f
            var accNx = 0f
            var accNy = 0f
            var accGr = 0f

            val base = i * MAX_NEIGHBORS
            val end = base + nbrCntArr[i]

            for (idx in base until end) {
                val j = nbrsArr[idx]
                val xij = xI - xList[j]
                val yij = yI - yList[j]
                val distSq = xij * xij + yij * yij
                if (distSq < KERNEL_RADIUS_SQ && distSq > 1e-12f) {
                    val tPoly6 = (KERNEL_RADIUS_SQ - distSq) / KERNEL_NORMALIZER
                    val w = KERNEL_SCALE * tPoly6 * tPoly6 * tPoly6
                    accVx += (uxList[j] - vxI) * w
                    accVy += (uyList[j] - vyI) * w
                    accNx += xij * w
                    accNy += yij * w

                    if (pressureScale > 0f) {
                        // Cohesion pulls neighbours together.
                        val r = sqrt(distSq)
                        val q = r / KERNEL_RADIUS
                        // Example: q = 0.5 at r = 0.55 gives gpi of about 1.818; the pull is zero
                        // at q = 0 and at q = 1.
                        val gpi = 4f * q * (1f - q) / r
                        accCx -= xij * gpi
                        accCy -= yij * gpi
                    }

                    if (isLavaI) {
                        accGr += (tempList[j] - tempList[i]) * w
                    }
                }
            }

            // Hot lava is thinner.
            var visCoeff = matDef.viscosity
            if (isLavaI) {
                // Example: t = 1 scales viscosity by 0.8 and t = 0 by 1.8.
                visCoeff *= 1.8f - tempList[i]
            }

            // These are velocity changes, not positions; applyDeltas adds them to vx and vy.
            outXList[i] = accVx * visCoeff / densityScale + pressureScale * accCx
            outYList[i] = visCoeff * accVy / densityScale + pressureScale * accCy

            val gLen = sqrt(accNx * accNx + accNy * accNy)
            // Example: gLen / gradientScale = 0.6 gives surface 0.5; ratios at or below 0.35 read
            // as interior and at or above 0.85 as full surface.
            val s = ((gLen / gradientScale - SURFACE_LOW) / 0.5f).coerceIn(0f, 1f)
            surface[i] = s

            if (gLen > 1e-6f) {
                normalX[i] = accNx / gLen
                normalY[i] = accNy / gLen
            } else {
                // A particle with no weighted neighbour offset falls back to a normal of (0, -1),
                // the same value initParticle sets.
                normalX[i] = 0f
                normalY[i] = -1f
            }

            if (isLavaI) {
                val speedI = sqrt(uxList[i] * uxList[i] + uyList[i] * uyList[i])
                val t = tempList[i]
                // Temperature rises by diffusion from hotter neighbours and by friction with
                // speed, relaxes toward AMBIENT_TEMP in the interior, and falls with heat loss at
                // the surface; the result is clamped to 0..1.
                tempNext[i] = (t + dtScale * (accGr * HEAT_DIFFUSION / densityScale
                        - HEAT_LOSS * s * (t + TEMP_OFFSET)
                        + (1f - s) * HEAT_RATE * (AMBIENT_TEMP - t)
                        + FRICTION_HEAT * speedI * (1f - t))).coerceIn(0f, 1f)
            }
        }
    }

    // Band emitter. Each tick it spawns rows of [bandCount] particles
    // along a wall perpendicular to the flow axis; the wall centre
    // oscillates on a sine wave.
    fun emit(dt: Float) {
        time += dt
        // The flow axis can change on any emit call, which moves the emitting wall to another
        // screen edge.
        updateFlowDirection()

        val fx = flowX
        val fy = flowY
        val horizontal = fy == 0f
        val axisLen = if (horizontal) worldHeight else worldWidth

        // The centre swings around the middle of the wall by WAVE_AMPLITUDE of the world width, on
        // either axis; centreVel is half the derivative of that motion and gives new particles a
        // sideways drift.
        val centre = axisLen * 0.5f + worldWidth * WAVE_AMPLITUDE * sin(time * WAVE_FREQUENCY)
        val centreVel = worldWidth * WAVE_AMPLITUDE * WAVE_FREQUENCY * cos(time * WAVE_FREQUENCY) * 0.5f

        if (!horizontal) {
            // Emission starts from the edge the flow leaves: flow toward +y starts at y = 0, flow
            // toward -y at worldHeight.
            shineX = centre
            shineY = if (fy > 0f) 0f else worldHeight
        } else {
            shineX = if (fx > 0f) 0f else worldWidth
            shineY = centre
        }

        // [bandOffset] carries the fractional remainder between ticks.
        val pending = bandOffset + dt * EMIT_SPEED / particleSize
        // Example: dt 1/60 at EMIT_SPEED 30 and particleSize 0.682 adds about 0.733, so a band
        // comes out on most frames and the remainder carries over.
        val bandsThisFrame = pending.toInt()
        bandOffset = pending - bandsThisFrame

        // Centres bandCount slots, spaced one particleSize apart, on centre.
        val wallStart = centre - (bandCount - 1) * particleSize * 0.5f

        for (b in 0 until bandsThisFrame) {
            // Earlier bands of the same tick start farther in: with two bands, b = 0 sits 1.6 and
            // b = 1 sits 0.6 particle sizes from the edge.
            val packetBackDist = 0.6f * particleSize + (bandsThisFrame - 1 - b) * particleSize
            for (k in 0 until bandCount) {
                // Stops mid-band once the target is reached, after bandOffset has already been
                // reduced for this tick.
                if (activeCount >= maxParticles) return

                // Every other slot is offset a little along the wall.
                val along = (k * particleSize + wallStart + (if ((b + k) % 2 == 0) 0f else 0.2f * particleSize))
                    .coerceIn(particleSize, axisLen - particleSize)

                if (!horizontal) {
                    px[activeCount] = along
                    py[activeCount] = if (fy > 0f) packetBackDist else worldHeight - packetBackDist
                    vx[activeCount] = centreVel
                    vy[activeCount] = fy * EMIT_SPEED
                } else {
                    px[activeCount] = if (fx > 0f) packetBackDist else worldWidth - packetBackDist
                    py[activeCount] = along
                    vx[activeCount] = fx * EMIT_SPEED
                    vy[activeCount] = centreVel
                }
                // Emitted particles reset their render state and start at INITIAL_TEMPERATURE.
                initParticle(activeCount, INITIAL_TEMPERATURE)
                activeCount++
            }
        }
    }

    // Re-pick the flow axis from the touch vector. The current axis gets a
    // [FLOW_BIAS] advantage so diagonals don't oscillate.
    fun updateFlowDirection() {
        val ax = touchX
        val ay = -touchY
        // A touch inside the deadzone keeps the current axis, so small vectors never flip it.
        if (ax * ax + ay * ay < FLOW_DEADZONE * FLOW_DEADZONE) return
        val lastFlowVertical = flowX == 0f
        val nextFlowHorizontal = if (lastFlowVertical) {
            // Example: on a vertical axis, touch (1, 0.9) stays vertical because 1 does not exceed
            // 0.9 × 1.3 = 1.17.
            abs(ax) > abs(ay) * FLOW_BIAS
        } else {
            abs(ax) * FLOW_BIAS > abs(ay)
        }
        if (nextFlowHorizontal) {
            flowX = if (ax > 0f) 1f else -1f
            flowY = 0f
            return
        }
        flowX = 0f
        flowY = if (ay > 0f) 1f else -1f
    }

    fun initParticle(idx: Int, startTemp: Float) {
        surface[idx] = 0f
        normalX[idx] = 0f
        normalY[idx] = -1f
        compression[idx] = 0f
        // Clamped so fill particles at 1 and emitted particles at INITIAL_TEMPERATURE both start
        // in the 0..1 range the lava update keeps.
        temp[idx] = startTemp.coerceIn(0f, 1f)
        seed[idx] = random.nextFloat()
    }

    // Normalized density at a world-space point; also stores the
    // kernel-weighted velocity there in [sampledVx] / [sampledVy].
    fun sampleDensity(x: Float, y: Float): Float {
        var density = 0f
        sampledVx = 0f
        sampledVy = 0f
        // A point outside the world, or an empty fluid, returns 0 with zero sampled velocity.
        if (activeCount != 0 && !(x < 0f) && !(y < 0f) && !(x > worldWidth) && !(y > worldHeight)) {
            val cX = (x / KERNEL_RADIUS).toInt().coerceIn(0, cellCols - 1)
            val cY = (y / KERNEL_RADIUS).toInt().coerceIn(0, cellRows - 1)
            val yL = max(0, cY - 1)
            val yH = min(cellRows - 1, cY + 1)
            for (nY in yL..yH) {
                val xL = max(0, cX - 1)
                val xH = min(cellCols - 1, cX + 1)
                for (nX in xL..xH) {
                    // Uses the grid from the latest buildCellGrid, which holds the predicted
                    // positions from the start of a substep.
                    var j = cellHead[cellCols * nY + nX]
                    while (j != -1) {
                        val dx = x - px[j]
                        val dy = y - py[j]
                        val w = kernelWeight(dx * dx + dy * dy)
                        if (w > 0f) {
                            density += w
                            sampledVx += vx[j] * w
                            sampledVy += vy[j] * w
                        }
                        j = nextInCell[j]
                    }
                }
            }

            // The velocity is averaged over raw weights before density is normalized by
            // densityScale.
            if (density > 1e-6f) {
                sampledVx /= density
                sampledVy /= density
            }
            density /= densityScale
        }
        return density
    }

    // Hard wall clamp with a small random push back inside.
    fun clampToBounds() {
        // margin keeps every particle centre at least half a particle inside each wall.
        val margin = particleSize * 0.5f
        val maxX = worldWidth - margin
        val maxY = worldHeight - margin
        for (i in 0 until activeCount) {
            // The jitter of up to 0.055 keeps clamped particles from landing on one identical
            // coordinate.
            if (px[i] < margin)     px[i] = nextRandom() + margin
            else if (px[i] > maxX)  px[i] = maxX - nextRandom()
            if (py[i] < margin)     py[i] = nextRandom() + margin
            else if (py[i] > maxY)  py[i] = maxY - nextRandom()
        }
    }

    fun bounceWalls() {
        val glow = material.glow
        val decay = material.decay
        val margin = particleSize * 0.5f
        val maxX = worldWidth - margin
        val maxY = worldHeight - margin

        for (i in 0 until activeCount) {
            // Only particles moving outward reflect; glow scales the reflected normal speed and
            // decay the speed along the wall.
            if (px[i] <= margin && vx[i] < 0f) { vx[i] = -vx[i] * glow; vy[i] *= decay }
            else if (px[i] >= maxX && vx[i] > 0f) { vx[i] = -vx[i] * glow; vy[i] *= decay }

            if (py[i] <= margin && vy[i] < 0f) { vy[i] = -vy[i] * glow; vx[i] *= decay }
            else if (py[i] >= maxY && vy[i] > 0f) { vy[i] = -vy[i] * glow; vx[i] *= decay }
        }
    }

    // Drops a 6x6 block of particles near the top centre while any
    // particles are active and capacity remains.
    fun emitFill() {
        // With no active particles this does nothing; otherwise it adds up to 36 particles,
        // bounded by capacity rather than maxParticles.
        if (activeCount == 0) return
        val left = worldWidth * 0.5f - 6 * particleSize * 0.5f
        for (row in 0 until 6) {
            for (col in 0 until 6) {
                if (activeCount >= capacity) return
                px[activeCount] = col * particleSize + left
                // Rows start one particleSize from y = 0 and stack toward larger y, each particle
                // given a vy of gravity * 0.1.
                py[activeCount] = particleSize + row * particleSize
                vx[activeCount] = 0f
                vy[activeCount] = gravity * 0.1f
                initParticle(activeCount, 1f)
                activeCount++
            }
        }
    }

    // Poly6 density of one particle from its neighbours.
    fun computeNeighborDensity(i: Int): Float {
        var density = 0f
        val cX = (px[i] / KERNEL_RADIUS).toInt().coerceIn(0, cellCols - 1)
        val cY = (py[i] / KERNEL_RADIUS).toInt().coerceIn(0, cellRows - 1)
        val yL = max(0, cY - 1)
        val yH = min(cellRows - 1, cY + 1)

        for (nY in yL..yH) {
            val xL = max(0, cX - 1)
            val xH = min(cellCols - 1, cX + 1)
            for (nX in xL..xH) {
                var j = cellHead[cellCols * nY + nX]
                while (j != -1) {
                    if (j != i) {
                        val dx = px[i] - px[j]
                        val dy = py[i] - py[j]
                        // Self is skipped, and kernelWeight returns zero for coincident or
                        // out-of-range pairs.
                        density += kernelWeight(dx * dx + dy * dy)
                    }
                    j = nextInCell[j]
                }
            }
        }
        return density
    }

    // Calibrates the rest density from the densest particle and the
    // solver regularization from the gradients of the dense particles.
    fun updateDensityScale() {
        var maxDensity = 0f
        for (i in 0 until activeCount) {
            val d = computeNeighborDensity(i)
            if (d > maxDensity) maxDensity = d
        }
        // Example: a densest particle at 3.2 sets densityScale to 3.2, so particles at 2.24 or
        // more count as dense below.
        densityScale = maxDensity.coerceAtLeast(1e-6f)
        val denseThreshold = maxDensity * 0.7f
        var gradSum = 0f
        var denseCount = 0
        for (i in 0 until activeCount) {
            if (computeNeighborDensity(i) >= denseThreshold) {
                // densityScale has just been set, and computeDensity divides by it, so this loop
                // must come after it.
                gradSum += computeDensity(i)
                denseCount++
            }
        }
        // The mean gradient sum of dense particles, times REGULARIZATION_FACTOR, becomes the
        // relaxation term of every lambda denominator; with no dense particles the mean falls back
        // to 1.
        regularization = ((if (denseCount > 0) gradSum / denseCount else 1f) * REGULARIZATION_FACTOR).coerceAtLeast(0.0001f)
    }

    // Magnitude of the kernel-weighted offset sum around one particle.
    fun surfaceGradient(index: Int): Float {
        val cX = (px[index] / KERNEL_RADIUS).toInt().coerceIn(0, cellCols - 1)
        val cY = (py[index] / KERNEL_RADIUS).toInt().coerceIn(0, cellRows - 1)
        val yL = max(0, cY - 1)
        val yH = min(cellRows - 1, cY + 1)
        var gradX = 0f
        var gradY = 0f
        for (nY in yL..yH) {
            val xL = max(0, cX - 1)
            val xH = min(cellCols - 1, cX + 1)
            for (nX in xL..xH) {
                var j = cellHead[cellCols * nY + nX]
                while (j != -1) {
                    if (j != index) {
                        val xij = px[index] - px[j]
                        val yij = py[index] - py[j]
                        val w = kernelWeight(xij * xij + yij * yij)
                        gradX += xij * w
                        gradY += yij * w
                    }
                    j = nextInCell[j]
                }
            }
        }

        // In this class it is called only by initialize to set gradientScale, and computeForces
        // divides its own gLen by that reference.
        return sqrt(gradX * gradX + gradY * gradY)
    }

    // Sets up world size, buffers, the settled starting block and the
    // calibration, then bumps [version].
    fun initialize(width: Float, height: Float) {
        // Example: a 1080 by 2400 px view gives worldWidth 19.096, scaleX about 56.56 and
        // worldHeight about 42.44.
        particleSize = 0.68200004f
        worldWidth = PARTICLES_PER_ROW * particleSize
        scaleX = width / worldWidth
        worldHeight = height / scaleX
        // The acceleration that covers worldHeight from rest in FALL_TIME seconds, from h = g t² /
        // 2.
        gravity = worldHeight * 2f / (FALL_TIME * FALL_TIME)
        normalizer = kernelWeight(0.10890001f).coerceAtLeast(1e-12f)

        // Rows scale with targetSpeed; capacity adds EXTRA_CAPACITY slots beyond the settled
        // block, which emitFill can use, and is never below 64.
        val rows = (targetSpeed * worldHeight / particleSize / FILL_SCALE).roundToInt().coerceAtLeast(1)
        capacity = (rows * PARTICLES_PER_ROW + EXTRA_CAPACITY).coerceAtLeast(64)

        // Reuse the buffers when the capacity is unchanged.
        val reuse = this::px.isInitialized && px.size == capacity
        // When capacity changes every particle array is replaced, so references taken before this
        // call can point at old arrays; version changes on every call.
        if (!reuse) {
            px = FloatArray(capacity)
            py = FloatArray(capacity)
            vx = FloatArray(capacity)
            vy = FloatArray(capacity)
            startX = FloatArray(capacity)
            startY = FloatArray(capacity)
            lambda = FloatArray(capacity)
            dpx = FloatArray(capacity)
            dpy = FloatArray(capacity)
            compression = FloatArray(capacity)
            surface = FloatArray(capacity)
            normalX = FloatArray(capacity)
            normalY = FloatArray(capacity)
            temp = FloatArray(capacity)
            tempNext = FloatArray(capacity)
            seed = FloatArray(capacity)
        }

        // Settled block of staggered rows from the bottom up.
        activeCount = 0
        // Odd rows shift a quarter particle along x, and rows stack from worldHeight -
        // particleSize toward smaller y.
        for (row in 0 until rows) {
            for (col in 0 until PARTICLES_PER_ROW) {
                if (activeCount >= capacity) break
                px[activeCount] = particleSize * 0.5f + col * particleSize + (if (row % 2 == 0) 0f else particleSize * 0.25f)
                py[activeCount] = worldHeight - particleSize - row * particleSize
                vx[activeCount] = 0f
                vy[activeCount] = 0f
                initParticle(activeCount, INITIAL_TEMPERATURE)
                activeCount++
            }
        }

        cellCols = (worldWidth / KERNEL_RADIUS).toInt() + 1
        cellRows = (worldHeight / KERNEL_RADIUS).toInt() + 1
        // cellHead depends on world height, which can change without any capacity change, so its
        // size is checked separately.
        if (!reuse || cellHead.size != cellCols * cellRows) {
            cellHead = IntArray(cellCols * cellRows)
        }
        if (!reuse) {
            nextInCell = IntArray(capacity)
            nbrCount = IntArray(capacity)
            nbrs = IntArray(capacity * MAX_NEIGHBORS)
            pairW = FloatArray(capacity * MAX_NEIGHBORS)
            pairGrad = FloatArray(capacity * MAX_NEIGHBORS)
        }

        // Calibration runs on the full settled block, before animateFill empties it, so
        // densityScale reflects a packed fluid.
        buildCellGrid()
        updateDensityScale()
        // Reference gradient taken from a particle in the last spawned row.
        gradientScale = surfaceGradient(activeCount - 15).coerceAtLeast(1e-6f)

        // Without animateFill, maxParticles stays zero and the settled block is kept with no
        // emitter.
        maxParticles = 0
        if (animateFill) {
            // Empty the screen; the emitter refills up to the settled count.
            maxParticles = activeCount
            activeCount = 0
            // Example: 1000 settled particles give 682 / 48 ≈ 14.2, so bands of 15; the result is
            // clamped to 5..22.
            bandCount = ceil(maxParticles * particleSize / 48f).toInt().coerceIn(5, 22)
            bandOffset = 0f
            time = 0f
            warmupTime = 0f
            shineX = worldWidth * 0.5f
            shineY = 0f
            flowX = 0f
            flowY = 1f
        }
        // Creatures are repopulated after particles are placed, and version changes last, once
        // every buffer is consistent.
        creatureSystem.populate(this, creatures)
        version++
    }

    // Poly6 kernel weight for a squared distance.
    fun kernelWeight(distSq: Float): Float {
        // Example: distSq 0.61 gives (0.6 / 1.331)³ × 1.5667 ≈ 0.1435; zero, negative and
        // at-or-beyond-radius inputs give 0.
        if (distSq <= 0f || distSq >= KERNEL_RADIUS_SQ) return 0f
        val tPoly6 = (KERNEL_RADIUS_SQ - distSq) / KERNEL_NORMALIZER
        return KERNEL_SCALE * tPoly6 * tPoly6 * tPoly6
    }

    // Xorshift jitter in [0, 0.05 * kernel radius).
    fun nextRandom(): Float {
        val state = rngState
        val mixed = state xor (state shl 13)
        val mixed2 = mixed xor (mixed ushr 17)
        rngState = mixed2 xor (mixed2 shl 5)
        // The top 24 state bits over 16777216 give [0, 1), which the two factors then scale to [0,
        // 0.055).
        return (rngState ushr 8).toFloat() / 16777216f * 0.05f * 1.1f
    }

    companion object {
        /**
         * Sets the pair-cache stride and the cap on neighbours per particle; nbrs, pairW and
         * pairGrad are sized by it whenever they are reallocated.
         */
        const val MAX_NEIGHBORS = 40 // pair-cache cap
        const val NEIGHBOR_RADIUS = 1.21f
        const val PRESSURE_STEP_FRACTION = 0.2f
        const val COMPRESSION_LIMIT = 0.02f
        const val FLOW_EPSILON = 0.05f
        const val PARTICLES_PER_ROW = 28
        const val INITIAL_TEMPERATURE = 0.62f
        const val FILL_SCALE = 0.925f
        const val EXTRA_CAPACITY = 300
        const val SUBSTEP_COUNT = 2
        const val MAX_FRAME_TIME = 0.033333335f
        const val VELOCITY_STEP_FRACTION = 0.4f
        const val FALL_TIME = 0.9f
        const val WARMUP_DELAY = 1.5f
        const val EMIT_SPEED = 30f
        const val BAND_RATE = 1.6f
        const val WAVE_AMPLITUDE = 0.14f
        const val WAVE_FREQUENCY = 2.2f
        const val FLOW_DEADZONE = 0.35f
        const val FLOW_BIAS = 1.3f
        const val MAX_INTENSITY = 2f
        const val SURFACE_LOW = 0.35f
        const val SURFACE_HIGH = 0.85f
        const val HEAT_DIFFUSION = 0.8f
        const val HEAT_LOSS = 0.7f
        const val AMBIENT_TEMP = 0.62f
        const val HEAT_RATE = 0.8f
        const val FRICTION_HEAT = 0.03f
        const val KERNEL_RADIUS = 1.1f
        const val KERNEL_RADIUS_SQ = 1.21f
        const val KERNEL_NORMALIZER = 1.3310001f
        const val KERNEL_SCALE = 1.5666815f
        const val SPIKY_GRADIENT_SCALE = -14.323945f
        const val REGULARIZATION_FACTOR = 0.1f
        const val CORRECTION_STRENGTH = 0.001f
        const val TEMP_OFFSET = 0.3f
        const val SOLVER_ITERATIONS = 4
    }
}
