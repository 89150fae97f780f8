package com.lanbenix.fluidwallpaper.engine

import com.lanbenix.fluidwallpaper.engine.creature.CreatureBehavior
import com.lanbenix.fluidwallpaper.engine.creature.CreatureKind
import com.lanbenix.fluidwallpaper.engine.creature.CreatureSpawn
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Creature life inside the fluid, plus the bubbles and (for lava) embers around it.
 *
 * Creatures react to the fluid sampled from [FluidSimulation]: its density tells
 * them whether they are inside it, its flow carries them, and its gravity
 * direction sets which way is down.
 *
 *  - Swimmers wander, steer around rock and walls, and schooling kinds gather
 *    with their own kind.
 *  - Hunters chase smaller prey, swallow it and rest for a while; swallowed prey
 *    comes back later at a side of the tank.
 *  - While the tank is filling, creatures stay dormant and enter from the inflow
 *    at staggered fill levels.
 */
class FishTank {

    /** A single creature. */
    class Creature(
        val kind: CreatureKind,
        var x: Float,
        var y: Float,
        /** Body length, in world units. */
        val size: Float,
        /** Swimming speed, world units/sec. */
        val speed: Float,
        /** 0..1 seed used to differentiate per-creature behaviour. */
        val phase: Float,
    ) {
        var hiding = false   // set by wall steering when no dense fluid lies just ahead (at the fluid's edge)
        var energy = 0f      // countdown until an air-breathing swimmer heads for the surface
        var stunned = false  // set when [energy] runs out; cleared once the surface is reached
        var velX = 0f        // current velocity
        var velY = 0f
        var heading = 0f     // facing angle, radians — rotated toward target gradually
        var tilt = 0f        // body rotation for floating, drifting and sinking creatures
        var facing = 1f      // -1 when facing left (mirrored artwork)
        var boost = 0f       // smoothed lateral wander, so the path sways organically
        var pulse = 0f       // animation phase, advanced by movement
        var cooldown = 0f    // generic behaviour timer (bubbles, change of drift direction)
        var turnDir = 0f     // current lateral drift direction for floaters and crabs
        var steerVel = 0f    // smoothed spin rate for sink creatures
        var dormant = false        // waiting to enter the field
        var respawnDelay = 0f      // fill ratio at which a dormant creature enters the field
        var canHunt = false  // this individual hunts smaller prey
        var fleeTimer = 0f   // after a catch, seconds before this hunter hunts again
        var turnVel = 1f     // 0..1 fade: drops while being swallowed, ramps back after entering
        var target: Creature? = null // if set, this creature was caught and is pulled into this creature's mouth
        var respawning = false        // true while waiting off-screen to re-enter at a side
        var stateTimer = 0f           // seconds remaining to wait off-screen before re-entry
        var steerBias = 0f            // side (-1 or 1) chosen to turn away from rock ahead; 0 when clear
        var steer = 0f                // smoothed turn rate, so the path curves organically
    }

    /** Bumped whenever the kinds of the population change. */
    var version = 0
        private set

    private val creatures = ArrayList<Creature>()
    /**
     * Fixed seed: the random draws repeat for the same sequence of calls.
     */
    private val random = Random(3861)
    private var material = MaterialLook.WATER

    /** The current creatures, for the renderer. */
    val allCreatures: List<Creature>
        get() = creatures

    /** The kinds the current population was built from. */
    var species: List<CreatureKind> = emptyList()
        private set

    /** Advance every creature, the bubbles and, for lava, the embers by [dt] seconds. */
    fun update(sim: FluidSimulation, dt: Float) {
        // Creatures and bubbles only update when there is a population; lava embers update
        // regardless.
        if (creatures.isNotEmpty()) {
            for (c in creatures) {
                if (c.dormant) {
                    if (c.respawning) {
                        c.stateTimer -= dt
                        // Wait off-screen, then re-enter at a side once a spot inside the fluid is found.
                        if (c.stateTimer > 0f || !respawnAtEdge(sim, c)) continue
                    } else {
                        // resetFromSurface clears dormant, and the creature then updates in this
                        // same frame.
                        if (sim.fillRatio < c.respawnDelay) continue
                        resetFromSurface(sim, c)
                    }
                }

                // Caught: pulled into the hunter's mouth until it fades out.
                val leader = c.target
                // Caught creatures skip behaviour, and separation and clamping skip them too, so
                // nothing pushes them out of the mouth.
                if (leader != null) {
                    followLeader(c, leader, dt)
                    continue
                }
                // Fade back in after (re)entering.
                if (c.turnVel < 1f) {
                    // From 0 this takes about 0.67 s to reach 1.
                    c.turnVel = minOf(1f, c.turnVel + FADE_IN_RATE * dt)
                }
                when (c.kind.behavior()) {
                    CreatureBehavior.FLOAT -> updateFloat(sim, c, dt)
                    CreatureBehavior.SINK  -> updateSink(sim, c, dt)
                    CreatureBehavior.SWIM  -> updateSwim(sim, c, dt)
                    CreatureBehavior.DRIFT -> updateDrift(sim, c, dt)
                }
            }
            // Push overlapping bodies of the same behaviour apart.
            separateGroup(CreatureBehavior.SWIM, 0.22f, alignVelocity = false)
            separateGroup(CreatureBehavior.FLOAT, 0.42f, alignVelocity = true)
            separateGroup(CreatureBehavior.DRIFT, 0.32f, alignVelocity = true)
            separateGroup(CreatureBehavior.SINK, 0.4f, alignVelocity = true)
            // Clamping runs after separation so its pushes can't leave a body outside the bounds.
            // Dormant and caught creatures are not moved.
            for (c in creatures) if (!c.dormant && c.target == null) clampToBounds(sim, c)
            updateBubbles(sim, dt)
        }
        if (material == MaterialLook.LAVA) updateEmbers(sim, dt)
    }

