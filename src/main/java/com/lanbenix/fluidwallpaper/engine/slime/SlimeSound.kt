/*
 * Turns touch input into procedurally synthesized slime sound effects and haptic pulses. At
 * construction a background thread synthesizes every clip variant into WAV files under the cache
 * directory, reusing files already there. It loads them into a SoundPool and publishes their ids
 * in clipCache; until a kind is published, requests for it play nothing. onTouchEvent keeps one
 * TouchPoint per pointer id and picks a sound kind and volume on down, move, up and a delayed hold
 * check, from contact size, travel, speed, stretch distance and hold time. playSound resolves the
 * clip set from mode and the current preset's material, randomizes variant and pitch, and pans by
 * x; release cancels pending hold checks, interrupts the loader and frees the pool.
 */
package com.lanbenix.fluidwallpaper.engine.slime

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.SparseArray
import android.view.MotionEvent
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Procedural slime SFX. Each sound is a short WAV synthesized at first run
 * (noise bursts + sine sweeps, no asset files), loaded into a [SoundPool] and played
 * back with per-play random pitch so repeats never sound identical.
 *
 *   squish  – on touch down, volume from contact size
 *   squelch – while dragging, one every few dp of travel, volume rising with speed
 *   stretch – crossing the stretch threshold / snapping past the spring radius
 *   release – on touch up, louder the longer the touch was held
 */
class SlimeSound(context: Context) {

    /** Per-touch bookkeeping. */
    private class TouchPoint(
        var x: Float,
        var y: Float,
        val downTime: Long,
    ) {
        /**
         * The start position is fixed at construction; checkStretch measures the straight-line
         * distance from it, not the path length.
         */
        val startX = x
        val startY = y
        /**
         * Accumulated path length in pixels since the last squelch; reset to zero each time one
         * fires.
         */
        var travel = 0f // for the next squelch
        /**
         * Path length since touch down, never reset here; onPressHeld compares it against
         * HOLD_MAX_TRAVEL dp to tell a still hold from a drag.
         */
        var recentTravel = 0f // motionless-hold detection
        /**
         * Zero means the first squelch is not held back by the cooldown, since uptime is normally
         * far larger than the gap.
         */
        var lastSquelch = 0L
        /**
         * Once true, checkStretch returns early, so neither stretch nor snap can fire again for
         * this touch.
         */
        var squelched = false // whether this touch already snapped past the spring radius
        var stretched = false // whether this touch already crossed STRETCH_THRESHOLD
        /**
         * Timestamp of the previous move, so the first move's dt runs from touch down.
         */
        var lastTime = downTime
    }

    /**
     * Only the application context is kept; loadClips uses it for the cache directory.
     */
    private val app = context.applicationContext
    /**
     * Pixels per dp, used to convert squelch spacing, hold travel and stretch distance between dp
     * and pixels.
     */
    private val density = context.resources.displayMetrics.density
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(MAX_STREAMS)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        .build()
    /**
     * Written from the loader thread and read in playSound, hence a concurrent map; a kind appears
     * only after all its CLIP_VARIANTS files have been loaded.
     */
    private val clipCache = ConcurrentHashMap<String, IntArray>() // kind -> variant sound ids
    /**
     * Keyed by pointer id; an entry lives from down to up, or until a cancel clears them all.
     */
    private val touches = SparseArray<TouchPoint>()

    /**
     * Clamped to at least 1 so panFor never divides by zero.
     */
    private val viewWidth: Int =
        context.resources.displayMetrics.widthPixels.coerceAtLeast(1)

    // Haptics: the device's default vibrator, if any.
    private val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
            ?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    // Mode + live tuning may be changed from other threads — therefore volatile.
    @Volatile var mode: SlimeSoundMode = SlimeSoundMode.ASMR
    /**
     * Checked on every vibrate and vibrateSquelch call, so turning it off takes effect on the next
     * pulse.
     */
    @Volatile var hapticsEnabled: Boolean = true
    /**
     * Read afresh on each event: material drives clip set, pitch and squelch spacing, physics
     * drives stretch and the firmness haptics.
     */
    @Volatile var settings: SlimePreset = SlimePreset.presets.first()

    /**
     * A single thread, so clip synthesis and loading run in order, off the caller's thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Delayed hold checks are posted here, so onPressHeld runs on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Synthesis starts at once; sounds requested before their kind is published are skipped by
        // playSound.
        executor.execute { loadClips() }
    }

    /**
     * Fire a haptic pulse. Amplitude is clamped to 1..255 when the device supports
     * amplitude control, otherwise the default amplitude is used.
     */
    private fun vibrate(durationMs: Long, amplitude: Int) {
        val vib = vibrator ?: return
        // No pulse when haptics are disabled or the device reports no vibrator.
        if (!hapticsEnabled || !vib.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Example: an amplitude of 99 passes unchanged, a computed 300 becomes 255, and 0
            // becomes 1.
            val amp = if (vib.hasAmplitudeControl()) amplitude.coerceIn(1, 255) else VibrationEffect.DEFAULT_AMPLITUDE
            vib.vibrate(VibrationEffect.createOneShot(durationMs, amp))
        } else {
            // Before API 26 there is no amplitude parameter, so only the duration is used.
            @Suppress("DEPRECATION")
            vib.vibrate(durationMs)
        }
    }

