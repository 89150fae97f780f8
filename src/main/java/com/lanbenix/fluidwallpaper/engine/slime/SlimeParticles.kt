package com.lanbenix.fluidwallpaper.engine.slime

import android.graphics.Color
import util.MathUtils
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

/**
 * Crumbs thrown off the slime while it is pushed around.
 *
 * Particles are a pooled struct-of-arrays; a dead particle is replaced by the last live one.
 */
internal class SlimeParticles(private val scale: Float) {

    var count = 0
        private set

    private val posX = FloatArray(MAX_PARTICLES)
    private val posY = FloatArray(MAX_PARTICLES)
    private val velX = FloatArray(MAX_PARTICLES)
    private val velY = FloatArray(MAX_PARTICLES)
    private val age = FloatArray(MAX_PARTICLES)
    private val lifetime = FloatArray(MAX_PARTICLES)
    private val brightness = FloatArray(MAX_PARTICLES)
    private val drag = FloatArray(MAX_PARTICLES)
    private val color = IntArray(MAX_PARTICLES)

    // Per-particle shader kind (SHADER_* below), written out with each vertex.
    private val kind = IntArray(MAX_PARTICLES)

    // Per-slot emission state: the stream id last seen in each slot and its fractional
    // spawn accumulator, so the spawn rate carries smoothly across frames.
    private val slotSeen = IntArray(SLOT_COUNT) { -1 }
    private val slotTimer = FloatArray(SLOT_COUNT)

    /**
     * A fixed seed makes each instance's crumb sequence repeatable.
     */
    private val random = Random(7)

    fun clear() {
        count = 0
    }

    /**
     * Emits crumbs from each simulation slot at a rate that grows with the slot's push
     * speed, then ages, damps and moves the live particles. Returns whether any is alive.
     */
    fun update(dtSeconds: Float, simulation: SlimeSimulation, preset: SlimePreset): Boolean {
        val particleAmount = preset.particles
        // With particles off, slot timers are left as they are, but live crumbs still age and
        // move.
        if (particleAmount > 0f) {
            simulation.forEachParticle { slot, id, px, py, vx, vy, excitement ->
                if (slot >= SLOT_COUNT) return@forEachParticle
                var timer = slotTimer[slot]
                if (slotSeen[slot] != id) {
                    slotSeen[slot] = id
                    // A new stream in this slot opens with a burst.
                    timer += SPEED_BOOST * particleAmount
                }
                // The spawn rate follows the stream's actual push speed.
                timer += particleAmount *
                    (hypot(vx, vy) / scale * SPEED_SCALE + BASE_SPEED) * dtSeconds
                while (timer >= 1f) {
                    spawn(preset, px, py, vx, vy, excitement)
                    // A spawn dropped at the MAX_PARTICLES cap still uses up its unit, so the
                    // excess is discarded rather than carried to the next frame.
                    timer -= 1f
                }
                slotTimer[slot] = timer
            }
        }

        var i = 0
        while (i < count) {
            age[i] += dtSeconds
            if (age[i] >= lifetime[i]) {
                removeAt(i)
                // The swapped-in last particle now sits at i, so i is not advanced and it is still
                // aged this frame.
                continue
            }
            // Exponential drag keeps the motion framerate-independent.
            val damping = exp(-drag[i] * dtSeconds)
            // Example: drag 4 at 1/60 s multiplies speed by about 0.936 per frame.
            velX[i] *= damping
            velY[i] *= damping
            posX[i] += velX[i] * dtSeconds
            posY[i] += velY[i] * dtSeconds
            i += 1
        }
        return count > 0
    }