    /** Build a fresh population of [creatures] for [sim]'s material — replacing any current ones. */
    fun populate(sim: FluidSimulation, spawns: List<CreatureSpawn>?) {
        material = sim.material.look
        creatures.clear()
        bubbleCount = 0
        emberCount = 0
        // Null spawns gives defaults only for the sea look; an empty list gives no creatures, even
        // for sea.
        val picks = spawns ?: if (material == MaterialLook.SEA) DEFAULT_SPAWNS else emptyList()
        for (spawn in picks) {
            for (i in 0 until spawn.count) {
                val creature = spawnCreature(sim, spawn.kind)
                // Hunting needs both the spawn's flag and a kind that can hunt.
                creature.canHunt = spawn.hunts && spawn.kind.canHunt()
                creatures.add(creature)
            }
        }
        // Stagger first appearances as the tank fills, in a random order (not the
        // order in the list), so they don't all pop in at once. Each creature stays
        // dormant until the fill ratio reaches its delay, then enters from the inflow.
        if (sim.isFilling()) {
            creatures.indices.shuffled(random).forEachIndexed { order, index ->
                creatures[index].dormant = true
                // Each creature gets one slot of width FILL_DELAY_SPREAD / size, in shuffled
                // order, jittered by up to half a slot so the order still holds. With 5 creatures,
                // order 0 enters at fill 0.20..0.26 and order 4 at 0.68..0.74.
                creatures[index].respawnDelay =
                    (order + random.nextFloat() * 0.5f) * FILL_DELAY_SPREAD / creatures.size + FILL_DELAY_MIN
            }
        }
        // List equality is order-sensitive, so the same kinds in a new order also bump version; an
        // unchanged list does not.
        val next = picks.map { it.kind }.distinct()
        if (next != species) {
            species = next
            version++
        }
    }

    private fun spawnCreature(sim: FluidSimulation, kind: CreatureKind): Creature {
        // Equals sim.worldHeight when targetSpeed is 0 and 0 when it is 1. Floaters start just
        // inside this bound.
        val bandOffset = sim.worldHeight * (1f - sim.targetSpeed)
        val size = kind.minSize() + random.nextFloat() * (kind.maxSize() - kind.minSize())
        val speed = kind.minSpeed() + random.nextFloat() * (kind.maxSpeed() - kind.minSpeed())
        val start = random.nextFloat()
        // Spreads x over [size, sim.worldWidth - size], inside the bounds clampToBounds keeps.
        val x = start * (sim.worldWidth - 2f * size) + size
        val y = when (kind.behavior()) {
            // Floaters start near the top of the band, sinkers on the bottom,
            // everything else somewhere in between.
            CreatureBehavior.FLOAT -> bandOffset - size * 0.2f
            CreatureBehavior.SINK -> sim.worldHeight - size * 0.5f
            else -> bandOffset + size +
                random.nextFloat() * (sim.worldHeight - bandOffset - 2f * size).coerceAtLeast(0.1f)
        }
        return Creature(kind, x, y, size, speed, random.nextFloat()).apply {
            // Heading starts level along x either way. Facing is drawn separately and eased toward
            // the heading in updateSwim.
            heading = if (random.nextBoolean()) 0f else PI.toFloat()
            facing = if (random.nextBoolean()) 1f else -1f
            pulse = random.nextFloat()
            cooldown = random.nextFloat() * 4f
            energy = random.nextFloat() * 12f + 4f
            tilt = (random.nextFloat() - 0.5f) * 0.6f
        }
    }

    private fun updateFloat(sim: FluidSimulation, c: Creature, dt: Float) {
        val ux = sim.dirX; val uy = sim.dirY  // gravity direction
        val look = c.size * 0.22f
        val dens = smoothstep(0.15f, 0.9f, sim.sampleDensity(c.x + ux * look, c.y + look * uy))
        val under = smoothstep(0.15f, 0.9f, sim.sampleDensity(c.x, c.y))
        val heft = dens * 0.6f + under * 0.4f
        // Net pull along gravity: heft 0 gives full baseStrength, heft 1/1.75 ≈ 0.57 gives none,
        // and heft 1 gives -0.75 × baseStrength. Floaters therefore settle where the fluid is
        // partly dense rather than sinking through it.
        val sink = sim.baseStrength * (1f - BUBBLE_SWAY * heft)
        c.velX += ux * sink * dt
        c.velY += sink * uy * dt
        // The pull toward the local flow scales with immersion; min(1, …) stops it overshooting on
        // a long frame.
        val ride = min(1f, 3.5f * dt * heft)
        c.velX += (sim.sampledVx - c.velX) * ride
        c.velY += (sim.sampledVy - c.velY) * ride
        c.cooldown -= dt
        if (c.cooldown <= 0f) {
            c.cooldown = 3f + random.nextFloat() * 5f
            c.turnDir = (random.nextFloat() - 0.5f) * 2f
        }
        val px = -uy; val py = ux
        c.velX += px * c.turnDir * FLOAT_DRIFT * heft * dt
        c.velY += py * c.turnDir * FLOAT_DRIFT * heft * dt
        c.x += c.velX * dt
        c.y += c.velY * dt
        // Velocity across gravity: (px, py) is gravity turned 90°, and py equals ux.
        val lift = c.velX * px + c.velY * ux
        // atan2(uy, ux) - π/2 is 0 when gravity is +y. The target is upright relative to gravity,
        // plus a small sway and a lean against lateral motion of at most 0.35 rad.
        val targetRoll = atan2(uy, ux) - PI.toFloat() / 2f +
            sin(sim.elapsed * 2.1f + c.phase * 9f) * 0.12f -
            (lift * 0.04f).coerceIn(-0.35f, 0.35f)
        c.tilt += wrapAngle(targetRoll - c.tilt) * min(1f, 4f * dt)
        // Facing only changes inside the fluid and when lateral speed passes 0.9.
        val want = when {
            heft > 0.3f && lift > 0.9f -> 1f
            heft > 0.3f && lift < -0.9f -> -1f
            else -> if (c.facing >= 0f) 1f else -1f
        }
        c.facing += (want - c.facing) * min(1f, dt * 3f)
    }

