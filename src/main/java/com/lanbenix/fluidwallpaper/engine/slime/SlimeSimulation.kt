/*
 * Simulates a deformable surface as a grid of cells that touches dent, smear, drag and brush,
 * using Verlet integration in which each cell's velocity is its position minus its previous
 * position. Pointer input goes through onTouchEvent or enqueueEvent into a concurrent queue. That
 * queue is drained at the start of step, which binds each down to one of five particle slots and
 * then runs the edge drag, spring integration, stroke stamping, nap brushing, constraint passes
 * and memory decay. Each cell also keeps a memory offset that its springs return to, a held weight
 * from grabbing and a two-part nap direction. resize must run first: step, reset, saveState and
 * restoreState return early while gridWidth is 0, and sampleAt and the public arrays need the
 * allocated grid.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.view.MotionEvent
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class SlimeSimulation {

    companion object {
        /**
         * Action codes carried by PointerSample. MOVE and UP differ from MotionEvent's values, so
         * enqueueEvent must be given these codes. processEvents acts only on DOWN, MOVE, UP and
         * CANCEL.
         */
        const val ACTION_DOWN = 0x00
        const val ACTION_MOVE = 0x01
        const val ACTION_UP = 0x02
        const val ACTION_CANCEL = 0x03
        const val ACTION_POINTER_DOWN = 0x05
        const val STEP_SIZE_INT = 1
        const val NEIGHBOR_LIMIT = 8
        const val GRID_COLS_DEFAULT = 44
        /**
         * Number of constraint passes per sub-step; resize also adds this many rows below the
         * view.
         */
        const val SOLVER_PASSES = 2
        /**
         * moveParticle and pullParticle are given sub / 2f and (sub + 1) / 2f, so the sub-steps
         * cover the fractions 0 to 1 of a stroke only while this is 2.
         */
        const val SUB_STEPS = 2
        /**
         * step never advances more than this per call, so a stalled frame moves the springs by at
         * most 1/30 s.
         */
        const val FRAME_TIME = 1f / 30f
        const val BASE_RADIUS_UNIT = 46f
        const val BASE_SPREAD = 56f
        /**
         * Speed, in pixels per second divided by scale, below which a touch gains life in step.
         */
        const val BASE_DRAG = 60f
        const val BRUSH_WEIGHT = 0.35f
        const val HALF_FRICTION = 0.8f
        const val SPREAD_RATIO = 1.6f
        /**
         * Speed divisor in the mass target: at firmness 1, a touch moving 900 scaled px/s gets
         * half the target weight.
         */
        const val BLOB_SIZE = 900f
        const val PAIR_REST = 0.5f
        const val TOUCH_FALLOFF = 0.9f
        const val MIN_STIFFNESS = 0.5f
        const val MIN_WEIGHT = 0.15f
        const val RETAIN_HIGH = 0.95f
        const val RADIUS_MULT = 1.8f
        const val SHARP_GAIN = 3.5f
        const val DAMP_DEFAULT = 0.85f
        const val QUARTER_WEIGHT = 0.25f
        const val SPRING_HIGH = 0.9f
        const val CURL_WEIGHT = 0.6f
        const val SMALL_BLEND = 0.08f
        const val NAP_FACTOR = 0.7f
        const val HALF_GAIN = 0.5f
        const val HALF_DRAG = 0.5f
        const val NAP_SHARPNESS = 0.22f
        const val NAP_LIMIT = 6f
        const val EPSILON_SMALL = 0.0005f
        const val NEAR_WEIGHT = 0.12f
        const val QUARTER_RADIUS = 0.25f
        const val PRESSURE_LIMIT = 50f
        const val LARGE_BLEND = 0.6f
        const val WIDE_RADIUS = 1.75f
        const val HALF_SCALE = 0.5f
        const val SMALL_PULL = 0.18f
        const val SPEED_FACTOR = 0.7f
        const val MAX_SPEED = 600f
        const val HIGH_BLEND = 0.8f
        const val TINY_WEIGHT = 0.12f
        const val SEQUIN_LIMIT = 300f
        const val HIGH_DAMP = 0.8f
        const val LOW_DAMP = 0.2f
        const val PASTE_LIMIT = 260f
        const val PULL_SCALE_HIGH = 1.3f
        const val PULL_SCALE_LOW = 1.1f
        const val VISCOSITY_TINY = 0.15f
        const val DRAG_WEIGHT = 0.3f
        const val FRICTION_HIGH = 0.85f
        const val REACH_FACTOR = 2.6f
        const val FORCE_WEIGHT_HALF = 0.45f
        /**
         * Length of each particle's four neighbour arrays, so a grab records at most this many
         * cells.
         */
        const val PARTICLE_CAPACITY = 1600
        const val BLEND_RATIO = 0.55f
        const val MAX_GAIN = 1.5f
        const val MAX_SCALE = 3f
        const val SPREAD_LARGE = 1.4f
        const val ELASTIC_LOW = 0.6f
        const val SPEED_LIMIT = 2.5f
        const val WIDTH_SCALE = 1.25f
        const val STRONG_RADIUS = 1.6f
        const val DECAY_MINOR = 0.3f
        const val WAVE_WEIGHT = 0.12f
        const val BOUNCE_BASE = 1.3f
        const val GRAVITY_LIKE = 2.5f
        const val PRESSURE_FACTOR = 0.8f
        const val DRAG_SMALL = 0.04f

        /**
         * Example: softness 1, stickiness 0.5 and plasticity 0.2 give a strength factor of 0.4, so
         * the radius is 46 * (1.2 + 1.5) = 124.2 before maxForce multiplies it by scale.
         */
        fun getRadius(p: SlimePhysics): Float {
            return p.softness * BASE_RADIUS_UNIT * (getStrengthFactor(p) * 3f + 1.5f)
        }

        /**
         * Exposed as density; gatherNeighbors records no grab when this is below 0.3.
         */
        fun getStrengthFactor(p: SlimePhysics): Float {
            return p.stickiness * (1 - p.plasticity)
        }
    }

    // internal state

    private class SlimeParticle(var id: Int) {
        /**
         * prevX/prevY hold the newest reported pointer position; processEvents overwrites them on
         * every move.
         */
        var prevX = 0f; var prevY = 0f
        /**
         * velX/velY hold the pointer position as of the previous step. edgeAdvect subtracts them
         * from prevX/prevY to get the motion, then copies prevX/prevY into them.
         */
        var velX = 0f; var velY = 0f
        /**
         * Snapshot of velX/velY taken at the start of each step, so the stroke is interpolated
         * from last step's position to the newest one.
         */
        var startX = 0f; var startY = 0f
        /**
         * Interpolated touch position at the end of the current sub-step, set by moveParticle.
         */
        var posX = 0f; var posY = 0f
        /**
         * Smoothed speed in pixels per second divided by scale.
         */
        var speed = 0f
        /**
         * Smoothed velocity in pixels per second, eased 25% per step toward the measured value.
         */
        var forceX = 0f; var forceY = 0f
        /**
         * Press weight, eased in step toward a target that rises with life and falls with speed.
         */
        var mass = 0f
        /**
         * Seconds spent below BASE_DRAG. It drains four times as fast while the touch moves
         * faster.
         */
        var life = 0f
        /**
         * Incremented each time the slot is claimed and never reset; it is passed out through
         * forEachParticle.
         */
        var steps = 0
        var active = false
        /**
         * Number of valid neighbour entries; zero turns off dragParticle for this touch.
         */
        var neighborCount = 0

        val neighborIndices = IntArray(PARTICLE_CAPACITY)
        val neighborWeights = FloatArray(PARTICLE_CAPACITY)
        /**
         * neighborDistances and neighborOffsets store each recorded cell's X and Y position at
         * touch-down, which dragParticle treats as the cell's anchor.
         */
        val neighborDistances = FloatArray(PARTICLE_CAPACITY)
        val neighborOffsets = FloatArray(PARTICLE_CAPACITY)
        /**
         * Touch-down point; dragParticle measures the drift from here.
         */
        var targetX = 0f
        var targetY = 0f
        /**
         * Grab factor between 0 and touchScale, set by dragParticle. applyForces scales its dent
         * by 1 minus this value.
         */
        var distance = 0f
    }

    /**
     * action holds one of this class's ACTION_ codes, not a MotionEvent code.
     */
    private class PointerSample(val pointerId: Int, val x: Float, val y: Float, val action: Int)

    // dimensions
    var gridWidth = 0
        private set
    var gridHeight = 0
        private set
    var viewWidth = 0
        private set
    var viewHeight = 0
        private set
    /**
     * width / 41. Example: a 1080 px wide view gives about 26.34 px per cell.
     */
    var cellSize = 1f
        private set
    /**
     * Rest grid origin one cell above and left of the view, so column 0 and row 0 lie off screen.
     */
    private var originX = 0f
    private var originY = 0f
    private var scale = 1f

    /**
     * Read live each sub-step, so a change takes effect on the next step. restoreState rejects
     * blobs saved under a different material name.
     */
    var params: SlimePreset = SlimePreset.presets.first()

    /** Strength at the brush centre. */
    val strength: Float get() = BASE_SPREAD * scale * params.physics.softness
    /**
     * Base radius for dents, smears and grabs: 46 px times scale and softness.
     */
    val brushRadius: Float get() = BASE_RADIUS_UNIT * scale * params.physics.softness
    /**
     * Drift beyond which dragParticle drops a grab; also widens the displacement cap in
     * relaxConstraints.
     */
    val maxForce: Float get() = getRadius(params.physics) * scale
    /**
     * Scales how strongly grabbed cells follow the touch, and gates grabbing at 0.3.
     */
    val density: Float get() = getStrengthFactor(params.physics)

    // surface streak field
    lateinit var posX: FloatArray
        private set
    lateinit var posY: FloatArray
        private set
    /**
     * Height per cell; negative values are pressed in. All grid arrays are indexed row * gridWidth
     * + col.
     */
    lateinit var posZ: FloatArray
        private set
    /**
     * Previous positions for Verlet. Any correction applied to both pos and prev moves a cell
     * without giving it velocity.
     */
    private lateinit var prevX: FloatArray
    private lateinit var prevY: FloatArray
    private lateinit var prevZ: FloatArray
    /**
     * Rest grid laid out by resize and left unchanged afterwards.
     */
    lateinit var restX: FloatArray
        private set
    lateinit var restY: FloatArray
        private set
    /**
     * Memory offsets from rest. The springs in integrate pull toward rest plus memory, and
     * decayMemory lets the memory follow the shape and fade.
     */
    private lateinit var memX: FloatArray
    private lateinit var memY: FloatArray
    private lateinit var memZ: FloatArray
    /**
     * Nap direction per cell. resize and reset set X to 0 and Y to the preset's napRest.
     */
    lateinit var napX: FloatArray
        private set
    lateinit var napY: FloatArray
        private set
    /**
     * Grab weight from 0 to 1. dragParticle raises it, and decayMemory lowers it by 2.5 per
     * second. While it is high, memory learning is blocked and the displacement cap is wider.
     */
    private lateinit var held: FloatArray

    // pointer streams
    private val events = ConcurrentLinkedQueue<PointerSample>()
    /**
     * Five slots, so at most five touches act at once; a down arriving while all five are active
     * is dropped.
     */
    private val particles = Array(5) { SlimeParticle(-1) }

    // Counts queued pointer events
    val eventCount = AtomicInteger()

    // lifecycle

    fun resize(width: Int, height: Int, ratio: Float) {
        // Same size with a built grid keeps the state, even if ratio changed. Any other call
        // reallocates every array and discards the surface.
        if (width == viewWidth && height == viewHeight && gridWidth > 0) return
        viewWidth = width
        viewHeight = height
        scale = ratio
        cellSize = width / 41f
        // Rows cover the view height plus the off-screen border rows. Example: a 2340 px tall view
        // with 26.34 px cells gives ceil(88.83) + 3 = 92 rows.
        val rows = ceil(height / cellSize).toInt() + SOLVER_PASSES + 1

        // With origin at -cellSize, column 1 sits at x 0 and column 42 at the view width, leaving
        // columns 0 and 43 off screen.
        gridWidth = GRID_COLS_DEFAULT
        gridHeight = rows

        originX = -cellSize
        originY = -cellSize

        val capacity = gridWidth * gridHeight
        posX = FloatArray(capacity); posY = FloatArray(capacity); posZ = FloatArray(capacity)
        prevX = FloatArray(capacity); prevY = FloatArray(capacity); prevZ = FloatArray(capacity)
        restX = FloatArray(capacity); restY = FloatArray(capacity)

        memX = FloatArray(capacity); memY = FloatArray(capacity); memZ = FloatArray(capacity)
        napX = FloatArray(capacity)
        // napY starts at the preset's rest value; napX starts at 0.
        napY = FloatArray(capacity) { params.physics.napRest }
        held = FloatArray(capacity)

        // prev equals pos, so every cell starts at rest with zero velocity; posZ starts at zero
        // from allocation.
        for (row in 0 until gridHeight) {
            for (col in 0 until gridWidth) {
                val i = row * gridWidth + col
                restX[i] = originX + col * cellSize
                restY[i] = originY + row * cellSize
                posX[i] = restX[i]
                posY[i] = restY[i]
                prevX[i] = posX[i]; prevY[i] = posY[i]
            }
        }
    }

    fun reset() {
        // Nothing to reset before resize has built the grid.
        if (gridWidth == 0) return
        val capacity = gridWidth * gridHeight
        val napDefault = params.physics.napRest
        for (i in 0 until capacity) {
            posX[i] = restX[i]; posY[i] = restY[i]; posZ[i] = 0f
            prevX[i] = posX[i]; prevY[i] = posY[i]; prevZ[i] = 0f
            memX[i] = 0f; memY[i] = 0f; memZ[i] = 0f
            napX[i] = 0f; napY[i] = napDefault
            held[i] = 0f
        }
        // Active touches stay active but lose their grab lists, so they stop dragging until the
        // next down.
        for (particle in particles) {
            particle.neighborCount = 0
        }
    }

    /** Writes the streak field as a compact byte blob. */
    fun saveState(): ByteArray? {
        // Returns null while no grid exists.
        if (gridWidth == 0) return null
        val materialBytes = params.material.name.toByteArray()
        val capacity = gridWidth * gridHeight
        // Layout: version 1, name length, name bytes, then columns, rows and cellSize (12 bytes),
        // then 8 floats (32 bytes) per cell. Example: a 5-byte name on a 44 x 92 grid gives 25 +
        // 4048 * 32 = 129,561 bytes.
        val blobSize = 4 + 4 + materialBytes.size + 12 + capacity * 32
        val out = ByteBuffer.allocate(blobSize)
        out.putInt(1).putInt(materialBytes.size).put(materialBytes)
        out.putInt(gridWidth).putInt(gridHeight).putFloat(cellSize)
        for (i in 0 until capacity) {
            // Positions are stored as offsets from rest, so restoreState can rescale them to a
            // different cell size.
            out.putFloat(posX[i] - restX[i]).putFloat(posY[i] - restY[i]).putFloat(posZ[i])

            out.putFloat(memX[i]).putFloat(memY[i]).putFloat(memZ[i])

            out.putFloat(napX[i]).putFloat(napY[i])
        }
        return out.array()
    }

    /** Restores a saved streak field; returns false when the blob does not match or cannot be read. */
    fun restoreState(data: ByteArray): Boolean {
        // Returns false while no grid exists, without reading the blob.
        if (gridWidth == 0) return false
        return try {
            val buf = ByteBuffer.wrap(data)
            // A return inside try still yields false; the version must be 1.
            if (buf.int != 1) return false
            val nameBytes = ByteArray(buf.int)
            buf.get(nameBytes)
            // Material names must match byte-for-byte after decoding with the platform charset.
            if (String(nameBytes) != params.material.name) return false
            val savedCols = buf.int
            val savedRows = buf.int
            // Ratio of current to saved cell size; only the X/Y offsets and memX/memY are scaled.
            // Example: saved 20 px cells restored at 26 px give 1.3.
            val unitScale = cellSize / buf.float
            // All floats are read before any cell is written, so a short or malformed blob throws
            // here and leaves the field untouched.
            val values = FloatArray(savedCols * savedRows * 8)
            buf.asFloatBuffer().get(values)

            for (row in 0 until gridHeight) {
                for (col in 0 until gridWidth) {
                    val i = row * gridWidth + col
                    // Clamps into the saved grid: a taller or wider grid repeats the saved last
                    // row or column, and a smaller one drops the extra saved cells.
                    val src = (minOf(row, savedRows - 1) * savedCols + minOf(col, savedCols - 1)) * 8
                    posX[i] = restX[i] + values[src] * unitScale
                    prevX[i] = posX[i]
                    posY[i] = restY[i] + values[src + 1] * unitScale
                    prevY[i] = posY[i]
                    posZ[i] = values[src + 2]; prevZ[i] = posZ[i]
                    memX[i] = values[src + 3] * unitScale
                    memY[i] = values[src + 4] * unitScale
                    memZ[i] = values[src + 5]

                    napX[i] = values[src + 6]; napY[i] = values[src + 7]
                }
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Translates a MotionEvent into queued samples. Downs and ups use actionIndex, moves queue
     * every pointer, and cancel queues one sample that clears every slot. The counter rises once
     * per call, even for actions that queue nothing.
     */
    fun onTouchEvent(event: MotionEvent) {
        eventCount.incrementAndGet()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val idx = event.actionIndex
                events.add(PointerSample(event.getPointerId(idx), event.getX(idx), event.getY(idx), ACTION_DOWN))
            }

            MotionEvent.ACTION_MOVE -> {
                for (i in 0 until event.pointerCount) {
                    events.add(PointerSample(event.getPointerId(i), event.getX(i), event.getY(i), ACTION_MOVE))
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val idx = event.actionIndex
                events.add(PointerSample(event.getPointerId(idx), event.getX(idx), event.getY(idx), ACTION_UP))
            }

            MotionEvent.ACTION_CANCEL -> {
                events.add(PointerSample(-1, 0f, 0f, ACTION_CANCEL))
            }
        }
    }

    /**
     * action must be one of this class's ACTION_ codes; the sample is applied on the next step.
     */
    fun enqueueEvent(pointerId: Int, x: Float, y: Float, action: Int) {
        eventCount.incrementAndGet()
        events.add(PointerSample(pointerId, x, y, action))
    }

    /**
     * Returns true while the surface should keep animating.
     */
    fun step(frameDelta: Float): Boolean {
        if (gridWidth == 0) return false
        processEvents()
        // Caps the step at FRAME_TIME; the sub-steps split this capped value.
        val dt = minOf(frameDelta, FRAME_TIME)

        // Saved before edgeAdvect overwrites velX/velY, so the stroke runs from last step's
        // position to the newest one.
        for (particle in particles) {
            if (!particle.active) continue
            particle.startX = particle.velX; particle.startY = particle.velY
        }
        // Updates each touch's speed and velocity and drags nearby cells by the pointer's motion
        // since the last step.
        edgeAdvect(dt)
        for (particle in particles) {
            if (!particle.active) continue
            particle.life = if (particle.speed < BASE_DRAG) particle.life + dt
            else maxOf(0f, particle.life - dt * 4f)
        }

        val subDt = dt / SUB_STEPS
        val physics = params.physics
        // True for every surface except PASTE; only these run the nap brushing below.
        val isTouchMaterial = params.material.surface != SlimeSurface.PASTE

        var radiusGrowth = 0f
        var radiusRetract = 0f
        var slide = 0f

        for (sub in 0 until SUB_STEPS) {
            // touched particles gather weight
            for (particle in particles) {
                if (!particle.active) continue
                // The reach goes from 1 to 1.8 as life goes from 0.35 s to 1.6 s. Example: life 2
                // s, firmness 1 and speed 900 give a target of 1.8 / 2 = 0.9; the gain is capped
                // at 1, so mass never passes its target.
                val t = smoothStep(0.35f, 1.6f, particle.life)
                val reach = 0.8f * t + 1f
                val yieldNow = physics.firmness * particle.speed / BLOB_SIZE
                val target = reach / (yieldNow + 1f)
                val gain = minOf(1f, subDt * physics.pressRate)
                particle.mass += (target - particle.mass) * gain
            }

            radiusGrowth = maxOf(radiusGrowth, integrate(subDt))

            for (particle in particles) {
                if (!particle.active) continue
                // Sub-step 0 covers the first half of the stroke and sub-step 1 the second.
                moveParticle(particle, sub / 2f, (sub + 1) / 2f)
            }

            if (isTouchMaterial) {
                for (particle in particles) {
                    if (!particle.active) continue
                    radiusRetract = maxOf(radiusRetract, pullParticle(particle, sub / 2f))
                }
                // Nap relaxation runs only when the preset's napRelax is positive.
                if (physics.napRelax > 0f) {
                    radiusRetract = maxOf(radiusRetract, dampenNapX(physics, subDt))
                }
                if (params.material.surface == SlimeSurface.SEQUIN) {
                    radiusRetract = maxOf(radiusRetract, dampenNapY(subDt))
                }
            }

            // Each pass runs link constraints, then grabs, then dents and rims, then paste
            // bridges; later steps see the earlier steps' corrections.
            repeat(SOLVER_PASSES) {
                relaxConstraints()
                for (particle in particles) {
                    if (!particle.active) continue
                    dragParticle(particle)
                    applyForces(particle)
                }
                resolveCollisions()
            }

            // The slope limit runs only when repose is below 50.
            if (physics.repose < 50f) {
                relaxMemoryZ(physics.repose)
            }
            // Overwritten each sub-step, so only the last sub-step's memory peak decides settling.
            slide = decayMemory(subDt)
        }

        // Keeps moving while any of these hold: a touch is active, events are queued, the peak
        // per-second cell speed exceeds 2.5 * scale, the nap is still changing, or memory above
        // 0.8 * scale is still relaxing.
        val alive = particles.any { it.active }
        val settling = physics.relax >= 0.04f && slide > scale * 0.8f
        val moving = alive || events.isNotEmpty() ||
                radiusGrowth / subDt > scale * 2.5f || radiusRetract > EPSILON_SMALL || settling
        return moving
    }

    /** Samples the surface under a screen point. */
    fun sampleAt(screenX: Float, screenY: Float, out: FloatArray) {
        // Clamping keeps the four sampled cells inside the grid and off the left and top border.
        // With 44 columns, gx stays in 1..41.999, so col is at most 41 and col + 1 at most 42.
        val gx = ((screenX - originX) / cellSize).coerceIn(1f, gridWidth - 2.001f)
        val gy = ((screenY - originY) / cellSize).coerceIn(1f, gridHeight - 2.001f)
        val col = gx.toInt(); val row = gy.toInt()
        val tx = gx - col; val ty = gy - row
        val base = row * gridWidth + col

        fun bilinear(field: FloatArray): Float {
            val top = field[base] + (field[base + 1] - field[base]) * tx
            val bottom = field[base + gridWidth] + (field[base + gridWidth + 1] - field[base + gridWidth]) * tx
            return top + (bottom - top) * ty
        }

        // out needs at least five slots: interpolated X, Y and height, then two slopes.
        out[0] = bilinear(posX); out[1] = bilinear(posY); out[2] = bilinear(posZ)

        // Forward-difference height slopes across the cell's current spacing, with the divisor
        // floored at 1 px so collapsed cells do not produce huge values.
        out[3] = (posZ[base + 1] - posZ[base]) / maxOf(1f, posX[base + 1] - posX[base])
        out[4] = (posZ[base + gridWidth] - posZ[base]) / maxOf(1f, posY[base + gridWidth] - posY[base])
    }

    // streak integration

    /** One Verlet integration sub-step. Returns the largest per-cell velocity. */
    private fun integrate(subDt: Float): Float {
        // The returned peak is the largest sum of |vx|, |vy| and |vz| per sub-step among interior
        // cells, plus |vz| of border cells.
        val physics = params.physics
        // Velocity retention per sub-step. Example: viscosity 3 at subDt 1/60 keeps exp(-0.05),
        // about 95%.
        val memoryRetain = exp(-physics.viscosity * subDt)
        val springWeak = physics.stiffness * subDt * subDt
        // Heights spring toward memory 1.6 times as stiffly as X/Y positions.
        val springStrong = physics.stiffness * 1.6f * subDt * subDt
        val cols = gridWidth
        val rows = gridHeight
        var peakDensity = 0f

        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val i = row * cols + col
                val cur = posZ[i]
                val vacuum = (cur - prevZ[i]) * memoryRetain
                prevZ[i] = cur
                // Height is integrated for every cell, including the border.
                posZ[i] = posZ[i] + (vacuum + (memZ[i] - posZ[i]) * springStrong)

                // the border is pinned to its rest position
                if (row == 0 || col == 0 || row == rows - 1 || col == cols - 1) {
                    posX[i] = restX[i]; posY[i] = restY[i]
                    prevX[i] = posX[i]; prevY[i] = posY[i]
                    continue
                }

                val vx = (posX[i] - prevX[i]) * memoryRetain
                val vy = (posY[i] - prevY[i]) * memoryRetain
                prevX[i] = posX[i]; prevY[i] = posY[i]
                // Each interior cell springs toward its rest position shifted by its memory
                // offset.
                posX[i] = posX[i] + (vx + (restX[i] + memX[i] - posX[i]) * springWeak)
                posY[i] = posY[i] + (vy + (restY[i] + memY[i] - posY[i]) * springWeak)

                peakDensity = maxOf(peakDensity, abs(vx) + abs(vy) + abs(vacuum))
            }
        }
        return peakDensity
    }

    /** Verlet distance constraints on every interior cell link. */
    private fun relaxConstraints() {
        // Updates run in place in row-major order, so each cell sees its left and upper neighbours
        // already corrected in this pass.
        val cell = cellSize
        // The displacement cap grows from reachStrong for unheld cells to frontDepth for fully
        // held ones. Example: brushRadius 46 and maxForce 124 give 59.8 and 163.1, so a cell with
        // held 0.5 is capped at about 111.5.
        val reachStrong = brushRadius * 1.3f
        val frontDepth = maxOf(reachStrong, maxForce + brushRadius * 0.85f)
        val bend = params.physics.smoothing
        val cols = gridWidth

        // Links from the last interior row and column reach border cells and move them too, until
        // integrate pins them again on the next sub-step.
        for (row in 1 until gridHeight - 1) {
            for (col in 1 until cols - 1) {
                val i = row * cols + col
                // right-hand neighbour
                val right = i + 1
                satisfyLink(posX, posY, prevX, prevY, i, right, cell)
                // down neighbour
                val down = i + cols
                satisfyLink(posX, posY, prevX, prevY, i, down, cell)

                val left = i - 1
                val up = i - cols
                // height curvature blended toward the surrounding mean
                val curve = (posZ[left] - memZ[left] + posZ[right] - memZ[right] +
                        posZ[up] - memZ[up] + posZ[down] - memZ[down]) * 0.25f
                val z = posZ[i]
                // Moves this cell's height above memory toward the neighbours' mean by the
                // smoothing fraction; prevZ moves equally, so no vertical velocity is added.
                val lift = (curve - (z - memZ[i])) * bend
                posZ[i] = z + lift
                prevZ[i] += lift

                // offset from rest eased toward the neighbours' mean and capped in length
                val offX = posX[i] - restX[i]
                val offY = posY[i] - restY[i]
                var biasX = offX + ((posX[left] + posX[right] + posX[up] + posX[down] -
                        restX[left] - restX[right] - restX[up] - restX[down]) * 0.25f - offX) * 0.12f
                var biasY = offY + ((posY[left] + posY[right] + posY[up] + posY[down] -
                        restY[left] - restY[right] - restY[up] - restY[down]) * 0.25f - offY) * 0.12f

                val mag = sqrt(biasX * biasX + biasY * biasY)
                val limit = (frontDepth - reachStrong) * held[i] + reachStrong
                if (mag > limit) {
                    val cap = limit / mag
                    biasY *= cap
                    biasX *= cap
                }
                val fx = restX[i] + biasX
                val fy = restY[i] + biasY
                // prev shifts with the correction so the clamp does not turn into velocity.
                prevX[i] += fx - posX[i]
                prevY[i] += fy - posY[i]
                posX[i] = fx
                posY[i] = fy
            }
        }
    }

    /** Pulls two linked cells toward the rest spacing, moving their previous positions along. */
    private inline fun satisfyLink(
        xs: FloatArray, ys: FloatArray, pxs: FloatArray, pys: FloatArray, i: Int, j: Int, rest: Float
    ) {
        // Each end moves 15% of the length error along the link, closing 30% of it per call.
        // Example: length 30 with rest 26 gives k = 0.02 and a 0.6 px shift at each end, leaving
        // length 28.8. prev moves too, so the correction adds no velocity.
        val dx = xs[j] - xs[i]
        val dy = ys[j] - ys[i]
        val len = sqrt(dx * dx + dy * dy)
        // Coincident cells are skipped to avoid dividing by zero.
        if (len < 0.0001f) return
        val k = (len - rest) / len * 0.5f * 0.3f
        val cx = dx * k
        val cy = dy * k
        xs[i] += cx
        ys[i] += cy
        pxs[i] += cx
        pys[i] += cy
        xs[j] -= cx
        ys[j] -= cy
        pxs[j] -= cx
        pys[j] -= cy
    }

    /** Eases the memory toward the current shape and lets it fade. Returns the residual. */
    private fun decayMemory(subDt: Float): Float {
        val physics = params.physics
        // Memory follows the current shape at the memory rate per second, capped at a full step.
        // It then shrinks by the relax rate, so a surface left alone flattens back to rest.
        val blend = minOf(1f, physics.memory * subDt)
        val retain = 1f - physics.relax * subDt
        // A full hold is released in 0.4 s.
        val releaseRate = 2.5f * subDt
        var peakDensity = 0f

        for (i in posX.indices) {
            // Held cells do not learn: at held 1, memory only fades.
            val w = (1f - held[i]) * blend
            memX[i] = (memX[i] + (posX[i] - restX[i] - memX[i]) * w) * retain
            memY[i] = (memY[i] + (posY[i] - restY[i] - memY[i]) * w) * retain

            memZ[i] = (memZ[i] + (posZ[i] - memZ[i]) * w) * retain
            val h = held[i]
            if (h > 0f) held[i] = maxOf(0f, h - releaseRate)
            // Returns the largest memory magnitude, which step uses to decide whether the surface
            // is still settling.
            peakDensity = maxOf(peakDensity, maxOf(abs(memZ[i]), maxOf(abs(memX[i]), abs(memY[i]))))
        }
        return peakDensity
    }

    /** Limits the height difference of neighbouring memory cells to the given slope. */
    private fun relaxMemoryZ(repose: Float) {
        // Neighbouring memory heights may differ by at most repose cells' worth of height.
        val limit = cellSize * repose
        val cols = gridWidth
        for (row in 1 until gridHeight - 1) {
            for (col in 1 until cols - 1) {
                val i = row * cols + col
                limitSlope(memZ, posZ, prevZ, i, i + 1, limit)
                limitSlope(memZ, posZ, prevZ, i, i + cols, limit)
            }
        }
    }

    private inline fun limitSlope(home: FloatArray, z: FloatArray, prev: FloatArray, i: Int, j: Int, limit: Float) {
        // Moves a quarter of the excess from the higher cell to the lower one, so the memory sum
        // is unchanged; z and prev move too, leaving velocity as it was. Example: difference 10
        // with limit 4 shifts 1.5, leaving 7.
        val diff = home[i] - home[j]
        val excess = abs(diff) - limit
        if (excess <= 0f) return
        val shift = if (diff > 0f) excess * 0.25f else -excess * 0.25f
        home[i] -= shift
        z[i] -= shift
        prev[i] -= shift
        home[j] += shift
        z[j] += shift
        prev[j] += shift
    }

    private fun edgeAdvect(dt: Float) {
        // Cells within 1.25 brush radii of the pointer's previous position are dragged.
        val reach = brushRadius * 1.25f
        val strength = params.physics.stickiness
        for (particle in particles) {
            if (!particle.active) continue
            // Pointer motion since the last step, from the newest position back to the old one.
            val edgeX = particle.prevX - particle.velX
            val edgeY = particle.prevY - particle.velY
            particle.velX = particle.prevX; particle.velY = particle.prevY
            // dt is floored at 1 ms so a zero frame delta cannot divide by zero.
            val measuredSpeed = sqrt(edgeX * edgeX + edgeY * edgeY) / maxOf(dt, 0.001f) / scale
            particle.speed += (measuredSpeed - particle.speed) * QUARTER_WEIGHT
            particle.forceX += (edgeX / maxOf(dt, 0.001f) - particle.forceX) * QUARTER_WEIGHT
            particle.forceY += (edgeY / maxOf(dt, 0.001f) - particle.forceY) * QUARTER_WEIGHT
            // && binds before ||, so dragging is skipped when the pointer did not move or
            // stickiness is not positive.
            if (edgeX == 0f && edgeY == 0f || strength <= 0f) continue

            // This is the old pointer position. Each cell there moves by the motion times (1 -
            // (d/reach)^2)^2 times stickiness, so at stickiness 1 the centre cell follows the
            // pointer fully.
            val tx = particle.prevX - edgeX
            val ty = particle.prevY - edgeY
            forEachNear(tx, ty, reach) { idx, dist ->
                val dhw = dist / reach
                val fade = 1f - dhw * dhw
                val weight = fade * fade * strength
                val shiftX = edgeX * weight
                val shiftY = weight * edgeY
                displace(idx, shiftX, shiftY, 0f)
            }
        }
    }

    /**
     * Places the touch at fraction toT of this step's stroke. When plasticity is positive, it
     * stamps pressure and smear along the sub-segment at spacing no wider than 0.15 brush radii.
     */
    private fun moveParticle(particle: SlimeParticle, fromT: Float, toT: Float) {
        val fromX = particle.startX + (particle.prevX - particle.startX) * fromT
        val fromY = particle.startY + (particle.prevY - particle.startY) * fromT
        val toX = particle.startX + (particle.prevX - particle.startX) * toT
        val toY = particle.startY + (particle.prevY - particle.startY) * toT
        particle.posX = toX
        particle.posY = toY
        if (params.physics.plasticity <= 0f) return

        val dx = toX - fromX
        val dy = toY - fromY
        val len = sqrt(dx * dx + dy * dy)
        // Segments of 0.5 px or less get no direction, so their pressure ring is not biased and
        // they skip smearing.
        val dirX = if (len > 0.5f) dx / len else 0f
        val dirY = if (len > 0.5f) dy / len else 0f
        // Example: a 30 px segment with a 46 px brush radius gives ceil(30 / 6.9) = 5 stamps.
        val steps = maxOf(1, ceil(len / (brushRadius * 0.15f)).toInt())
        for (s in 1..steps) {
            val px = dx * s / steps + fromX
            val py = s * dy / steps + fromY
            applyPressure(px, py, dirX, dirY, particle.mass)
            if (len > 0.5f) {
                smear(px, py, dirX, dirY, particle.mass * (len / steps))
            }
        }
    }

    /** Drags cells along the stroke direction and a little sideways. */
    private fun smear(x: Float, y: Float, dirX: Float, dirY: Float, amount: Float) {
        // Pushes cells up to 1.8 brush radii away by (1 - (d/reach)^2)^2 of the push. along is the
        // cosine between the cell's offset and the stroke, so cells ahead (along 1) get the full
        // forward push, cells behind get none, and cells to the side get half forward and half
        // pushed outward from the stroke line.
        val reach = brushRadius * 1.8f
        val push = 0.9f * amount * params.physics.plasticity
        forEachNear(x, y, reach) { idx, dist ->
            val t = dist / reach
            val fade = 1f - t * t
            val weight = fade * fade
            val rx = posX[idx] - x
            val ry = posY[idx] - y
            val along = (rx * dirX + ry * dirY) / maxOf(dist, 1f)
            val side = if (rx * -dirY + ry * dirX >= 0f) 1f else -1f
            val localPush = weight * push
            val forward = (along + 1f) * localPush * 0.5f
            val lateral = localPush * 0.5f * (1f - abs(along))
            val moveX = dirX * forward - dirY * side * lateral
            val moveY = forward * dirY + side * dirX * lateral
            displace(idx, moveX, moveY, 0f)
        }
    }

    private fun applyForces(particle: SlimeParticle) {
        // Dents are skipped once plasticity exceeds 0.88.
        val soft = 1f - params.physics.plasticity
        if (soft < 0.12f) return

        val radius = brushRadius
        // A grab (distance near 1) shallows the dent under the touch.
        val baseDepth = strength * particle.mass * (1f - particle.distance)
        if (baseDepth <= 0f) return

        val touchU = smoothStep(0.35f, 1.6f, particle.life)
        // The outer pad spans 1.75 to 2.1 brush radii as life grows; it bounds both the rim and
        // the paste fill.
        val weightPad = 1.75f * radius * (0.2f * touchU + 1f)
        // Only PASTE raises a rim. For other surfaces the bulge is 0, so ring cells below zero are
        // eased back up toward 0.
        val rim = if (params.material.surface == SlimeSurface.PASTE) 0.5f * soft * (touchU * 0.8f + 1f) else 0f
        val vertical = 0.6f * soft
        val speedNow = sqrt(particle.forceX * particle.forceX + particle.forceY * particle.forceY)
        val speedN = smoothStep(0f, 600f, speedNow / scale)
        val heading = if (speedNow > 1f) particle.forceX / speedNow else 0f
        val march = if (speedNow > 1f) particle.forceY / speedNow else 0f
        // Paste fill fades out as the smoothed speed rises toward 300 scaled px/s.
        val fill = if (params.material.surface == SlimeSurface.PASTE) {
            0.8f * baseDepth * soft * (1f - smoothStep(0f, 300f, speedNow / scale))
        } else {
            0f
        }

        forEachNear(particle.posX, particle.posY, weightPad) { i, dist ->
            if (dist < radius) {
                // press the surface down under the touch
                val t = dist / radius
                val weight = 1f - t * t
                val floorZ = -baseDepth * weight * weight
                if (posZ[i] > floorZ) {
                    val target = (floorZ - posZ[i]) * vertical
                    displace(i, 0f, 0f, target)
                }
            } else {
                // raised rim around the touch, pushed ahead of the motion
                val align = ((posX[i] - particle.posX) * heading + (posY[i] - particle.posY) * march) / dist
                // sin(sqrt(u) * PI) is 0 at the brush edge and at the pad edge and peaks at a
                // quarter of the way out. Cells ahead of fast motion rise up to 1.7 times higher.
                val bulge = baseDepth * rim * sin(sqrt((dist - radius) / (weightPad - radius)) * PI.toFloat()) *
                        (1f + 0.7f * speedN * align)
                if (posZ[i] < bulge) {
                    val target = (bulge - posZ[i]) * 0.18f
                    displace(i, 0f, 0f, target)
                }
            }

            // Cells are pushed radially from their rest positions outward by up to fill at
            // mid-pad, closing 12% of the gap each pass.
            if (fill > 0f) {
                // paste is pushed outward from the touch
                val dx0 = restX[i] - particle.posX
                val dy0 = restY[i] - particle.posY
                val frontDist = sqrt(dx0 * dx0 + dy0 * dy0)
                val fwd = frontDist / weightPad
                if (frontDist > 1f && fwd < 1f) {
                    val reachDist = sin(fwd * PI.toFloat()) * fill + frontDist
                    val homeY = particle.posY + dy0 / frontDist * reachDist
                    val moveX = (particle.posX + dx0 / frontDist * reachDist - posX[i]) * 0.12f
                    val moveY = (homeY - posY[i]) * 0.12f
                    displace(i, moveX, moveY, 0f)
                }
            }
        }
    }

    /**
     * Pulls each recorded cell toward its touch-down position plus the drift scaled by its weight,
     * closing touchScale * 0.55 of the gap per pass. Heights are raised toward a mound that grows
     * with drift, and the cells are marked held.
     */
    private fun dragParticle(particle: SlimeParticle) {
        if (particle.neighborCount == 0) return
        val driftX = particle.posX - particle.targetX
        val driftY = particle.posY - particle.targetY
        val driftDist = sqrt(driftX * driftX + driftY * driftY)
        // Drifting beyond maxForce drops the grab for the rest of this touch.
        if (driftDist > maxForce) { particle.neighborCount = 0; particle.distance = 0f; return }
        // Example: density 0.5 gives touchScale 0.7 and a per-pass pull of 0.385 of the gap.
        val touchScale = minOf(1f, density * 1.4f)
        particle.distance = smoothStep(0f, brushRadius, driftDist) * touchScale

        val volumeGain = strength * 0.6f * particle.distance
        val halfScale = touchScale * 0.55f
        val count = particle.neighborCount
        val neighborIndices = particle.neighborIndices; val neighborWeights = particle.neighborWeights; val neighborDistances = particle.neighborDistances; val neighborOffsets = particle.neighborOffsets
        var k = 0
        while (k < count) {
            val nbrIdx = neighborIndices[k]
            val w = neighborWeights[k]
            val holdZ = volumeGain * w * w
            val dragXVal = (neighborDistances[k] + driftX * w - posX[nbrIdx]) * halfScale
            val dragYVal = (neighborOffsets[k] + driftY * w - posY[nbrIdx]) * halfScale
            val dragZVal = if (posZ[nbrIdx] < holdZ) (holdZ - posZ[nbrIdx]) * halfScale * w else 0f

            displace(nbrIdx, dragXVal, dragYVal, dragZVal)

            held[nbrIdx] = maxOf(held[nbrIdx], w)
            k++
        }
    }

    /**
     * Visits active slots with their slot index, claim count, newest pointer position, smoothed
     * velocity and mass.
     */
    fun forEachParticle(visit: (slot: Int, steps: Int, x: Float, y: Float, fx: Float, fy: Float, mass: Float) -> Unit) {
        for (slot in particles.indices) {
            val particle = particles[slot]
            if (particle.active) visit(slot, particle.steps, particle.prevX, particle.prevY, particle.forceX, particle.forceY, particle.mass)
        }
    }

    /** Visits the interior cells within [radius] of a point, scanning a box twice that size. */
    private inline fun forEachNear(x: Float, y: Float, radius: Float, visit: (Int, Float) -> Unit) {
        // The search box is four radii wide around the point in rest-grid terms, so cells that
        // moved up to twice the radius from their rest spot are still tested. Border rows and
        // columns are never visited, and the distance test is strict.
        val influence = 2 * radius
        val minCol = maxOf(1, floor((x - influence - originX) / cellSize).toInt())
        val maxCol = minOf(gridWidth - 2, ceil((x + influence - originX) / cellSize).toInt())
        val minRow = maxOf(1, floor((y - influence - originY) / cellSize).toInt())
        val maxRow = minOf(gridHeight - 2, ceil((influence + y - originY) / cellSize).toInt())
        for (row in minRow..maxRow) for (col in minCol..maxCol) {
            val idx = row * gridWidth + col
            val dx = posX[idx] - x; val dy = posY[idx] - y
            val distSq = dx * dx + dy * dy
            if (distSq < radius * radius) visit(idx, sqrt(distSq))
        }
    }

    /** Moves a cell and its previous position by the same amount. */
    private inline fun displace(i: Int, dx: Float, dy: Float, dz: Float) {
        // Verlet velocity is pos minus prev, so shifting both keeps the cell's velocity unchanged.
        posX[i] += dx
        prevX[i] += dx
        posY[i] += dy
        prevY[i] += dy
        posZ[i] += dz
        prevZ[i] += dz
    }

    // pointer interaction

    private fun processEvents() {
        // Drains every queued event in order. For each pointer, only the last move position before
        // the step counts.
        while (true) {
            val evt = events.poll() ?: break
            when (evt.action) {
                ACTION_DOWN -> {
                    // With every slot busy the down is dropped, and later moves and ups for that
                    // pointer find no slot.
                    val slot = particles.firstOrNull { !it.active }
                    if (slot != null) {
                        slot.id = evt.pointerId
                        slot.active = true
                        slot.mass = 0f
                        slot.life = 0f
                        slot.steps += 1
                        slot.prevX = evt.x; slot.prevY = evt.y
                        // The previous and current positions are both the down point, so the first
                        // edge motion is zero.
                        slot.velX = evt.x; slot.velY = evt.y
                        slot.posX = evt.x; slot.posY = evt.y
                        slot.speed = 0f
                        slot.forceX = 0f; slot.forceY = 0f
                        gatherNeighbors(slot)
                    }
                }
                ACTION_MOVE -> {
                    val target = particles.firstOrNull { it.active && it.id == evt.pointerId }
                    if (target != null) {
                        target.prevX = evt.x
                        target.prevY = evt.y
                    }
                }
                ACTION_UP -> {
                    particles.firstOrNull { it.active && it.id == evt.pointerId }?.let {
                        it.active = false
                        it.neighborCount = 0
                    }
                }
                // Cancel frees every slot regardless of pointer id.
                ACTION_CANCEL -> particles.forEach { it.active = false; it.neighborCount = 0 }
            }
        }
    }

    /** Records the cells around a new touch together with their weights and positions. */
    private fun gatherNeighbors(particle: SlimeParticle) {
        // Even without a grab, the target is reset to the down point.
        particle.neighborCount = 0
        particle.distance = 0f
        particle.targetX = particle.prevX
        particle.targetY = particle.prevY
        // Weak stickiness or high plasticity means no grab at all.
        if (density < 0.3f) return

        val inner = brushRadius * 0.85f
        val outer = brushRadius * 2.6f
        forEachNear(particle.prevX, particle.prevY, outer) { idx, dist ->
            val count = particle.neighborCount
            if (count < PARTICLE_CAPACITY) {
                val near = dist / inner
                val core = maxOf(0f, 1f - near * near)
                val far = dist / outer
                val halo = 1f - far * far
                particle.neighborIndices[count] = idx
                // Weight is the larger of a steep core term reaching 0.85 radii and a 0.45-scaled
                // halo term reaching 2.6 radii. Example: at 0.85 radii the core is 0 and the halo
                // gives about 0.36.
                particle.neighborWeights[count] = maxOf(core * core, halo * halo * 0.45f)
                particle.neighborDistances[count] = posX[idx]
                particle.neighborOffsets[count] = posY[idx]
                particle.neighborCount = count + 1
            }
        }
    }

    /** Presses a dent into the memory height and piles the removed volume into a ring around it. */
    private fun applyPressure(valleyX: Float, valleyY: Float, normX: Float, normY: Float, strength: Float) {
        // The strength parameter is the touch mass and shadows the strength property, hence
        // this.strength.
        val physics = params.physics
        val radius = brushRadius
        val depth = this.strength * strength

        var surplus = 0f
        forEachNear(valleyX, valleyY, radius) { i, dist ->
            val dhw = 1f - (dist / radius).pow(physics.edge)
            val targetZ = -depth * dhw * dhw
            val home = memZ[i]
            if (home > targetZ) {
                val spill = (home - targetZ) * physics.plasticity * 0.5f
                memZ[i] -= spill; posZ[i] -= spill; prevZ[i] -= spill
                surplus += spill
            }
        }
        if (surplus <= 0f) return

        // The removed volume is piled into a ring between 0.95 and 1.8 radii.
        val inner = radius * 0.95f
        val outer = radius * 1.8f
        val directional = !(normX == 0f && normY == 0f)

        // ring weight, stronger ahead of the stroke direction
        fun falloff(index: Int, dist: Float): Float {
            if (dist < inner || dist > outer) return 0f
            var weight = sin(sqrt((dist - inner) / (outer - inner)) * PI.toFloat())
            if (directional) {
                val along = ((posX[index] - valleyX) * normX + (posY[index] - valleyY) * normY) / dist
                // When the stroke has a direction, ring cells ahead get up to 4.5 times the weight
                // and cells behind as little as 0.15.
                weight *= 1f + along * (if (along > 0f) 3.5f else 0.85f)
            }
            return weight
        }

        // Only heights change between the passes, so both passes compute identical weights. The
        // second pass adds back exactly the surplus, leaving the memory sum unchanged unless no
        // ring cell has weight.
        var totalWeight = 0f
        forEachNear(valleyX, valleyY, outer) { i, dist ->
            totalWeight += falloff(i, dist)
        }
        if (totalWeight <= 0f) return

        val share = surplus / totalWeight
        forEachNear(valleyX, valleyY, outer) { i, dist ->
            val add = falloff(i, dist) * share
            memZ[i] += add; posZ[i] += add; prevZ[i] += add
        }
    }

    /** Raises a paste bridge between two nearby touches. */
    private fun resolveCollisions() {
        // Bridges appear only on the PASTE surface.
        if (params.material.surface != SlimeSurface.PASTE) return
        val maxGap = scale * 260f
        val radius = brushRadius
        for (i in 0 until 5) {
            val first = particles[i]
            if (!first.active) continue
            for (j in i + 1 until 5) {
                val second = particles[j]
                if (!second.active) continue
                val dx = second.posX - first.posX
                val dy = second.posY - first.posY
                val gap = sqrt(dx * dx + dy * dy)
                // Pairs more than 260 * scale apart or closer than 1 px are skipped.
                if (gap > maxGap || gap < 1f) continue

                val ux = dx / gap
                val uy = dy / gap
                val midX = (first.posX + second.posX) * 0.5f
                val midY = (first.posY + second.posY) * 0.5f
                val halfLen = 0.5f * gap
                val halfWidth = 1.3f * radius
                // The ridge peaks at the midpoint and shrinks as the touches separate. Example: a
                // gap of half maxGap gives 0.55 times strength.
                val height = strength * 1.1f * (1f - gap / maxGap)
                // The search radius halfLen + halfWidth covers the whole rectangle between the
                // touches.
                forEachNear(midX, midY, halfLen + halfWidth) { idx, _ ->
                    val px = posX[idx]
                    val py = posY[idx]
                    val along = ((px - midX) * ux + (py - midY) * uy) / halfLen
                    val across = abs((px - midX) * -uy + (py - midY) * ux) / halfWidth
                    if (abs(along) < 1f && across < 1f) {
                        val side = 1f - across * across
                        // The profile (1 - along^2)(1 - across^2)^2 is zero at the rectangle's
                        // edges. Cells below it rise 15% of the gap per pass.
                        val target = (1f - along * along) * height * side * side
                        val z = posZ[idx]
                        if (z < target) {
                            displace(idx, 0f, 0f, (target - z) * 0.15f)
                        }
                    }
                }
            }
        }
    }

    /**
     * The lerp point is the start of this sub-step's segment and posX/posY its end, so the pull
     * vector is this sub-step's motion. SEQUIN hands off to pushNap; other surfaces ease the nap
     * within 0.9 base radii toward the motion direction, or, when still, weakly toward outward
     * vectors of length 0.7.
     */
    private fun pullParticle(particle: SlimeParticle, tAlpha: Float): Float {
        val lerpX = particle.startX + (particle.prevX - particle.startX) * tAlpha
        val lerpY = particle.startY + (particle.prevY - particle.startY) * tAlpha
        val pullVecX = particle.posX - lerpX
        val pullVecY = particle.posY - lerpY
        val moveDist = sqrt(pullVecX * pullVecX + pullVecY * pullVecY)
        val isMoving = moveDist > 0.5f
        val normX = if (isMoving) pullVecX / moveDist else 0f
        val normY = if (isMoving) pullVecY / moveDist else 0f

        if (params.material.surface == SlimeSurface.SEQUIN) {
            return if (isMoving) pushNap(particle, normX, normY) else 0f
        }

        val radius = scale * BASE_RADIUS_UNIT * 0.9f
        val pullHeight = if (isMoving) 0.6f else 0.08f

        var polar = 0f
        forEachNear(particle.posX, particle.posY, radius) { idx, dist ->
            val spread = dist / radius
            val fade = 1f - spread * spread
            val dragWeight = minOf(1f, fade * fade * pullHeight)

            val tuggedX: Float
            val tuggedY: Float
            if (isMoving) {
                tuggedX = normX
                tuggedY = normY
            } else {
                val span = maxOf(dist, 1f)
                tuggedX = (posX[idx] - particle.posX) / span * 0.7f
                tuggedY = (posY[idx] - particle.posY) / span * 0.7f
            }

            val dispX = napX[idx]
            val directX = (tuggedX - dispX) * dragWeight
            val directY = (tuggedY - napY[idx]) * dragWeight

            napX[idx] = dispX + directX
            napY[idx] += directY
            // Returns the largest nap change, which step treats as motion.
            polar = maxOf(polar, abs(directX) + abs(directY))
        }
        return polar
    }

    private fun dampenNapX(physics: SlimePhysics, subDt: Float): Float {
        // Eases napX toward 0 and napY toward napRest at napRelax per second, capped at a full
        // step.
        val relaxRate = minOf(1f, physics.napRelax * subDt)
        var polar = 0f

        for (i in napX.indices) {
            val driftX = -napX[i] * relaxRate
            val driftY = (physics.napRest - napY[i]) * relaxRate

            napX[i] += driftX
            napY[i] += driftY
            polar = maxOf(polar, abs(driftX) + abs(driftY))
        }
        return polar
    }

    // touch-model helpers

    /** Snaps the nap's Y component toward +1 or -1. */
    private fun dampenNapY(subDt: Float): Float {
        // Each nap Y value is eased toward +1 or -1 at 6 per second; values at exactly 0 go to +1.
        val relaxRate = minOf(1f, subDt * 6f)

        val napArrY = napY
        var polar = 0f

        for (i in 0 until gridWidth * gridHeight) {
            val dispY = napArrY[i]
            val targetY = if (dispY >= 0f) 1f else -1f
            val driftY = (targetY - dispY) * relaxRate

            napArrY[i] = dispY + driftY
            polar = maxOf(polar, abs(driftY))
        }
        return polar
    }

    /** Brushes the nap under a moving touch toward the stroke direction. */
    private fun pushNap(particle: SlimeParticle, fallNormX: Float, fallNormY: Float): Float {
        // Y snaps to the sign of the Y motion unless |Y| is under half of |X|, in which case the
        // sign of X is used. Example: motion (0.95, -0.3) gives +1. X follows the motion, flipped
        // when moving in negative Y.
        val sideNormAbs = abs(fallNormY)
        val downNormAbs = abs(fallNormX) * 0.5f
        val targetDirY = if (sideNormAbs >= downNormAbs) {
            if (fallNormY > 0f) 1f else -1f
        } else {
            if (fallNormX > 0f) 1f else -1f
        }
        val targetDirX = if (fallNormY >= 0f) fallNormX else -fallNormX

        val radius = scale * BASE_RADIUS_UNIT * 0.9f

        var polar = 0f
        forEachNear(particle.posX, particle.posY, radius) { idx, dist ->
            val dhw = dist / radius
            val fade = 1f - dhw * dhw
            val weight = fade * fade

            // Y eases at 0.22 and X at 0.5 of (1 - (d/r)^2)^2, each capped at 1; only Y changes
            // count toward the returned peak.
            val directY = (targetDirY - napY[idx]) * minOf(1f, weight * 0.22f)
            napY[idx] += directY

            val dispX = napX[idx]
            napX[idx] = dispX + (targetDirX - dispX) * minOf(1f, weight * 0.5f)

            polar = maxOf(polar, abs(directY))
        }
        return polar
    }

    /**
     * Clamped Hermite step 3t^2 - 2t^3. Example: smoothStep(0.35, 1.6, 0.975) has t = 0.5 and
     * returns 0.5.
     */
    private fun smoothStep(edge0: Float, edge1: Float, v: Float): Float {
        val t = ((v - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }
}