    private fun spawn(
        preset: SlimePreset,
        sourceX: Float,
        sourceY: Float,
        sourceVx: Float,
        sourceVy: Float,
        excitement: Float,
    ) {
        if (count >= MAX_PARTICLES) return
        val index = count++
        val angle = random.nextFloat() * 2f * PI.toFloat()
        // Offsets are scaled with the screen.
        val spawnInset = scale * SPAWN_RADIUS * (0.5f + random.nextFloat() * 0.5f)
        posX[index] = sourceX + cos(angle) * spawnInset
        posY[index] = sourceY + sin(angle) * spawnInset

        // What kind of crumb this material throws off; the first matching case wins.
        val material = preset.material
        val hasSparkle = preset.topping == SlimeTopping.GLITTER ||
            preset.shimmer > 0.3f ||
            material.gloss > 0f
        // Order matters: a sparkly clay or fur material still throws sequins 45% of the time.
        val crumbKind = when {
            material.surface == SlimeSurface.SEQUIN ||
                (hasSparkle && random.nextFloat() < SEQUIN_CHANCE) -> KIND_SEQUIN
            material == SlimeMaterial.CLAY || material == SlimeMaterial.DOUGH ||
                material == SlimeMaterial.SAND -> KIND_DOUGH
            material == SlimeMaterial.CLOUD || material == SlimeMaterial.MIST ||
                material == SlimeMaterial.FOAM -> KIND_CLOUD
            material.surface == SlimeSurface.FUR || material.surface == SlimeSurface.GRASS ->
                KIND_GRASS_FUR
            else -> KIND_PLAIN
        }

        val palette = preset.colors
        // The palette must not be empty, or nextInt(0) throws.
        var particleColor = palette[random.nextInt(palette.size)]

        // Speed, size (dp), life (s) and drag per crumb kind; speed and size are
        // scaled with the screen.
        val (speed, size, life, particleDrag) = when (crumbKind) {
            KIND_SEQUIN -> Quad(
                speed = random.range(60f, 220f),
                sizeDp = random.range(12f, 22f),
                life = random.range(0.5f, 1.0f),
                drag = 3.5f,
            )
            KIND_DOUGH -> Quad(
                speed = random.range(40f, 150f),
                sizeDp = random.range(3.5f, 7f),
                life = random.range(0.45f, 0.9f),
                drag = 6f,
            )
            KIND_CLOUD -> Quad(
                speed = random.range(30f, 120f),
                sizeDp = random.range(7f, 15f),
                life = random.range(0.6f, 1.1f),
                drag = 3f,
            )
            KIND_GRASS_FUR -> Quad(
                speed = random.range(20f, 90f),
                sizeDp = random.range(3f, 6f),
                life = random.range(0.8f, 1.4f),
                drag = 2f,
            )
            else -> Quad(
                speed = random.range(60f, 220f),
                sizeDp = random.range(5f, 11f),
                life = random.range(0.5f, 0.9f),
                drag = 4f,
            )
        }

        // Throw speed grows with the source's excitement.
        val intensity = MathUtils.clampTo(excitement, 1f)
        // Scales the base speed by 0.6 at intensity 0 and by 1.0 at intensity 1.
        val throwForce = speed * scale * (0.6f + 0.4f * intensity)

        // Crumbs ride the blob's own momentum: velocity is the burst kick along the
        // spawn radius plus a share of this stream's push.
        velX[index] = cos(angle) * throwForce + sourceVx * PUSH_FACTOR
        velY[index] = sin(angle) * throwForce + sourceVy * PUSH_FACTOR
        age[index] = 0f
        lifetime[index] = life
        // Holds the scaled size, written out as the vertex size.
        brightness[index] = size * scale
        drag[index] = particleDrag
        kind[index] = when (crumbKind) {
            KIND_SEQUIN -> SHADER_SEQUIN
            KIND_PLAIN, KIND_DOUGH -> SHADER_PLAIN
            else -> SHADER_SOFT
        }

        // Crumb tint by kind: some kinds are lightened toward white, grass/fur take the
        // second palette color.
        particleColor = when (crumbKind) {
            KIND_SEQUIN ->
                if (material.gloss > 0f || material.surface == SlimeSurface.SEQUIN) particleColor
                else particleColor.tint(0.6f)
            KIND_DOUGH -> particleColor.tint(0.12f)
            KIND_CLOUD -> particleColor.tint(0.35f)
            // A one-color palette gives 1 % 1 = 0, its only color.
            KIND_GRASS_FUR -> palette[1 % palette.size]
            else -> particleColor
        }
        color[index] = particleColor
    }