    private fun updateDrift(sim: FluidSimulation, c: Creature, dt: Float) {
        val ux = sim.dirX; val uy = sim.dirY
        val dens = sim.sampleDensity(c.x, c.y)
        val fx = sim.sampledVx; val fy = sim.sampledVy
        if (dens > IN_FLUID_DENSITY) {
            // One pulse unit lasts 2..3.2 s depending on phase.
            val sync = c.phase * 1.2f + 2f
            val twitch = c.pulse
            c.pulse += dt / sync
            // A kick each time the pulse passes a whole number.
            if (c.pulse.toInt() != twitch.toInt()) {
                // Kick along the body's up axis from tilt; tilt 0 gives (0, -1).
                var jx = sin(c.tilt); var jy = -cos(c.tilt)
                // Thin fluid one body length against gravity: kick along gravity and to a side
                // fixed by phase instead.
                if (sim.sampleDensity(c.x - ux * c.size, c.y - uy * c.size) < EDGE_DENSITY) {
                    val side = if (c.phase > 0.5f) 1f else -1f
                    jx = ux * 0.7f + side * (-uy) * 0.7f
                    jy = uy * 0.7f + side * ux * 0.7f
                }
                c.velX += jx * DRIFT_KICK
                c.velY += jy * DRIFT_KICK
            }
            c.velX += sim.baseStrength * ux * DRIFT_SINK * dt
            c.velY += sim.baseStrength * uy * DRIFT_SINK * dt
            val pull = min(1f, 1.4f * dt)
            c.velX += (fx - c.velX) * pull
            c.velY += (fy - c.velY) * pull
        } else {
            applyCurrent(sim, c, dt)
            c.pulse += dt * 0.2f
        }
        c.x += c.velX * dt
        c.y += c.velY * dt
        val dome = atan2(uy, ux) - PI.toFloat() / 2f
        val lift = ((c.velX * (-uy) + c.velY * ux) * 0.08f).coerceIn(-0.4f, 0.4f)
        val bell = sin(sim.elapsed * 0.7f + c.phase * 11f) * 0.22f
        val targetPitch = dome + bell + lift
        c.tilt += wrapAngle(targetPitch - c.tilt) * min(1f, 1.5f * dt)
    }

    private fun updateSink(sim: FluidSimulation, c: Creature, dt: Float) {
        val ux = sim.dirX; val uy = sim.dirY
        val here = sim.sampleDensity(c.x, c.y)
        if (here > IN_FLUID_DENSITY) {
            val fx = sim.sampledVx; val fy = sim.sampledVy
            // Higher phase means heavier (0.75..1.25) and less carried by the flow (ride 0.55 down
            // to 0.25).
            val weight = 0.75f + c.phase * 0.5f
            val ride = 0.55f - c.phase * 0.3f
            c.velX += ux * sim.baseStrength * 0.3f * weight * dt
            c.velY += uy * sim.baseStrength * 0.3f * weight * dt
            val pull = min(1f, 2.0f * dt)
            c.velX += (fx * ride - c.velX) * pull
            c.velY += (fy * ride - c.velY) * pull
        } else {
            applyCurrent(sim, c, dt)
        }
        c.x += c.velX * dt
        c.y += c.velY * dt

        // Position is already integrated above; crabs walk and level out instead of taking the
        // random spin below.
        if (c.kind == CreatureKind.CRAB) {
            updateCrab(sim, c, dt)
            return
        }

        val speed = sqrt(c.velX * c.velX + c.velY * c.velY)
        val calm = min(1f, dt * 2f)
        // The spin target is random and scaled by speed, so a resting sinker stops spinning.
        c.steerVel += ((random.nextFloat() - 0.5f) * speed * 0.6f - c.steerVel) * calm
        c.tilt += c.steerVel * dt
    }