    /**
     * Runs on the executor. For each kind it builds CLIP_VARIANTS clips, writing a WAV only if the
     * file is missing, loads each into the pool and then publishes the id array. The interrupt
     * check lets release stop the loop between variants, and a kind cut off midway is never
     * published.
     */
    private fun loadClips() {
        // Older cache folders are deleted; clips are regenerated only when missing.
        val dir = File(app.cacheDir, "slime_sfx_v5").apply { mkdirs() }
        // Every sibling folder with the prefix other than the current one is removed with its
        // contents.
        app.cacheDir.listFiles { f -> f.name.startsWith("slime_sfx_v") && f != dir }
            ?.forEach { it.deleteRecursively() }
        // Keys are a material prefix plus an event kind; dull, sandy, brush and clicky have no
        // stretch entry, so stretch requests for them play nothing while the stretch haptic still
        // fires.
        val synthesizers: Map<String, (kotlin.random.Random) -> FloatArray> = mapOf(
            "wet_squish" to ClipSynthesizer::wetSquish,
            "wet_squelch" to ClipSynthesizer::wetSquelch,
            "wet_stretch" to ClipSynthesizer::wetStretch,
            "wet_release" to ClipSynthesizer::pop,
            "crackly_squish" to ClipSynthesizer::cracklySquish,
            "crackly_squelch" to ClipSynthesizer::cracklySquelch,
            "crackly_stretch" to ClipSynthesizer::cracklyStretch,
            "crackly_release" to ClipSynthesizer::cracklyPop,
            "dull_squish" to ClipSynthesizer::dullSquish,
            "dull_squelch" to ClipSynthesizer::dullSquelch,
            "dull_release" to ClipSynthesizer::dullRelease,
            "sandy_squish" to ClipSynthesizer::sandySquish,
            "sandy_squelch" to ClipSynthesizer::sandySquelch,
            "sandy_release" to ClipSynthesizer::sandyRelease,
            "brush_squish" to ClipSynthesizer::brushSquish,
            "brush_squelch" to ClipSynthesizer::brushSquelch,
            "brush_release" to ClipSynthesizer::brushRelease,
            "clicky_squish" to ClipSynthesizer::clickySquish,
            "clicky_squelch" to ClipSynthesizer::clickySquelch,
            "clicky_release" to ClipSynthesizer::clickyRelease,
            "bounce_squish" to ClipSynthesizer::bounceSquish,
            "bounce_squelch" to ClipSynthesizer::bounceSquelch,
            "bounce_stretch" to ClipSynthesizer::bounceStretch,
            "bounce_release" to ClipSynthesizer::bounceRelease,
        )
        for ((kind, generator) in synthesizers) {
            val ids = IntArray(CLIP_VARIANTS)
            for (i in 0 until CLIP_VARIANTS) {
                if (Thread.currentThread().isInterrupted) return
                val file = File(dir, "${kind}_$i.wav")
                // The seed depends only on kind and variant index, so a regenerated file has the
                // same samples as a cached one; variant 2 of a kind uses hashCode × 31 + 2.
                if (!file.exists()) ClipSynthesizer.writeWav(file, generator(kotlin.random.Random(kind.hashCode() * 31 + i)))
                // Every instance loads all files, cached or fresh, because pool ids belong to this
                // SoundPool.
                ids[i] = soundPool.load(file.path, 1)
            }
            // Published after all variants, so playSound never sees a partly filled array.
            clipCache[kind] = ids
        }
    }