    /**
     * Swap-remove in O(1); particle order is not kept. Every per-particle array must be copied
     * here.
     */
    private fun removeAt(index: Int) {
        val last = --count
        posX[index] = posX[last]
        posY[index] = posY[last]
        velX[index] = velX[last]
        velY[index] = velY[last]
        age[index] = age[last]
        lifetime[index] = lifetime[last]
        brightness[index] = brightness[last]
        drag[index] = drag[last]
        color[index] = color[last]
        kind[index] = kind[last]
    }

    /**
     * Writes [FLOATS_PER_PARTICLE] floats per live particle into [out], returns the number of floats written.
     * Layout: x, y, size, r, g, b, fade, kind.
     */
    fun writeVertices(out: FloatArray): Int {
        // out must hold count · 8 floats, up to 320 · 8 = 2560.
        var w = 0
        for (index in 0 until count) {
            // Lifetime is at least 0.45 s, so the divisor is never zero.
            val life = age[index] / lifetime[index]
            val fadeIn = (age[index] / FADE_IN_TIME).coerceAtMost(1f)
            // Stays at 1 for the first 55% of the lifetime, then falls linearly to 0 at its end
            // (life 0.8 gives 0.2 / 0.45 ≈ 0.44).
            val fadeOut = (((1f - life) / SEQUIN_CHANCE)).coerceAtMost(1f)
            val particleColor = color[index]
            out[w++] = posX[index]
            out[w++] = posY[index]
            // Size grows from 0 to full over the first 0.08 s, then shrinks to 60% as fadeOut
            // reaches 0.
            out[w++] = brightness[index] * fadeIn * (0.4f * fadeOut + 0.6f)
            out[w++] = Color.red(particleColor) / 255f
            out[w++] = Color.green(particleColor) / 255f
            out[w++] = Color.blue(particleColor) / 255f
            out[w++] = fadeOut
            out[w++] = kind[index].toFloat()
        }
        return w
    }

    /**
     * Moves each channel that fraction of the way to 255, e.g. 100 at 0.35 gives 154. Alpha is
     * dropped and the result is opaque.
     */
    private fun Int.tint(amount: Float) = android.graphics.Color.rgb(
        Color.red(this) + ((255 - Color.red(this)) * amount).toInt(),
        Color.green(this) + ((255 - Color.green(this)) * amount).toInt(),
        Color.blue(this) + ((255 - Color.blue(this)) * amount).toInt(),
    )

    private fun Random.range(from: Float, to: Float) = from + nextFloat() * (to - from)

    private data class Quad(val speed: Float, val sizeDp: Float, val life: Float, val drag: Float)

    companion object {
        const val FLOATS_PER_PARTICLE = 8
        private const val MAX_PARTICLES = 320
        // Shader kinds written with each vertex.
        const val SHADER_PLAIN = 0
        const val SHADER_SEQUIN = 1
        const val SHADER_SOFT = 2
        private const val SLOT_COUNT = 5
        // Crumb kinds, picked from the preset's material.
        const val KIND_PLAIN = 0
        const val KIND_SEQUIN = 1
        const val KIND_DOUGH = 2
        const val KIND_CLOUD = 3
        const val KIND_GRASS_FUR = 4
        /** Crumbs added per unit of particle amount when a slot sees a new stream. */
        private const val SPEED_BOOST = 26f
        private const val BASE_SPEED = 8f
        private const val SPEED_SCALE = 0.12f
        /** Fraction of the stream velocity a crumb inherits. */
        private const val PUSH_FACTOR = 0.2f
        private const val SPAWN_RADIUS = 30f
        private const val FADE_IN_TIME = 0.08f
        private const val SEQUIN_CHANCE = 0.45f
    }
}