    private fun updateSwim(sim: FluidSimulation, c: Creature, dt: Float) {
        val dens = sim.sampleDensity(c.x, c.y)
        val fx = sim.sampledVx; val fy = sim.sampledVy
        val calm = c.kind in FILLABLE_KINDS
        if (dens > IN_FLUID_DENSITY) {
            // Random wander, eased so the path sways instead of jittering.
            val wander = if (calm) 3f else 6f
            // Leaky random walk: noise is added each frame and decays at 1.5 × dt, which keeps
            // boost bounded. Calm kinds get half the noise.
            c.boost = (c.boost + (random.nextFloat() - 0.5f) * wander * dt) * (1f - min(1f, 1.5f * dt))
            var turn = c.boost
            // Rock ahead: pick the clearer side once and keep turning that way.
            val probe = c.size * 0.5f + 2f
            // Rock means density below ROCK_DENSITY at the probe point. Dragonflies, bottom
            // dwellers and stunned swimmers skip this check and are steered by wallSteer in the
            // branches below.
            if (sim.sampleDensity(c.x + cos(c.heading) * probe, c.y + sin(c.heading) * probe) < ROCK_DENSITY &&
                !c.kind.isDragonfly() && !c.kind.isBottomDweller() && !c.stunned
            ) {
                // The side is picked only while steerBias is 0 and is kept until the probe clears,
                // so the turn does not flip between frames.
                if (c.steerBias == 0f) {
                    val left = sim.sampleDensity(
                        c.x + cos(c.heading - 0.8f) * probe,
                        c.y + sin(c.heading - 0.8f) * probe,
                    )
                    // Turns toward the denser of two probes 0.8 rad either side of the heading; a
                    // tie goes to +1.
                    c.steerBias = if (sim.sampleDensity(
                            c.x + cos(c.heading + 0.8f) * probe,
                            c.y + sin(c.heading + 0.8f) * probe,
                        ) >= left
                    ) 1f else -1f
                }
                turn += c.steerBias * ROCK_TURN
            } else {
                c.steerBias = 0f
            }
            turn += wallAvoidance(sim, c)
            val tail = c.size * 0.25f + 0.8f
            val side = cos(c.heading) * sim.dirY - sin(c.heading) * sim.dirX
            // findNearestPrey may run here and again in the hunt branch in the same frame.
            val chasing = c.canHunt && c.fleeTimer <= 0f && findNearestPrey(c) != null
            if (c.kind.breathesAir() && !c.stunned) {
                c.energy -= dt
                if (c.energy <= 0f) c.stunned = true
            }
            if (c.stunned) {
                // Head-first steering runs against gravity. wallSteer sets hiding once no dense
                // fluid lies just ahead, which counts as surfaced.
                turn += wallSteer(sim, c, true) * 1.4f
                if (c.hiding) {
                    // Surfaced: reset the countdown and let off a burst of bubbles.
                    c.stunned = false
                    c.hiding = false
                    // Later countdowns run 14..26 s, longer than the 4..16 s given at spawn.
                    c.energy = random.nextFloat() * ENERGY_RANGE + ENERGY_MIN
                    val mouth = c.size * 0.42f
                    repeat(12) {
                        AddBubble(
                            c.x + cos(c.heading) * mouth + (random.nextFloat() - 0.5f) * c.size * 0.3f,
                            c.y + sin(c.heading) * mouth + random.nextFloat() * 0.6f,
                            random.nextFloat() * 0.14f + 0.08f,
                        )
                    }
                }
            } else if (c.kind.isDragonfly()) {
                if (!chasing) turn += wallSteer(sim, c, true)
            } else if (c.kind.isBottomDweller()) {
                turn += wallSteer(sim, c, false)
            } else if (sim.sampleDensity(c.x - sim.dirX * tail, c.y - sim.dirY * tail) < EDGE_DENSITY) {
                turn += if (side >= 0f) 3.5f else -3.5f
            } else if (sim.sampleDensity(c.x + sim.dirX * tail, c.y + sim.dirY * tail) < EDGE_DENSITY) {
                turn += if (side >= 0f) -2.1000001f else 2.1000001f
            }

            val boostMul: Float
            // fleeTimer only counts down here, so a stunned hunter's rest pauses until it
            // surfaces.
            if (c.canHunt && !c.stunned) {
                if (c.fleeTimer > 0f) {
                    c.fleeTimer -= dt
                    boostMul = 1f
                } else {
                    val prey = findNearestPrey(c)
                    if (prey != null) {
                        turn += clampedSteer(c.heading, angleToTarget(sim, c, prey), HUNT_TURN_RATE)
                        boostMul = if (c.kind.isDragonfly()) DRAGONFLY_HUNT_BOOST else HUNT_BOOST
                        val mouth = c.size * 0.42f
                        val mx = prey.x - (c.x + cos(c.heading) * mouth)
                        val my = prey.y - (c.y + sin(c.heading) * mouth)
                        val reach = prey.size * 0.3f + c.size * 0.1f
                        // Catch when the prey lies within prey.size × 0.3 + size × 0.1 of the
                        // mouth point. For a size 4 hunter and size 2 prey, the mouth is 1.68
                        // ahead and the reach is 1.0.
                        if (mx * mx + my * my < reach * reach) eatPrey(c, prey)
                    } else {
                        boostMul = 1f
                    }
                }
            } else {
                // Reached by non-hunters and by stunned hunters. findNearestLeader returns null
                // for hunting kinds, so those never flee.
                val threat = findNearestLeader(c)
                if (threat != null) {
                    turn += clampedSteer(c.heading, atan2(c.y - threat.y, c.x - threat.x), FLEE_TURN_RATE)
                    boostMul = FLEE_BOOST
                } else {
                    if (c.kind.isSchooling()) turn += computeSchoolSteer(c)
                    boostMul = 1f
                }
            }
            var speedMul = boostMul
            // Reads as ((dragonfly and not chasing) or bottom dweller) and hiding.
            if ((c.kind.isDragonfly() && !chasing || c.kind.isBottomDweller()) && c.hiding) speedMul = SURFACE_SPEED
            // Turn rate is clamped to ±MAX_TURN rad/s and eased, so sudden requests curve instead
            // of snapping.
            c.steer += (turn.coerceIn(-MAX_TURN, MAX_TURN) - c.steer) * min(1f, 8f * dt)
            c.heading += c.steer * dt
            val accel = min(1f, (if (speedMul > 1f) 6f else 4f) * dt)
            // Target velocity is heading × speed × speedMul plus FLOW_FOLLOW of the sampled flow.
            c.velX += (cos(c.heading) * c.speed * speedMul + fx * FLOW_FOLLOW - c.velX) * accel
            c.velY += (sin(c.heading) * c.speed * speedMul + fy * FLOW_FOLLOW - c.velY) * accel
            c.pulse += (c.speed * speedMul * 0.32f + 1.1f) * dt
            c.cooldown -= dt
            if (c.cooldown <= 0f) {
                c.cooldown = random.nextFloat() * SWIM_BUBBLE_RANGE + SWIM_BUBBLE_MIN
                val mouth = c.size * 0.45f
                AddBubble(
                    c.x + cos(c.heading) * mouth,
                    c.y + sin(c.heading) * mouth,
                    random.nextFloat() * 0.06f + 0.08f,
                )
            }
        } else {
            // Out of the fluid: fall with gravity and flap about.
            applyCurrent(sim, c, dt)
            c.pulse += dt * 3.5f
            c.heading += sin(c.pulse * PI.toFloat()) * dt * 3f
        }
        c.x += c.velX * dt
        c.y += c.velY * dt
        val hx = cos(c.heading)
        // Hysteresis: facing flips right only above cos 0.3 and left only below -0.3. In between
        // the current side is kept, so near-vertical headings don't flicker.
        val want = if (hx > 0.3f || !(hx < -0.3f) && c.facing >= 0f) 1f else -1f
        c.facing += (want - c.facing) * min(1f, dt * FACING_RATE)
    }

    private fun updateCrab(sim: FluidSimulation, crab: Creature, dt: Float) {
        val ux = sim.dirX; val uy = sim.dirY
        // Distance to the wall gravity points at, used only when gravity lies within about 45° of
        // an axis. Otherwise it is MAX_VALUE and the crab never walks.
        val surfDist = when {
            uy > 0.7f -> sim.worldHeight - crab.y
            uy < -0.7f -> crab.y
            ux > 0.7f -> sim.worldWidth - crab.x
            ux < -0.7f -> crab.x
            else -> Float.MAX_VALUE
        }
        crab.cooldown -= dt
        if (crab.cooldown <= 0f) {
            crab.cooldown = 1.5f + random.nextFloat() * 3f
            // -1, 0 or 1: walk one way along the wall, pause, or walk the other way.
            crab.turnDir = (random.nextInt(3) - 1).toFloat()
        }
        if (surfDist < crab.size * 0.6f && crab.turnDir != 0f) {
            val px = -uy; val py = ux
            crab.x += px * crab.turnDir * CRAB_WALK_SPEED * dt
            crab.y += py * crab.turnDir * CRAB_WALK_SPEED * dt
            crab.pulse += dt * 1.8f
        }
        val targetTilt = atan2(uy, ux) - PI.toFloat() / 2f
        crab.tilt += wrapAngle(targetTilt - crab.tilt) * min(1f, dt * 3f)
    }