    /** Route raw touch input. */
    fun onTouchEvent(event: MotionEvent) {
        // One timestamp per event drives cooldowns, dt and hold duration.
        val now = SystemClock.uptimeMillis()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // actionIndex identifies the pointer that went down; other pointers are untouched.
                val idx = event.actionIndex
                val id = event.getPointerId(idx)
                // Replaces any entry left under the same id.
                val t = TouchPoint(event.getX(idx), event.getY(idx), now)
                touches.put(id, t)
                // Squish volume grows with the contact size.
                val size = event.getSize(idx).coerceIn(0f, 1f)
                // Example: size 0.3 gives 0.9, played at 0.81 with haptic amplitude 99; any size
                // of 0.5 or more caps at 1.
                val volume = (0.75f + size * 0.5f).coerceAtMost(1f)
                val pan = panFor(event.getX(idx))
                playSound("squish", 0.9f * volume, pan = pan)
                vibrate(SQUISH_HAPTIC_MS, (110 * volume).toInt())
                // Motionless sustained contact still counts as a hold — without this,
                // press-and-hold stays silent once the single DOWN event has played.
                mainHandler.postDelayed({ onPressHeld(id, t, pan) }, PRESS_CHECK_DELAY_MS)
                return
            }
            MotionEvent.ACTION_MOVE -> {
                // Every pointer in the move is processed; pointers without an entry, such as after
                // a cancel, are skipped.
                for (idx in 0 until event.pointerCount) {
                    val t = touches[event.getPointerId(idx)] ?: continue
                    val dx = event.getX(idx) - t.x
                    val dy = event.getY(idx) - t.y
                    // Pixel distance since the previous move of this pointer.
                    val step = hypot(dx, dy)
                    t.x = event.getX(idx)
                    t.y = event.getY(idx)
                    t.travel += step
                    t.recentTravel += step
                    // At least 1 ms, so two moves with the same timestamp do not divide by zero.
                    val dt = (now - t.lastTime).coerceAtLeast(1L)
                    t.lastTime = now
                    val mat = settings.material

                    // firmness of the current preset, scales the squelch haptics.
                    val fw = settings.physics.firmness
                    // speeds between 0 and 17 use the fast cadence.
                    val speedup = mat.speed > 0f && mat.speed < 17f
                    // Zero or negative speed falls back to SPEED_DEFAULT.
                    val eff = if (mat.speed > 0f) mat.speed else SPEED_DEFAULT
                    // faster ⇒ finer bursts (tighter distance, shorter cooldown).
                    val squelchDist = eff * density
                    val cooldown = if (speedup) FAST_SQUELCH_GAP_MS else SLOW_SQUELCH_GAP_MS
                    // fire a squelch only once enough travel has passed AND the cooldown elapsed.
                    if (t.travel > squelchDist && now - t.lastSquelch > cooldown) {
                        // volume from drag speed in dp/s.
                        val velRaw = (step / dt * 1000f / density) / SPEED_SCALE
                        // LIFT_FACTOR keeps slow drags audible; the sum is capped at 1.
                        val speedMix = (LIFT_FACTOR + velRaw).coerceAtMost(1f)
                        val swell = (if (speedup) 0.55f else 0.8f) * speedMix
                        playSound("squelch", swell, pan = panFor(t.x))
                        // Fast cadence uses a short fixed-length tick; slow cadence scales with
                        // firmness, for example firmness 0.5 and speedMix 0.9 give 12 ms at
                        // amplitude 108.
                        if (speedup) {
                            // Amplitude runs from 40 at rest to 100 at full speedMix.
                            vibrate(LIGHT_HAPTIC_MS, (40 + 60 * speedMix).toInt())
                        } else {
                            // longer, stronger buzz on firmer slime.
                            vibrate(
                                (SQUELCH_HAPTIC_FIRMNESS_MS * fw).toLong() + SQUELCH_HAPTIC_BASE_MS,
                                (speedMix * 60 * (1 + fw * 2)).toInt(),
                            )
                        }
                        // Travel restarts from zero, so the next squelch needs a full spacing
                        // again even if one move overshot it.
                        t.travel = 0f
                        t.lastSquelch = now
                    }
                    // Runs on every move, whether or not a squelch fired.
                    checkStretch(t)
                }
            }
            // Drops every touch without release sounds; pending hold checks then find no entry and
            // do nothing.
            MotionEvent.ACTION_CANCEL -> touches.clear()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val id = event.getPointerId(event.actionIndex)
                // Unknown ids, such as after a cancel, produce no release.
                val t = touches[id] ?: return
                touches.remove(id)
                // 0..1: how long the finger dwelt — longer hold ⇒ louder release.
                val d = ((now - t.downTime).toFloat() / RELEASE_WINDOW_MS).coerceIn(0f, 1f)
                // extra volume when the touch stretched but did not snap.
                val hold = 0.35f + 0.65f * d
                // A snapped touch already played its own release, so it gets no extra boost.
                val deep = if (t.stretched && !t.squelched) 0.25f else 0f
                // Example: held 150 ms gives d 0.5 and hold 0.675; if it stretched but did not
                // snap, volume becomes 0.925, and the haptic amplitude is 120.
                val volume = (hold + deep).coerceAtMost(1f)
                playSound("release", volume, pan = panFor(t.x))
                vibrate(RELEASE_HAPTIC_MS, (60 + 120 * d).toInt())
            }
        }
    }

    /** Horizontal pan [-1,1] for a given touch x, for stereo position. */
    private fun panFor(x: Float): Float =
        ((x / viewWidth) * 2f - 1f).coerceIn(-1f, 1f)

    /**
     * Resolves the clip set, picks a random variant and plays it with randomized pitch and panned
     * gain. Volume is clamped to 0..1 before MASTER_VOLUME and the SOFT scale apply.
     */
    private fun playSound(kind: String, volume: Float, playbackRate: Float = 1f, pan: Float = 0f) {
        val m = mode
        if (m == SlimeSoundMode.OFF) return
        // BOUNCE mode uses the bounce clips whatever the material; otherwise the material kind's
        // lowercased name must equal a prefix from loadClips, or nothing plays.
        val folder = if (m == SlimeSoundMode.BOUNCE) "bounce" else settings.material.kind.name.lowercase()
        val ids = clipCache["${folder}_$kind"] ?: return
        val rand = kotlin.random.Random.Default
        // Uniform choice among the variants, so repeats rarely use the same clip.
        val id = ids[rand.nextInt(ids.size)]
        if (id == 0) return // failed to load
        // SOFT is quieter and lower-pitched; ASMR untouched.
        val soft = m == SlimeSoundMode.SOFT
        // Rate is the product of settings.material.volume, playbackRate, the SOFT pitch scale and
        // a random 0.9..1.1 factor, clamped to 0.5..2; for example 1 × 0.72 × 0.85 × 1.0 gives
        // about 0.61 for a SOFT hold squish.
        val rate = (settings.material.volume * playbackRate *
            (if (soft) SOFT_PITCH_SCALE else 1f) *
            (0.9f + rand.nextFloat() * 0.2f)).coerceIn(0.5f, 2f)
        // Example: volume 0.9 in SOFT mode gives 0.9 × 0.8 × 0.45 = 0.324.
        val v = (volume.coerceIn(0f, 1f) * MASTER_VOLUME *
            (if (soft) SOFT_VOLUME_SCALE else 1f))
        // stereo placement from the touch's x.
        val p = pan * PAN_WIDTH
        // Only the far channel is attenuated: x at a quarter of the width gives pan -0.5 and p
        // -0.275, so left stays v and right becomes 0.725v.
        soundPool.play(id, v * min(1f, 1f - p), v * min(1f, 1f + p), 1, 0, rate)
    }

    /**
     * Pending hold checks are removed first, so none plays into the pool after it is released.
     */
    fun release() {
        mainHandler.removeCallbacksAndMessages(null)
        // Interrupts the loader, which stops at its next variant check.
        executor.shutdownNow()
        soundPool.release()
    }

    /**
     * Runs PRESS_CHECK_DELAY_MS after a down.
     */
    private fun onPressHeld(id: Int, t: TouchPoint, pan: Float) {
        // Touch already lifted or cancelled: nothing to do.
        val current = touches[id] ?: return
        // still the same hold, not yet moving.
        if (current === t && t.recentTravel < HOLD_MAX_TRAVEL * density) {
            // Slowed to HOLD_SQUISH_RATE before the random factor and clamp in playSound.
            playSound("squish", 0.7f, HOLD_SQUISH_RATE, pan)
            vibrateSquelch()
        }
    }

    /** Past the stretch threshold the body visibly stretches — play the stretch once. */
    private fun checkStretch(t: TouchPoint) {
        val plate = settings.physics
        // A snapped touch also returns here, so no further stretch events happen for it.
        if (SlimeSpring.stiffness(plate) < 0.3f || t.squelched) return // too soft to stretch
        // Straight-line distance from the touch's start, in dp.
        val d = hypot(t.x - t.startX, t.y - t.startY) / density
        // Because of else-if, stretch and snap never fire on the same move; a jump past both radii
        // stretches now and snaps on a later move.
        if (!t.stretched && d > STRETCH_THRESHOLD) {
            t.stretched = true
            playSound("stretch", 0.75f, pan = panFor(t.x))
            vibrate(STRETCH_HAPTIC_MS, 45)
        } else if (t.stretched && d > SlimeSpring.snapRadius(plate)) {
            // Dragged past the snap radius — audible snap. Fires once.
            t.squelched = true
            // Reuses the release clip, pitched up by RELEASE_PITCH_BASE before random variation.
            playSound("release", 0.6f, RELEASE_PITCH_BASE, pan = panFor(t.x))
            vibrate(RELEASE_HAPTIC_MS, 110)
        }
    }

    /** Short wobbling buzz pattern; a plain pulse without amplitude control. */
    private fun vibrateSquelch() {
        val vib = vibrator ?: return
        if (!hapticsEnabled || !vib.hasVibrator()) return
        // The waveform needs API 26 and amplitude control; otherwise a single 120 ms pulse at
        // amplitude 120 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vib.hasAmplitudeControl()) {
            // Four segments of 40, 60, 80 and 60 ms, 240 ms in total, each with its own amplitude;
            // -1 means no repeat.
            val timings = longArrayOf(40, 60, 80, 60)
            val amps = intArrayOf(30, 70, 120, 60)
            vib.vibrate(VibrationEffect.createWaveform(timings, amps, -1))
        } else {
            vibrate(HAPTIC_BUMP_MS, 120)
        }
    }

    /**
     * Synthesizes slime foley as float sample buffers from filtered noise,
     * sine sweeps, chirps and short click bursts.
     */
    private object ClipSynthesizer {
        /**
         * All time arguments below are seconds, converted to sample indices at this rate.
         */
        private const val SAMPLE_RATE = 44100

        /**
         * Each recipe layers primitives into one buffer; gains only set the balance between
         * layers, because synthesize normalizes the peak afterward.
         */
        fun wetSquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.26f) { samples ->
                addFilteredNoise(samples, 0f, 0.020f, 0.080f, 0.13f, 0.50f, rnd)
                addClickBurst(samples, 0.005f, 0.16f, 16, 420f, 1600f, 0.25f, rnd)
                addClickBurst(samples, 0.010f, 0.18f, 34, 1500f, 5000f, 0.40f, rnd)
            }

        fun wetSquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.40f) { samples ->
                addSweep(samples, 0f, 120f, 70f, 0.050f, 0.45f)
                addFilteredNoise(samples, 0f, 0.006f, 0.110f, 0.12f, 0.45f, rnd)
                addClickBurst(samples, 0.005f, 0.28f, 34, 500f, 2000f, 0.30f, rnd)
                addClickBurst(samples, 0.010f, 0.24f, 60, 1600f, 5200f, 0.42f, rnd)
            }

        fun wetStretch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.55f) { samples ->
                addFilteredNoise(samples, 0f, 0.120f, 0.200f, 0.06f, 0.22f, rnd)
                addClickBurst(samples, 0.000f, 0.50f, 26, 600f, 2600f, 0.32f, rnd, biasEarly = true)
                addClickBurst(samples, 0.050f, 0.45f, 18, 2000f, 5500f, 0.30f, rnd, biasEarly = true)
            }

        /**
         * Each variant draws its own start pitch, 210..250 Hz, gliding up to 680 Hz over 28 ms.
         */
        fun pop(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.24f) { samples ->
                addFilteredNoise(samples, 0f, 0.0005f, 0.0020f, 0.60f, 0.45f, rnd)
                addSweep(samples, 0.002f, 210f + rnd.nextFloat() * 40f, 680f,
                    0.030f, 0.80f, glide = 0.028f)
                addClickBurst(samples, 0.020f, 0.14f, 14, 900f, 3800f, 0.25f, rnd)
            }

        fun cracklySquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.26f) { samples ->
                addFilteredNoise(samples, 0f, 0.015f, 0.080f, 0.30f, 0.20f, rnd)
                addClickBurst(samples, 0.000f, 0.20f, 55, 1800f, 7000f, 0.50f, rnd)
            }

        fun cracklySquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.42f) { samples ->
                addSweep(samples, 0f, 95f, 60f, 0.040f, 0.35f)
                addFilteredNoise(samples, 0f, 0.008f, 0.100f, 0.22f, 0.25f, rnd)
                addClickBurst(samples, 0.000f, 0.32f, 110, 1400f, 6500f, 0.50f, rnd)
            }

        fun cracklyStretch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.55f) { samples ->
                addFilteredNoise(samples, 0f, 0.100f, 0.200f, 0.20f, 0.15f, rnd)
                addClickBurst(samples, 0.000f, 0.50f, 80, 1400f, 6500f, 0.40f, rnd, biasEarly = true)
            }

        fun cracklyPop(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.24f) { samples ->
                addFilteredNoise(samples, 0f, 0.0005f, 0.002f, 0.60f, 0.40f, rnd)
                addSweep(samples, 0.002f, 240f + rnd.nextFloat() * 40f, 720f, 0.025f, 0.70f, 0.025f)
                addClickBurst(samples, 0.015f, 0.16f, 40, 1500f, 6000f, 0.35f, rnd)
            }

        fun dullSquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.22f) { samples ->
                addFilteredNoise(samples, 0f, 0.020f, 0.090f, 0.045f, 0.60f, rnd)
                addSweep(samples, 0f, 70f, 60f, 0.050f, 0.20f)
            }

        fun dullSquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.30f) { samples ->
                addSweep(samples, 0f, 85f, 55f, 0.070f, 0.80f)
                addFilteredNoise(samples, 0f, 0.006f, 0.080f, 0.050f, 0.35f, rnd)
                addClickBurst(samples, 0.010f, 0.12f, 6, 300f, 900f, 0.10f, rnd)
            }

        fun dullRelease(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.14f) { samples ->
                addSweep(samples, 0f, 150f + rnd.nextFloat() * 30f, 110f, 0.030f, 0.60f,
                    glide = 0.020f)
                addFilteredNoise(samples, 0f, 0.001f, 0.020f, 0.10f, 0.25f, rnd)
            }

        fun sandySquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.24f) { samples ->
                addClickBurst(samples, 0.000f, 0.20f, 260, 3000f, 12000f, 0.22f, rnd)
                addFilteredNoise(samples, 0f, 0.015f, 0.080f, 0.80f, 0.22f, rnd)
            }

        fun sandySquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.34f) { samples ->
                addClickBurst(samples, 0.000f, 0.28f, 420, 2500f, 11000f, 0.22f, rnd)
                addFilteredNoise(samples, 0f, 0.010f, 0.120f, 0.70f, 0.30f, rnd)
            }

        fun sandyRelease(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.28f) { samples ->
                addClickBurst(samples, 0.000f, 0.25f, 70, 2500f, 9000f, 0.25f, rnd)
            }

        fun brushSquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.24f) { samples ->
                addFilteredNoise(samples, 0f, 0.040f, 0.090f, 0.55f, 0.45f, rnd)
                addClickBurst(samples, 0.000f, 0.20f, 40, 4000f, 11000f, 0.08f, rnd)
            }

        fun brushSquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.18f) { samples ->
                addSweep(samples, 0f, 110f, 80f, 0.030f, 0.35f)
                addFilteredNoise(samples, 0f, 0.010f, 0.060f, 0.35f, 0.30f, rnd)
            }

        fun brushRelease(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.10f) { samples ->
                addFilteredNoise(samples, 0f, 0.005f, 0.030f, 0.45f, 0.20f, rnd)
            }

        fun clickySquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.12f) { samples ->
                addClickBurst(samples, 0.000f, 0.08f, 6, 4000f, 10000f, 0.60f, rnd)
            }

        fun clickySquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.20f) { samples ->
                addClickBurst(samples, 0.000f, 0.15f, 14, 3500f, 9000f, 0.50f, rnd)
                addSweep(samples, 0f, 140f, 100f, 0.020f, 0.20f)
            }

        fun clickyRelease(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.10f) { samples ->
                addClickBurst(samples, 0.000f, 0.05f, 3, 5000f, 9000f, 0.50f, rnd)
            }

        fun bounceSquelch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.16f) { samples ->
                addSweep(samples, 0f, 520f + rnd.nextFloat() * 80f, 260f, 0.060f, 0.70f,
                    glide = 0.05f)
            }

        fun bounceSquish(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.42f) { samples ->
                addChirp(samples, 0f, 170f + rnd.nextFloat() * 30f, 2.1f, 13f, 0.30f, 0.90f)
                addSweep(samples, 0f, 90f, 70f, 0.040f, 0.30f)
            }

        /**
         * Long glide: 180..210 Hz up to 520 Hz over 320 ms.
         */
        fun bounceStretch(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.40f) { samples ->
                addSweep(samples, 0f, 180f + rnd.nextFloat() * 30f, 520f, 0.200f, 0.60f, glide = 0.32f)
            }

        fun bounceRelease(rnd: kotlin.random.Random): FloatArray =
            synthesize(0.32f) { samples ->
                addChirp(samples, 0f, 260f + rnd.nextFloat() * 40f, 1.8f, 17f, 0.18f, 0.80f)
                addSweep(samples, 0f, 300f, 900f, 0.030f, 0.35f, glide = 0.03f)
            }

        /** Renders [fill] into a buffer, peak-normalizes it to 0.9 and fades out the last 10 ms. */
        private fun synthesize(durationSeconds: Float, fill: (FloatArray) -> Unit): FloatArray {
            // Example: 0.26 s gives 11466 samples.
            val count = (durationSeconds * SAMPLE_RATE).toInt()
            val samples = FloatArray(count)
            fill(samples)
            // The 1e-4 floor keeps a silent buffer from dividing by zero.
            val peak = samples.maxOf { abs(it) }.coerceAtLeast(1e-4f)
            // 441 samples, which is 10 ms at this rate.
            val fadeOut = SAMPLE_RATE / 100
            for (i in samples.indices) {
                // Fade stays 1 until the last 441 samples, then falls linearly to 0 at the final
                // sample.
                val fade = ((samples.size - 1 - i).toFloat() / fadeOut).coerceAtMost(1f)
                samples[i] = (samples[i] / peak) * 0.9f * fade
            }
            return samples
        }

        /** Two-pole low-passed noise with a short attack and exponential decay. */
        private fun addFilteredNoise(
            samples: FloatArray,
            start: Float,
            attack: Float,
            decay: Float,
            cutoff: Float,
            gain: Float,
            rnd: kotlin.random.Random,
        ) {
            // A layer starting past the buffer end adds nothing.
            val startIdx = (start * SAMPLE_RATE).toInt()
            var lp = 0f
            var lp2 = 0f
            for (i in startIdx until samples.size) {
                val time = (i - startIdx).toFloat() / SAMPLE_RATE
                // Linear rise to 1 over attack, then exponential decay with time constant decay.
                val env = if (time < attack) time / attack
                else exp(-(time - attack) / decay).toFloat()
                // Stops once the envelope falls below 0.001, about 6.9 decay constants after
                // attack; with decay 0.08 that is about 0.55 s, so short buffers end first.
                if (env < 0.001f && time > attack) break
                val n = rnd.nextFloat() * 2f - 1f
                // Each stage moves a fraction cutoff toward its input per sample; a smaller cutoff
                // gives darker noise.
                lp += (n - lp) * cutoff
                lp2 += (lp - lp2) * cutoff // second low-pass stage
                samples[i] += env * lp2 * gain * 3f
            }
        }

        /**
         * Scatters short, exponentially decaying sine clicks with log-uniform random
         * frequencies between [freqLo] and [freqHi] over a time window.
         */
        private fun addClickBurst(
            samples: FloatArray,
            start: Float,
            window: Float,
            count: Int,
            freqLo: Float,
            freqHi: Float,
            gain: Float,
            rnd: kotlin.random.Random,
            biasEarly: Boolean = false,
        ) {
            for (c in 0 until count) {
                // exponent 1.7 skews start times toward the beginning of the window.
                val u = rnd.nextFloat().pow(if (biasEarly) 1.7f else 1f)
                val clickStart = start + u * window
                val startIdx = (clickStart * SAMPLE_RATE).toInt()
                // Log-uniform pick: with 420..1600 Hz and a draw of 0.5, freq is 420 × sqrt(3.81),
                // about 820 Hz.
                val freq = freqLo * Math.pow((freqHi / freqLo).toDouble(),
                    rnd.nextFloat().toDouble()).toFloat()
                // Decay time constant of 0.7..3.2 ms.
                val decay = 0.0007f + rnd.nextFloat() * 0.0025f
                // Squaring the draw makes quiet clicks more common; amplitude ranges over 0.2..1
                // of gain.
                val amp = gain * (0.2f + 0.8f * rnd.nextFloat().pow(2f))
                val phase0 = rnd.nextFloat() * 6.2831855f
                // Six decay constants, where the envelope is about 0.25% of peak; at 1 ms that is
                // 264 samples.
                val len = (decay * 6 * SAMPLE_RATE).toInt()
                for (i in 0 until len) {
                    val idx = startIdx + i
                    // Clicks near the end are cut off; a start past the end adds nothing.
                    if (idx >= samples.size) break
                    val time = i.toFloat() / SAMPLE_RATE
                    val env = exp(-time / decay).toFloat()
                    samples[idx] += env * amp *
                        sin(6.2831855f * freq * time + phase0).toFloat()
                }
            }
        }

        /** Exponential sine glide from f0 to f1 over [glide] seconds, with a short attack and exponential decay. */
        private fun addSweep(
            samples: FloatArray,
            start: Float,
            f0: Float,
            f1: Float,
            decay: Float,
            gain: Float,
            glide: Float = 0.060f,
        ) {
            val startIdx = (start * SAMPLE_RATE).toInt()
            var phase = 0f
            for (i in startIdx until samples.size) {
                val time = (i - startIdx).toFloat() / SAMPLE_RATE
                // A 2 ms linear attack times an exponential decay.
                val env = (min(1f, time / 0.002f) * exp(-time / decay).toFloat())
                // The 10 ms guard stops the loop from ending at the first sample, where env is
                // still 0.
                if (env < 0.001f && time > 0.01f) break
                val t = min(1f, time / glide)
                // Frequency moves exponentially from f0 to f1 during glide, then stays at f1; 120
                // to 70 Hz over 60 ms is about 91.7 Hz at 30 ms.
                val f = f0 * ((f1 / f0).toDouble().pow(t.toDouble())).toFloat()
                // Phase is accumulated per sample, so the changing frequency stays continuous.
                phase += 6.2831855f * f / SAMPLE_RATE
                samples[i] += sin(phase).toFloat() * env * gain
            }
        }

        /** Sine whose pitch rises from f0 toward f0 * riseRatio, with a decaying vibrato. */
        private fun addChirp(
            samples: FloatArray,
            start: Float,
            f0: Float,
            riseRatio: Float,
            vibrRate: Float,
            decay: Float,
            gain: Float,
        ) {
            val startIdx = (start * SAMPLE_RATE).toInt()
            var phase = 0f
            for (i in startIdx until samples.size) {
                val time = (i - startIdx).toFloat() / SAMPLE_RATE
                val env = (min(1f, time / 0.004f) * exp(-time / decay).toFloat())
                if (env < 0.001f && time > 0.01f) break
                // Vibrato depth is 12% of pitch and decays with a 0.15 s time constant.
                val vibr = sin(vibrRate * 6.2831855f * time).toFloat() * 0.12f *
                    exp(-time / 0.15f).toFloat() + 1f
                // The pitch multiplier rises from 1 toward riseRatio with a 30 ms time constant;
                // for 170 Hz and 2.1 that is about 350 Hz after 0.1 s.
                val arc = 1f + (riseRatio - 1f) * (1f - exp(-time / 0.03f).toFloat())
                phase += arc * f0 * vibr * 6.2831855f / SAMPLE_RATE
                samples[i] += sin(phase).toFloat() * env * gain
            }
        }

        /**
         * DataOutputStream writes integers big-endian, so the little-endian WAV fields are written
         * byte by byte.
         */
        private fun writeInt32LE(out: DataOutputStream, value: Int) {
            out.write(value and 0xFF)
            out.write((value shr 8) and 0xFF)
            out.write((value shr 16) and 0xFF)
            out.write((value shr 24) and 0xFF)
        }

        /**
         * Negative sample values keep their two's-complement low 16 bits.
         */
        private fun writeInt16LE(out: DataOutputStream, value: Int) {
            out.write(value and 0xFF)
            out.write((value shr 8) and 0xFF)
        }

        /**
         * Writes a 44-byte header for 16-bit mono PCM followed by one little-endian sample per
         * float.
         */
        fun writeWav(file: File, samples: FloatArray) {
            // Writes go to a sibling .tmp file first; loadClips only checks the final name.
            val tmp = File(file.path + ".tmp")
            DataOutputStream(tmp.outputStream().buffered()).use { out ->
                val dataLen = samples.size * 2
                out.writeBytes("RIFF")
                // RIFF chunk size counts everything after this field: 36 header bytes plus data.
                writeInt32LE(out, 36 + dataLen)
                out.writeBytes("WAVE")
                out.writeBytes("fmt ")
                writeInt32LE(out, 16)
                writeInt16LE(out, 1) // PCM
                writeInt16LE(out, 1) // mono
                writeInt32LE(out, SAMPLE_RATE)
                // Byte rate is rate × 2 for one 16-bit channel.
                writeInt32LE(out, SAMPLE_RATE * 2)
                writeInt16LE(out, 2) // block align
                writeInt16LE(out, 16) // bits per sample
                out.writeBytes("data")
                writeInt32LE(out, dataLen)
                for (s in samples) {
                    // Clamped to ±1 and scaled by 32767; synthesize already peaks at 0.9.
                    writeInt16LE(out, (s.coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt())
                }
            }
            tmp.renameTo(file) // atomic-ish: a half-written WAV is never loaded
        }
    }

    private companion object {
        const val MAX_STREAMS = 6
        /**
         * Each kind gets this many seeded variants, and playSound picks one at random.
         */
        const val CLIP_VARIANTS = 4
        const val CACHE_VERSION = 5
        /**
         * Applied to every play after volume is clamped to 0..1.
         */
        const val MASTER_VOLUME = 0.8f
        /**
         * Scales pan so a touch at the screen edge lowers the far channel to 0.45 of full.
         */
        const val PAN_WIDTH = 0.55f

        /** Default squelch spacing in dp when the material has no speed set. */
        const val SPEED_DEFAULT = 34f
        /** Drag speed (dp/s) that maps to full squelch volume. */
        const val SPEED_SCALE = 1400f
        /**
         * Added to speed in the squelch volume mix, so even a near-zero drag gives 0.25.
         */
        const val LIFT_FACTOR = 0.25f
        /**
         * Minimum gaps between squelches for the fast and slow cadences.
         */
        const val FAST_SQUELCH_GAP_MS = 35L
        const val SLOW_SQUELCH_GAP_MS = 70L
        /** ms the finger must dwell for the release to reach full volume. */
        const val RELEASE_WINDOW_MS = 300L
        /** movement below this (dp) during a hold counts as held still (not dragging). */
        const val HOLD_MAX_TRAVEL = 14f
        /**
         * Playback rate of the hold squish, which lowers its pitch.
         */
        const val HOLD_SQUISH_RATE = 0.72f
        /**
         * Delay after a down before onPressHeld checks for a still hold.
         */
        const val PRESS_CHECK_DELAY_MS = 450L
        /**
         * Distance in dp from the start point beyond which the stretch sound plays.
         */
        const val STRETCH_THRESHOLD = 28f

        const val SLIME_SQUISH = "squish"
        const val SLIME_SQUELCH = "squelch"
        const val SLIME_RELEASE = "release"
        const val SLIME_STRETCH = "stretch"

        const val RELEASE_PITCH_BASE = 1.35f

        // --- haptics ---------------------------------------------------------
        const val SQUISH_HAPTIC_MS = 14L
        /**
         * The slow-cadence squelch pulse lasts this base plus firmness × 12 ms.
         */
        const val SQUELCH_HAPTIC_BASE_MS = 6L
        const val SQUELCH_HAPTIC_FIRMNESS_MS = 12f
        const val LIGHT_HAPTIC_MS = 4L
        const val STRETCH_HAPTIC_MS = 10L
        const val RELEASE_HAPTIC_MS = 18L
        /**
         * Fallback single pulse in vibrateSquelch without amplitude control.
         */
        const val HAPTIC_BUMP_MS = 120L

        // --- 'Soft' mode — quieter and lower-pitched -------------------------
        const val SOFT_VOLUME_SCALE = 0.45f
        /**
         * Multiplies playback rate in SOFT mode, lowering pitch by 15% before randomization.
         */
        const val SOFT_PITCH_SCALE = 0.85f
    }
}