    /** Bubbles rising through the water. */
    val bubbleX = FloatArray(MAX_BUBBLES)
    val bubbleY = FloatArray(MAX_BUBBLES)
    val bubbleR = FloatArray(MAX_BUBBLES)
    private val bubblePh = FloatArray(MAX_BUBBLES)
    /**
     * Only the first bubbleCount entries are live, and removal swaps entries, so an index does not
     * follow one bubble.
     */
    var bubbleCount = 0
        private set
    private var bubbleTimer = 0f

    /** Sparks/embers rising off the lava. */
    val emberX = FloatArray(MAX_EMBERS)
    val emberY = FloatArray(MAX_EMBERS)
    private val emberVx = FloatArray(MAX_EMBERS)
    private val emberVy = FloatArray(MAX_EMBERS)
    val emberLife = FloatArray(MAX_EMBERS)
    val emberMax = FloatArray(MAX_EMBERS)
    /**
     * Only the first emberCount entries are live. emberMax keeps each ember's starting life
     * alongside the emberLife countdown.
     */
    var emberCount = 0
        private set
    private var emberTimer = 0f

    private fun updateBubbles(sim: FluidSimulation, dt: Float) {
        // Fractional accumulator: 1.6 spawn attempts per second regardless of frame rate.
        bubbleTimer += BUBBLE_SPAWN_RATE * dt
        while (bubbleTimer >= 1f) {
            bubbleTimer -= 1f
            if (sim.count == 0) break
            val p = random.nextInt(sim.count)
            if (sim.surface[p] < 0.1f) {
                AddBubble(sim.px[p], sim.py[p], random.nextFloat() * 0.12f + 0.06f)
            }
        }
        val riseX = -sim.dirX; val riseY = -sim.dirY
        var i = 0
        while (i < bubbleCount) {
            // Pops once it leaves the fluid; the last bubble takes its slot.
            if (sim.sampleDensity(bubbleX[i], bubbleY[i]) < BUBBLE_POP_DENSITY) {
                val last = bubbleCount - 1
                bubbleCount = last
                bubbleX[i] = bubbleX[last]
                bubbleY[i] = bubbleY[last]
                bubbleR[i] = bubbleR[last]
                bubblePh[i] = bubblePh[last]
                continue
            }
            bubblePh[i] += 5f * dt
            val phase = bubblePh[i]
            // Larger bubbles rise faster: r 0.1 gives (0.3 + 0.6) × 3 = 2.7 units/s.
            val rise = (bubbleR[i] * 3f + 0.6f) * BUBBLE_RISE
            val sway = sin(phase) * 0.5f
            bubbleX[i] += (riseX * rise - riseY * sway + sim.sampledVx * 0.5f) * dt
            bubbleY[i] += (rise * riseY + sway * riseX + sim.sampledVy * 0.5f) * dt
            i++
        }
    }

    private fun updateEmbers(sim: FluidSimulation, dt: Float) {
        emberTimer += EMBER_SPAWN_RATE * dt
        while (emberTimer >= 1f) {
            emberTimer -= 1f
            // Stops when there are no surface points or the pool is full. A cold or thin spot
            // still uses up its attempt.
            if (sim.count == 0 || emberCount >= MAX_EMBERS) break
            val p = random.nextInt(sim.count)
            if (sim.temp[p] < 0.6f || sim.surface[p] < 0.5f) continue
            val e = emberCount
            emberCount = e + 1
            // Starts 0.3 out along the surface normal and launches along it at 1.5..4 units/s,
            // with sideways jitter.
            emberX[e] = sim.px[p] + sim.normalX[p] * 0.3f
            emberY[e] = sim.py[p] + sim.normalY[p] * 0.3f
            val speed = random.nextFloat() * 2.5f + 1.5f
            emberVx[e] = sim.normalX[p] * speed + (random.nextFloat() - 0.5f) * 2f
            emberVy[e] = sim.normalY[p] * speed + (random.nextFloat() - 0.5f) * 2f
            emberMax[e] = random.nextFloat() * 1.1f + 0.7f
            emberLife[e] = emberMax[e]
        }
        val riseX = -sim.dirX; val riseY = -sim.dirY
        var i = 0
        while (i < emberCount) {
            emberLife[i] -= dt
            // Burnt out: the last ember takes its slot.
            if (emberLife[i] <= 0f) {
                val last = emberCount - 1
                emberCount = last
                emberX[i] = emberX[last]
                emberY[i] = emberY[last]
                emberVx[i] = emberVx[last]
                emberVy[i] = emberVy[last]
                emberLife[i] = emberLife[last]
                emberMax[i] = emberMax[last]
                continue
            }
            val drag = 1f - 1.2f * dt
            emberVx[i] = (emberVx[i] + riseX * EMBER_LIFT * dt) * drag
            emberVy[i] = (emberVy[i] + EMBER_LIFT * riseY * dt) * drag
            emberX[i] += emberVx[i] * dt
            emberY[i] += emberVy[i] * dt
            i++
        }
    }

    // ---- helpers -------------------------------------------------------------

    /**
     * Heading from [from] toward [to]. Dragonflies aim across the gravity axis
     * instead, tilted toward the target by at most [DRAGONFLY_AIM_LIMIT] radians.
     */
    private fun angleToTarget(sim: FluidSimulation, from: Creature, to: Creature): Float {
        val dx = to.x - from.x
        val dy = to.y - from.y

        if (from.kind.isDragonfly()) {
            val ux = sim.dirX
            val uy = sim.dirY
            val px = -uy
            val py = ux

            // Split the offset to the prey into its components along and across the gravity axis.
            val flowOff = dx * ux + dy * uy
            val crossOff = dx * px + dy * py

            // Which side of the axis the target is on.
            val sign = if (crossOff >= 0f) 1f else -1f

            // Example with gravity (0, 1) and prey at dx 3, dy 4. flowOff is 4 and crossOff is -3,
            // so the raw angle atan2(4, 3) ≈ 0.93 is clamped to 0.8. The heading comes out at 0.8
            // rad: rightward across gravity, tilted 0.8 toward it.
            val rawLatAngle = atan2(flowOff, abs(crossOff))
            val clampedLatAngle = rawLatAngle.coerceIn(-DRAGONFLY_AIM_LIMIT, DRAGONFLY_AIM_LIMIT)

            val cosLat = cos(clampedLatAngle)
            val sinLat = sin(clampedLatAngle)

            // Rotate the side axis toward the gravity axis by the clamped angle.
            val targetPx = -uy * sign * cosLat + ux * sinLat
            val targetPy = ux * sign * cosLat + uy * sinLat

            return atan2(targetPy, targetPx)
        }

        return atan2(dy, dx)
    }

    /**
     * Gain of 4 on the wrapped angle error, clamped: an error of 0.5 rad asks for 2 rad/s.
     */
    private fun clampedSteer(heading: Float, desired: Float, maxRate: Float): Float =
        (wrapAngle(desired - heading) * 4f).coerceIn(-maxRate, maxRate)

    /** Hermite smoothstep of [x] between [edge0] and [edge1]. */
    private fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
        // edge1 must differ from edge0. Inputs outside the edges give 0 or 1.
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /** Out of the fluid: pull a creature along gravity, with drag. */
    private fun applyCurrent(sim: FluidSimulation, c: Creature, dt: Float) {
        c.velX += sim.dirX * sim.baseStrength * dt
        c.velY += sim.dirY * sim.baseStrength * dt
        c.velX *= 1f - CURRENT_DRAG * dt
        c.velY *= 1f - CURRENT_DRAG * dt
    }

    /** Turn toward the heading and centre of nearby fish of the same kind. */
    private fun computeSchoolSteer(c: Creature): Float {
        val range = c.size + SCHOOL_RANGE
        var cx = 0f; var cy = 0f
        var ax = 0f; var ay = 0f
        var count = 0
        for (other in creatures) {
            if (other === c || other.kind != c.kind || other.dormant || other.target != null) continue
            val dx = other.x - c.x; val dy = other.y - c.y
            if (dx * dx + dy * dy > range * range) continue
            cx += dx; cy += dy
            ax += cos(other.heading); ay += sin(other.heading)
            count++
        }
        if (count == 0) return 0f
        val toCenterX = cx / count; val toCenterY = cy / count
        // Aims at the mean neighbour heading plus 0.15 × the mean offset to them, in world units,
        // so the pull to the centre grows with spread.
        return clampedSteer(
            c.heading,
            atan2(ay / count + toCenterY * 0.15f, ax / count + toCenterX * 0.15f),
            SCHOOL_TURN_RATE,
        )
    }

    /**
     * Push every overlapping pair (among creatures of [behavior], regardless of species)
     * apart until far enough. [alignVelocity] also averages the pair's velocities.
     */
    private fun separateGroup(behavior: CreatureBehavior, spaceFactor: Float, alignVelocity: Boolean) {
        for (i in creatures.indices) {
            val a = creatures[i]
            if (a.kind.behavior() != behavior || a.dormant || a.target != null) continue
            for (j in i + 1 until creatures.size) {
                val b = creatures[j]
                if (b.kind.behavior() != behavior || b.dormant || b.target != null) continue
                val dx = b.x - a.x; val dy = b.y - a.y
                val secure = (a.size + b.size) * spaceFactor
                val dist2 = dx * dx + dy * dy
                // Coincident bodies (dist² ≤ 1e-6) are left alone, which avoids dividing by zero.
                if (dist2 < secure * secure && dist2 > 1e-6f) {
                    val dist = sqrt(dist2)
                    // Each body moves half the overlap along the line between them, ending exactly
                    // secure apart. Later pairs may overlap them again.
                    val push = (secure - dist) * 0.5f / dist
                    a.x -= dx * push; a.y -= dy * push
                    b.x += dx * push; b.y += dy * push
                    if (alignVelocity) {
                        // Swapping half the difference leaves both at their mean velocity; the sum
                        // is unchanged.
                        val conformX = (b.velX - a.velX) * 0.5f
                        val conformY = (b.velY - a.velY) * 0.5f
                        a.velX += conformX; a.velY += conformY
                        b.velX -= conformX; b.velY -= conformY
                    }
                }
            }
        }
    }

    private fun wrapAngle(a: Float): Float {
        var r = a
        while (r > PI) r -= (2 * PI).toFloat()
        while (r < -PI) r += (2 * PI).toFloat()
        return r
    }

    /** Turn away from a wall that [c] is close to; 0 when clear. */
    private fun wallAvoidance(sim: FluidSimulation, c: Creature): Float {
        val look = c.size * 0.6f + 2f
        var wx = 0f; var wy = 0f
        // Weight rises linearly from 0 at look distance to 1 at the wall. Size 5 gives look 5, so
        // x = 1 gives wx 0.8.
        if (c.x < look) wx += 1f - c.x / look
        else if (c.x > sim.worldWidth - look) wx -= 1f - (sim.worldWidth - c.x) / look
        if (c.y < look) wy += 1f - c.y / look
        else if (c.y > sim.worldHeight - look) wy -= 1f - (sim.worldHeight - c.y) / look
        if (wx == 0f && wy == 0f) return 0f
        // No steering once already heading away from the wall.
        val hx = cos(c.heading); val hy = sin(c.heading)
        val strength = sqrt(wx * wx + wy * wy).coerceAtMost(1f)
        // Already heading away from the wall by more than 0.2 × strength: no correction.
        if (hx * wx + hy * wy > 0.2f * strength) return 0f
        // Steer toward a look-ahead point diverted away from the wall, scaled by how
        // close we are.
        val lookX = cos(c.heading) + wx * 2.5f
        val lookY = sin(c.heading) + wy * 2.5f
        return clampedSteer(c.heading, atan2(lookY, lookX), 4f) * strength
    }

    private fun AddBubble(x: Float, y: Float, size: Float) {
        // Dropped silently once MAX_BUBBLES are live.
        if (bubbleCount >= MAX_BUBBLES) return
        bubbleX[bubbleCount] = x
        bubbleY[bubbleCount] = y
        bubbleR[bubbleCount] = size
        bubblePh[bubbleCount] = random.nextFloat() * 6.28f
        bubbleCount++
    }

    private fun clampToBounds(sim: FluidSimulation, c: Creature) {
        val pad = c.size * 0.42f
        // Touching a wall zeroes the velocity into it and slows motion along it by WALL_FRICTION.
        if (c.x < pad) { c.x = pad; c.velX = max(c.velX, 0f); c.velY *= WALL_FRICTION }
        else if (c.x > sim.worldWidth - pad) { c.x = sim.worldWidth - pad; c.velX = min(c.velX, 0f); c.velY *= WALL_FRICTION }
        if (c.y < pad) { c.y = pad; c.velY = max(c.velY, 0f); c.velX *= WALL_FRICTION }
        else if (c.y > sim.worldHeight - pad) { c.y = sim.worldHeight - pad; c.velY = min(c.velY, 0f); c.velX *= WALL_FRICTION }
    }

    /**
     * Prey must be an awake, uncaught swimmer at most PREY_RANGE of the hunter's size, of a kind
     * that can be eaten and cannot hunt.
     */
    private fun isPreyOf(prey: Creature, hunter: Creature): Boolean =
        prey !== hunter && !prey.dormant && prey.target == null &&
            prey.kind.behavior() == CreatureBehavior.SWIM &&
            prey.kind.canBeEaten() && !prey.kind.canHunt() &&
            prey.size <= hunter.size * PREY_RANGE

    /** How far away a hunter can detect prey. */
    private fun perceptionRange(hunter: Creature): Float =
        if (hunter.kind.isDragonfly()) hunter.size * DRAGONFLY_RANGE else hunter.size + FLEE_RANGE

    /**
     * The nearest prey within [perceptionRange], or null.
     * Dragonflies only spot prey roughly ahead of them.
     */
    private fun findNearestPrey(hunter: Creature): Creature? {
        var best: Creature? = null
        var bestD = perceptionRange(hunter) * perceptionRange(hunter)
        for (other in creatures) {
            if (!isPreyOf(other, hunter)) continue
            val dx = other.x - hunter.x; val dy = other.y - hunter.y
            val d = dx * dx + dy * dy
            // Dragonflies ignore prey outside a cone of about ±60° around the heading, where the
            // forward projection is under half the distance.
            if (hunter.kind.isDragonfly() && dx * cos(hunter.heading) + dy * sin(hunter.heading) < sqrt(d) * 0.5f) continue
            if (d < bestD) { bestD = d; best = other }
        }
        return best
    }

    private fun eatPrey(hunter: Creature, prey: Creature) {
        prey.target = hunter
        // Rest lasts 4..8 s, doubled to 8..16 s for dragonflies.
        hunter.fleeTimer = (random.nextFloat() * FED_COOLDOWN_RANGE + FED_COOLDOWN_MIN) *
            (if (hunter.kind.isDragonfly()) 2f else 1f)
        // A little splash where the prey was caught.
        for (s in 0 until 8) {
            AddBubble(
                prey.x + (random.nextFloat() - 0.5f) * prey.size * 0.6f,
                prey.y + (random.nextFloat() - 0.5f) * prey.size * 0.6f,
                random.nextFloat() * 0.1f + 0.06f,
            )
        }
    }

    /** The nearest active hunter close enough to threaten [creature], or null. */
    private fun findNearestLeader(creature: Creature): Creature? {
        if (creature.kind.canHunt()) return null // hunting kinds never flee
        var best: Creature? = null
        var bestD = Float.MAX_VALUE
        for (other in creatures) {
            // Only awake, non-resting hunting individuals threaten. A creature fears one only at
            // up to 0.75 of its size, matching PREY_RANGE.
            if (!other.canHunt || other.dormant || other.fleeTimer > 0f) continue
            if (creature.size > other.size * 0.75f) continue
            val dx = other.x - creature.x; val dy = other.y - creature.y
            val d = dx * dx + dy * dy
            val range = if (other.kind.isDragonfly()) other.size * 0.5f else
                        other.size * 0.8f + THREAT_RANGE
            if (d < range * range && d < bestD) { bestD = d; best = other }
        }
        return best
    }

    /** Pull a caught creature into [leader]'s mouth while it fades out, then send it off to respawn. */
    private fun followLeader(c: Creature, leader: Creature, dt: Float) {
        val followDist = leader.size * 0.42f
        val snappy = min(1f, 14f * dt)
        c.x += (leader.x + cos(leader.heading) * followDist - c.x) * snappy
        c.y += (leader.y + sin(leader.heading) * followDist - c.y) * snappy
        // Fades at 5 per second, about 0.2 s from full, then waits 3..7 s off-screen.
        c.turnVel -= dt * 5f
        if (c.turnVel <= 0f) {
            c.turnVel = 0f
            c.target = null
            c.dormant = true
            c.respawning = true
            c.stateTimer = random.nextFloat() * RESPAWN_DELAY_RANGE + RESPAWN_DELAY_MIN
        }
    }

    /** Place [c] at a random side of the tank, inside the fluid; false if no spot was found. */
    private fun respawnAtEdge(sim: FluidSimulation, c: Creature): Boolean {
        // Up to 10 tries per frame; the spot needs density above 0.8.
        for (attempt in 0 until 10) {
            val left = random.nextBoolean()
            val x = if (left) c.size * 0.6f else sim.worldWidth - c.size * 0.6f
            val y = c.size + random.nextFloat() * (sim.worldHeight - c.size * 2f)
            if (sim.sampleDensity(x, y) > 0.8f) {
                c.x = x
                c.y = y
                c.heading = (if (left) 0f else PI.toFloat()) + (random.nextFloat() - 0.5f) * 0.6f
                c.facing = if (left) 1f else -1f
                c.velX = cos(c.heading) * c.speed
                c.velY = sin(c.heading) * c.speed
                // turnVel 0 makes update fade the creature back in.
                c.turnVel = 0f
                c.dormant = false
                c.respawning = false
                return true
            }
        }
        return false
    }

    /** Launch a dormant creature into the tank from the inflow. */
    private fun resetFromSurface(sim: FluidSimulation, c: Creature) {
        c.dormant = false
        val dx = sim.flowX
        val dy = sim.flowY
        val side = (random.nextFloat() - 0.5f) * 2f
        // Placed 0.6 body lengths along the inflow, offset sideways by up to 1 along (-dy, dx),
        // then clamped into the tank.
        c.x = (sim.shineX - dy * side + c.size * dx * 0.6f).coerceIn(c.size, sim.worldWidth - c.size)
        c.y = (sim.shineY + side * dx + c.size * dy * 0.6f)
            .coerceIn(c.size * 0.6f, sim.worldHeight - c.size * 0.6f)
        val spread = (random.nextFloat() - 0.5f) * 3f
        c.velX = dx * ENTRY_SPEED - dy * spread
        c.velY = ENTRY_SPEED * dy + spread * dx
        // ENTRY_ANGLE ≈ 0.97 rad, so the heading leans well off the inflow direction to one side.
        c.heading = atan2(dy, dx) + (if (random.nextBoolean()) -ENTRY_ANGLE else ENTRY_ANGLE)
    }

    /**
     * Steers across gravity, along (-dirY, dirX) on the side the heading already leans, and bends
     * toward f: against gravity when headFirst, along it otherwise. The bend is 1 when fluid 0.4
     * body lengths that way is dense, 0.45 when just ahead is dense, and -0.35 when it is nearly
     * empty. Within 0.6 body lengths + 1 of the wall ahead, it reverses across gravity and leans
     * away from f.
     */
    private fun wallSteer(sim: FluidSimulation, c: Creature, headFirst: Boolean): Float {
        val fx = if (headFirst) -sim.dirX else sim.dirX
        val fy = if (headFirst) -sim.dirY else sim.dirY
        val up = -sim.dirY; val lat = sim.dirX
        val fwd = cos(c.heading) * up + sin(c.heading) * lat
        val sgn = if (fwd >= 0f) 1f else -1f
        val uz = up * sgn
        // The wall ahead is one of the x walls when the across-gravity direction points mostly
        // along x, else one of the y walls.
        val wallDist = if (uz > 0.5f) sim.worldWidth - c.x else if (uz < -0.5f) c.x
            else if (lat * sgn > 0.5f) sim.worldHeight - c.y else c.y
        val nearWall = wallDist < c.size * 0.6f + 1f
        val outward = if (nearWall) -sgn else sgn
        val ahead = c.size * (if (headFirst) 0.07f else 0.14f)
        val den = sim.sampleDensity(c.x + fx * ahead, c.y + fy * ahead)
        val tig = sim.sampleDensity(c.x + fx * c.size * 0.4f, c.y + fy * c.size * 0.4f) > 0.6f
        val inlet = if (nearWall) -0.7f else if (tig) 1f else if (den > 0.55f) 0.45f else if (den < 0.15f) -0.35f else 0f
        // hiding is rewritten on every call, not only for stunned swimmers.
        c.hiding = !tig && den <= 0.55f
        return clampedSteer(c.heading, atan2(lat * outward + (fy) * inlet, up * outward + (fx) * inlet), SURFACE_TURN_RATE)
    }

    companion object {

        private const val PREY_RANGE = 0.75f
        private const val FLEE_RANGE = 6.0f
        private const val HUNT_TURN_RATE = 4.5f
        private const val HUNT_BOOST = 1.9f
        private const val THREAT_RANGE = 3.0f
        private const val FLEE_TURN_RATE = 5.0f
        private const val FLEE_BOOST = 1.7f
        private const val FED_COOLDOWN_MIN = 4.0f
        private const val FED_COOLDOWN_RANGE = 4.0f
        private const val RESPAWN_DELAY_MIN = 3.0f
        private const val RESPAWN_DELAY_RANGE = 4.0f
        private const val FADE_IN_RATE = 1.5f
        private const val SCHOOL_RANGE = 3.0f
        private const val SCHOOL_TURN_RATE = 1.6f
        private const val SURFACE_TURN_RATE = 2.5f
        private const val ENERGY_MIN = 14.0f
        private const val ENERGY_RANGE = 12.0f
        private const val SURFACE_SPEED = 0.55f
        private const val DRAGONFLY_RANGE = 0.75f
        private const val DRAGONFLY_AIM_LIMIT = 0.8f
        private const val DRAGONFLY_HUNT_BOOST = 3.4f
        private const val FILL_DELAY_MIN = 0.2f
        private const val FILL_DELAY_SPREAD = 0.6f
        private const val ENTRY_SPEED = 12.0f
        private val ENTRY_ANGLE = PI.toFloat() / 2f - 0.6f
        private const val MAX_TURN = 6.0f
        private const val ROCK_TURN = 3.5f
        private const val ROCK_DENSITY = 0.6f
        private const val IN_FLUID_DENSITY = 0.35f
        private const val FLOW_FOLLOW = 0.6f
        private const val EDGE_DENSITY = 0.5f
        private const val BUBBLE_SWAY = 1.75f
        private const val FLOAT_DRIFT = 1.2f
        private const val DRIFT_KICK = 4.2f
        private const val DRIFT_SINK = 0.008f
        private const val CURRENT_DRAG = 0.3f
        private const val WALL_FRICTION = 0.92f
        private const val SWIM_BUBBLE_MIN = 2.0f
        private const val SWIM_BUBBLE_RANGE = 4.0f
        private const val FACING_RATE = 6.0f
        private const val CRAB_WALK_SPEED = 1.6f

        /** Kinds that wander less while swimming. */
        private val FILLABLE_KINDS = setOf(
            CreatureKind.KOI, CreatureKind.GOLDFISH, CreatureKind.BETTA,
            CreatureKind.PUFFERFISH, CreatureKind.LIONFISH, CreatureKind.DISCUS, CreatureKind.SHARK,
            CreatureKind.MANTA_RAY, CreatureKind.SEA_TURTLE, CreatureKind.SPECTACLED_CAIMAN,
            CreatureKind.BLACK_CAIMAN, CreatureKind.AMERICAN_ALLIGATOR,
        )

        private const val MAX_BUBBLES = 48
        private const val BUBBLE_SPAWN_RATE = 1.6f
        private const val BUBBLE_RISE = 3.0f
        private const val BUBBLE_POP_DENSITY = 0.3f
        private const val MAX_EMBERS = 60
        private const val EMBER_SPAWN_RATE = 14.0f
        private const val EMBER_LIFT = 6.0f

        @JvmField
        val DEFAULT_SPAWNS = listOf(
            CreatureSpawn(CreatureKind.CLOWNFISH, 1),
            CreatureSpawn(CreatureKind.YELLOW_TANG, 1),
            CreatureSpawn(CreatureKind.BLUE_TANG, 1),
            CreatureSpawn(CreatureKind.PINK_FISH, 1),
            CreatureSpawn(CreatureKind.GREEN_CHROMIS, 1),
        )
    }
}
