/*
 * Paints each creature kind as a sprite centred on the canvas origin and answers per-kind
 * questions about sprite size and surface parameters. A frame starts in draw: the step becomes a
 * phase fraction of one animation cycle, and the kind's body length becomes the drawing scale.
 * Kinds with a fishSpec go to FishRenderer; the rest go to a painter in this object, FishArt or
 * CrocodileArt. The painters here place every point as a fraction of that scale and animate with
 * the phase. The object keeps no mutable state, and each painter call allocates fresh Paint and
 * Path objects.
 */
package com.lanbenix.fluidwallpaper.engine.creature

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the creature sprites, centred on the origin, and supplies each kind's
 * sprite size and [SurfaceParams].
 */
object CreatureRenderer {

    const val TEXTURE_SIZE = 256
    /**
     * Frames per animation cycle. draw divides the step by this count, so steps 0 through 5 give
     * phases 0 through 5/6 (step 3 gives 0.5), and step 6 wraps back to the same pose as step 0
     * because every motion is a full sine or cosine cycle.
     */
    const val PHASE_STEPS = 6

    /**
     * Draws one sprite frame; `step` picks the animation phase out of [PHASE_STEPS].
     */
    fun draw(canvas: Canvas, kind: CreatureKind, step: Int) {
        // Step is not clamped, so a step of 6 or more gives a phase of 1 or more. Every motion
        // term is periodic over one unit of phase, so such a phase repeats an earlier pose.
        val phase = step.toFloat() / PHASE_STEPS
        // The sprite's length in pixels is also the drawing unit, so every painter's fractional
        // coordinates scale with it. For a goldfish, size 190 puts the tail tip near x = -0.64 ×
        // 190 ≈ -122.
        val scale = getBodyLength(kind)

        // Delegate the generated fish to the shared procedural fish rig.
        kind.fishSpec()?.let {
            // A fishSpec takes precedence over the when below, so a kind that has one is never
            // drawn by the branches listed there, and the early return skips them.
            FishRenderer.drawFish(canvas, it, scale, phase)
            return
        }

        // Kinds not listed here and without a fishSpec fall to the else branch and draw nothing,
        // leaving the canvas untouched.
        when (kind) {
            CreatureKind.RUBBER_DUCK -> drawRubberDuck(canvas, scale)
            CreatureKind.GOLDFISH -> drawGoldfish(canvas, scale, phase)

            CreatureKind.KOI -> drawKoi(canvas, scale, phase)
            CreatureKind.JELLYFISH -> drawJellyfish(canvas, scale, phase)
            CreatureKind.PUFFERFISH -> FishArt.drawPufferfish(canvas, scale, phase)
            CreatureKind.MANTA_RAY -> FishArt.drawMantaRay(canvas, scale, phase)
            CreatureKind.MOTORO_STINGRAY -> FishArt.drawMotoroStingray(canvas, scale, phase)
            CreatureKind.SEA_TURTLE -> FishArt.drawSeaTurtle(canvas, scale, phase)
            CreatureKind.OCTOPUS -> FishArt.drawOctopus(canvas, scale, phase)
            CreatureKind.SQUID -> FishArt.drawSquid(canvas, scale, phase)
            CreatureKind.NAUTILUS -> FishArt.drawNautilus(canvas, scale, phase)
            CreatureKind.CRAB -> FishArt.drawCrab(canvas, scale, phase)
            CreatureKind.STARFISH -> drawStarfish(canvas, scale)
            CreatureKind.CLAM -> drawClam(canvas, scale)
            CreatureKind.SEA_URCHIN -> FishArt.drawSeaUrchin(canvas, scale)
            CreatureKind.CONCH -> FishArt.drawConch(canvas, scale)
            CreatureKind.CLOWNFISH -> drawTang(canvas, scale, phase, Color.rgb(255, 122, 28), Color.rgb(250, 86, 12), stripes = true)
            CreatureKind.ANGELFISH -> FishArt.drawAngelfish(canvas, scale, phase)
            CreatureKind.LIONFISH -> FishArt.drawLionfish(canvas, scale, phase)
            CreatureKind.MOORISH_IDOL -> FishArt.drawMoorishIdol(canvas, scale, phase)
            CreatureKind.BETTA -> FishArt.drawBetta(canvas, scale, phase)
            CreatureKind.BUTTERFLYFISH -> FishArt.drawButterflyfish(canvas, scale, phase)
            CreatureKind.PARROTFISH -> FishArt.drawParrotfish(canvas, scale, phase)
            CreatureKind.YELLOW_TANG -> drawTang(canvas, scale, phase, Color.rgb(255, 212, 40), Color.rgb(255, 176, 0), stripes = false)
            CreatureKind.BLUE_TANG -> drawTang(canvas, scale, phase, Color.rgb(40, 110, 235), Color.rgb(255, 205, 40), stripes = false)
            CreatureKind.PINK_FISH -> drawTang(canvas, scale, phase, Color.rgb(255, 120, 175), Color.rgb(225, 70, 140), stripes = false)
            CreatureKind.GREEN_CHROMIS -> drawTang(canvas, scale, phase, Color.rgb(70, 225, 175), Color.rgb(20, 160, 130), stripes = false)
            CreatureKind.DISCUS -> FishArt.drawDiscus(canvas, scale, phase)
            CreatureKind.MANDARIN_FISH -> FishArt.drawMandarinFish(canvas, scale, phase)
            CreatureKind.SHARK -> FishArt.drawShark(canvas, scale, phase)
            CreatureKind.DOLPHIN -> FishArt.drawDolphin(canvas, scale, phase)
            CreatureKind.PINK_RIVER_DOLPHIN -> FishArt.drawDolphin(canvas, scale, phase, pink = true)
            CreatureKind.SEAHORSE -> FishArt.drawSeahorse(canvas, scale, phase)
            CreatureKind.SPECTACLED_CAIMAN -> CrocodileArt.draw(canvas, scale, phase, CrocodileArt.greenLook)
            CreatureKind.BLACK_CAIMAN -> CrocodileArt.draw(canvas, scale, phase, CrocodileArt.darkLook)
            CreatureKind.AMERICAN_ALLIGATOR -> CrocodileArt.draw(canvas, scale, phase, CrocodileArt.paleLook)
            else -> Unit
        }
    }

    /** Scale factor derived from the kind's sprite size. */
    fun getScale(kind: CreatureKind): Float = 128f / getBodyLength(kind)

    /** Sprite size in pixels for the kind. */
    fun getBodyLength(kind: CreatureKind): Float {
        // A fishSpec's totalLength overrides the table, so draw, getScale and the painters all use
        // the rig's own length for those kinds.
        kind.fishSpec()?.let { return it.totalLength }
        // Worked value: getScale divides 128 by this, giving 128 / 190 ≈ 0.674 for a goldfish and
        // 128 / 200 = 0.64 for any kind in the default branch.
        return when (kind) {
            CreatureKind.RUBBER_DUCK -> 220f
            CreatureKind.GOLDFISH -> 190f
            CreatureKind.STARFISH -> 210f
            CreatureKind.ANGELFISH, CreatureKind.LIONFISH, CreatureKind.MOORISH_IDOL -> 165f
            CreatureKind.BETTA -> 175f
            CreatureKind.BUTTERFLYFISH, CreatureKind.PARROTFISH -> 185f
            CreatureKind.DISCUS, CreatureKind.SHARK, CreatureKind.DOLPHIN -> 190f
            CreatureKind.SEAHORSE -> 220f
            CreatureKind.SPECTACLED_CAIMAN, CreatureKind.BLACK_CAIMAN, CreatureKind.AMERICAN_ALLIGATOR -> 232f
            else -> 200f
        }
    }

    /** Fixed surface parameters, keyed by [CreatureKind] ordinal. */
    private fun getProfile(kind: CreatureKind): SurfaceParams = when (kind.ordinal) {
        // Matching is by enum ordinal, not by constant. Inserting, removing or reordering
        // CreatureKind entries silently moves these profiles to other kinds. An ordinal not listed
        // here gets the default in the else branch.
        7 -> SurfaceParams(40f, 0.9f, 0.95f, 48f, 0.18f)
        6 -> SurfaceParams(32f, 0.7f, 0.65f, 36f, 0.25f)
        9 -> SurfaceParams(20f, 1.4f, 0.22f, 10f, 0.1f)
        19 -> SurfaceParams(30f, 0.5f, 0.6f, 36f, 0.25f)
        20, 23 -> SurfaceParams(26f, 0.4f, 0.75f, 44f, 0.25f)
        24 -> SurfaceParams(14f, 1.0f, 0.6f, 36f, 0.2f)
        136, 137, 138 -> SurfaceParams(16f, 1.2f, 0.25f, 18f, 0.15f)
        10 -> SurfaceParams(26f, 1.2f, 0.7f, 40f, 0.2f)
        29 -> SurfaceParams(22f, 0.8f, 0.5f, 30f, 0.2f)
        30 -> SurfaceParams(30f, 1.0f, 0.8f, 50f, 0.2f)
        5 -> SurfaceParams(24f, 0.4f, 0.55f, 36f, 0.25f)
        // This and the ordinal 26 entry pass a sixth argument. Every other entry uses the
        // five-argument form.
        8 -> SurfaceParams(30f, 0.3f, 0.8f, 28f, 0.75f, 0.35f)
        13 -> SurfaceParams(50f, 0.5f, 0.6f, 36f, 0.25f)
        21 -> SurfaceParams(18f, 0.4f, 0.5f, 30f, 0.3f)
        146 -> SurfaceParams(22f, 0.9f, 0.45f, 28f, 0.2f)
        22 -> SurfaceParams(30f, 1.0f, 0.5f, 30f, 0.2f)
        25 -> SurfaceParams(34f, 0.6f, 0.7f, 36f, 0.25f)
        26 -> SurfaceParams(24f, 0.4f, 0.8f, 36f, 0.5f, 0.6f)
        27 -> SurfaceParams(40f, 0.8f, 0.9f, 60f, 0.2f)
        28 -> SurfaceParams(22f, 0.8f, 0.6f, 36f, 0.2f)
        else -> SurfaceParams(28f, 0.5f, 0.6f, 36f, 0.25f)
    }

    /**
     * Surface parameters for the kind. Procedural fish get an amplitude derived
     * from their rig's size; every other kind uses its fixed profile.
     */
    fun getCustomProfile(kind: CreatureKind): SurfaceParams {
        // Kinds without a fishSpec return the fixed ordinal-keyed profile unchanged, so only
        // procedural fish reach the size-based computation below.
        val rig = kind.fishSpec() ?: return getProfile(kind)
        // The product of the rig's width and length is the single size measure that drives the
        // first parameter. The other four values are the same constants for every procedural fish.
        val mass = rig.width * rig.totalLength
        // Clamped so the smallest and largest fish stay in range.
        val stiffness = 0.6f
        val damping = 0.6f
        // Worked values: a product of 20 gives 14, a product of 5 gives 3.5 and is raised to 10,
        // and a product of 100 gives 70 and is capped at 44.
        val amplitude = (mass * 0.7f).coerceIn(10f, 44f)
        return SurfaceParams(amplitude, stiffness, damping, 36f, 0.25f)
    }

    /** False only for a handful of kinds, keyed by [CreatureKind] ordinal. */
    fun isCompressed(kind: CreatureKind): Boolean = when (kind.ordinal) {
        // Like getProfile, this matches on ordinal numbers, so changes to the enum's order change
        // which kinds return false.
        7, 9, 10, 29, 30 -> false
        else -> true
    }

    /** True for the flat-bodied rays and the sea turtle. */
    fun isFlatBodied(kind: CreatureKind): Boolean = when (kind) {
        // Exactly these three constants return true; every other kind, including any fishSpec
        // fish, returns false.
        CreatureKind.MANTA_RAY, CreatureKind.SEA_TURTLE, CreatureKind.MOTORO_STINGRAY -> true
        else -> false
    }

    /** Pulsing jellyfish: glowing bell with a scalloped rim, tentacles and oral arms. */
    private fun drawJellyfish(canvas: Canvas, size: Float, phase: Float) {
        // Phase converted to radians, reused by the pulse and by every tentacle's wave so they
        // stay in step.
        val angle = phase * 2f * PI.toFloat()
        // 0 at rest, 1 at peak contraction: the bell widens and flattens.
        val pulse = (1f - cos(angle)) / 2f
        // Worked numbers for size 200: bellW is 60 at rest (pulse 0) and 0.82 × 60 = 49.2 at peak
        // (pulse 1, phase 0.5). bellH goes from 72 to 80.64. So at peak the bell is narrower and
        // taller.
        val bellW = (1f - 0.18f * pulse) * 0.3f * size
        val bellH = (pulse * 0.12f + 1f) * 0.36f * size
        val bellBottom = size * -0.06f   // flattened bottom line of the bell
        val bellTop = bellBottom - bellH
        val glowY = bellBottom - bellH * 0.45f
        val glowR = size * 0.6f

        // Soft glow around the bell.
        val lobe = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Colour literals are ARGB. Those whose top byte is 0x80 or more overflow Kotlin's Int
            // and need toInt(), while ones like 0x238C78FF already fit. The third stop is fully
            // transparent, so the glow fades out at glowR.
            shader = RadialGradient(0f, glowY, glowR,
                intArrayOf(0x5FBE8CFF.toInt(), 0x238C78FF, 0x007864FF),
                floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        }
        // The glow is drawn first so the tentacles, the dome and the bloom all paint over it.
        canvas.drawCircle(0f, glowY, glowR, lobe)

        // Long tentacles dangling under the bell, each waving with the phase.
        val tent = strokePaint(0x96E6C8FF.toInt(), size * 0.0075f)
        val p = Path()
        for (i in 0..8) {
            val fi = i.toFloat()
            // Nine tentacle roots spread evenly from -0.9·bellW to +0.9·bellW in steps of
            // 1.8·bellW/8, so they follow the bell's width as it pulses.
            val x0 = -bellW * 0.9f + 1.8f * bellW / 8f * fi
            // (i·37 mod 5) cycles through 0, 2, 4, 1, 3, 0, 2, 4, 1 for i = 0..8, so lengths vary
            // between 0.5 and 0.58 of size without a random source. The same sprite frame is
            // therefore always identical.
            val len = ((i * 37 % 5) * 0.08f / 4f + 0.5f) * size
            p.reset()
            p.moveTo(x0, bellBottom)
            var t = 0f
            // Stepping t by 0.08 from 0 gives 13 points up to about t = 0.96. The tentacle ends
            // just short of its nominal length.
            while (t <= 1f) {
                // The x factor 1 − 0.25t pulls each tentacle a quarter of the way toward the
                // centre line by its tip. The sway term is multiplied by t, so the root stays
                // fixed at the bell while the tip waves most. Adding fi gives each tentacle its
                // own wave offset.
                p.lineTo((1f - 0.25f * t) * x0 + sin(9f * t + angle + fi) * 0.03f * size * t,
                    bellBottom + t * len)
                t += 0.08f
            }
            canvas.drawPath(p, tent)
        }
        val oral = strokePaint(0x96FF96D2.toInt(), size * 0.03f)
        // Three thicker oral arms at -0.07, 0 and 0.07 of size, each 0.42·size long. They use 15
        // points with t stepping by 0.07 and an amplitude of 0.045·size, larger than the
        // tentacles' 0.03·size.
        for (i in -1..1) {
            p.reset()
            val fi = i.toFloat()
            val x0 = fi * 0.07f * size
            p.moveTo(x0, bellBottom)
            var t = 0f
            while (t <= 1f) {
                p.lineTo(x0 + sin(7f * t + angle + 1.7f * fi) * 0.045f * size,
                    0.42f * t * size + bellBottom)
                t += 0.07f
            }
            canvas.drawPath(p, oral)
        }

        // The dome, closed by a scalloped rim.
        val bell = Path()
        // Outline order: left rim corner, two cubics over the crown to the right rim corner, then
        // the scalloped rim back to the left. Both halves share the shoulder height so the dome is
        // symmetric about x = 0.
        bell.moveTo(-bellW, bellBottom)
        val shoulder = bellTop + 0.15f * bellH
        bell.cubicTo(-bellW, shoulder, -bellW * 0.55f, bellTop, 0f, bellTop)
        bell.cubicTo(bellW * 0.55f, bellTop, bellW, shoulder, bellW, bellBottom)
        val teeth = 8
        // The eight teeth run right to left, each bellW·2/8 wide. Each quadratic dips 0.04·size
        // below bellBottom at its midpoint (positive y is downward), and the eighth ends exactly
        // at −bellW, where the path began.
        for (k in 0 until teeth) {
            val tooth = bellW * 2f / teeth
            bell.quadTo(bellW - (k + 0.5f) * tooth, 0.04f * size + bellBottom,
                bellW - (k + 1f) * tooth, bellBottom)
        }
        // Closing the path lets the same shape be filled for the dome and stroked for the outline
        // later.
        bell.close()

        val domePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(0f, bellTop + bellH * 0.35f, bellW * 1.3f, intArrayOf(
                0xEBFAEBFF.toInt(), 0xB9CE96F0.toInt(), 0x827E57C2.toInt()),
                floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        }
        // The dome is filled after the tentacles and arms so it hides their roots, which all start
        // at bellBottom.
        canvas.drawPath(bell, domePaint)

        // Pink bloom inside the bell, then a light outline.
        val bloomY = bellBottom - bellH * 0.35f
        val bloomR = bellW * 0.45f
        // The bloom's RadialGradient fades from a pink at the centre to a fully transparent copy
        // of that colour at bloomR, so it has no hard edge.
        canvas.drawCircle(0f, bloomY, bloomR,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = RadialGradient(0f, bloomY, bloomR,
                    0xAAFFA0DC.toInt(), 0x00FFA0DC, Shader.TileMode.CLAMP)
            })
        // The translucent outline is stroked last so it sits over both the dome fill and the
        // bloom.
        canvas.drawPath(bell, strokePaint(Color.argb(120, 255, 255, 255), size * 0.008f))
    }

    /**
     * A koi: white body with vermilion and black patches, a flowing tail fin,
     * pale pectoral fins and an eye.
     */
    private fun drawKoi(canvas: Canvas, size: Float, phase: Float) {
        // Tail sway with an amplitude of 0.07·size. Only the tail's outer points add s, so its
        // root at x = -0.36·size stays attached to the body.
        val s = sinePhase(phase) * 0.07f * size
        // A second wave a quarter cycle ahead, peaking when s is at zero, moves only the front
        // lower fin. Its amplitude is 0.03·size.
        val sub = sinePhase(phase + 0.25f) * 0.03f * size

        // Tail fin.
        val tail = Path()
        // The tail is drawn before the body so the body's rear tip at x = -0.4·size covers the
        // tail root.
        tail.moveTo(-0.36f * size, -0.03f * size)
        tail.cubicTo(-0.46f * size, -0.08f * size, -0.56f * size, -0.2f * size + s,
            -0.63f * size, -0.2f * size + s)
        tail.quadTo(-0.57f * size, -0.04f * size + s, -0.6f * size, s + 0f)
        tail.quadTo(-0.57f * size, 0.04f * size + s, -0.63f * size, 0.2f * size + s)
        tail.cubicTo(-0.56f * size, 0.2f * size + s, -0.46f * size, 0.08f * size,
            -0.36f * size, 0.03f * size)
        tail.close()
        val tailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(-0.36f * size, 0f, -0.63f * size, 0f,
                0xEBFF8C3C.toInt(), 0x96FFECDC.toInt(), Shader.TileMode.CLAMP)
        }
        canvas.drawPath(tail, tailPaint)
        // Fin rays.
        val ray = strokePaint(0x46C85014, size * 0.006f)
        // Five fin rays fan out from points near x = -0.4·size, spaced 0.01·size apart, to tips
        // 0.075·size apart at x = -0.6·size. Only the tips follow the sway.
        for (i in -2..2) {
            val fi = i.toFloat()
            canvas.drawLine(-0.4f * size, 0.01f * fi * size,
                -0.6f * size, fi * 0.075f * size + s, ray)
        }

        // Lower fins.
        val fin = solidPaint(0x96FFF5EE.toInt())
        // Front lower fin, shifted by sub. The rear fin drawn next has no offset, so the two fins
        // move out of step.
        canvas.drawOval(RectF(0.06f * size, 0.08f * size + sub,
            0.24f * size, 0.2f * size + sub), fin)
        canvas.drawOval(RectF(-0.22f * size, 0.08f * size, -0.08f * size, 0.17f * size), fin)

        // Body.
        val body = Path().apply {
            moveTo(0.5f * size, 0f)
            cubicTo(0.47f * size, -0.12f * size, 0.24f * size, -0.155f * size, 0f, -0.14f * size)
            cubicTo(-0.22f * size, -0.12f * size, -0.34f * size, -0.06f * size, -0.4f * size, 0f)
            cubicTo(-0.34f * size, 0.06f * size, -0.22f * size, 0.12f * size, 0f, 0.13f * size)
            cubicTo(0.24f * size, 0.145f * size, 0.47f * size, 0.12f * size, 0.5f * size, 0f)
            close()
        }
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, -0.15f * size, 0f, 0.14f * size,
                Color.rgb(255, 255, 255), Color.rgb(226, 228, 232), Shader.TileMode.CLAMP)
        }
        // The body is four cubics meeting at the nose (0.5·size, 0) and the tail point (-0.4·size,
        // 0). It is slightly deeper above the midline (-0.155) than below (0.145).
        canvas.drawPath(body, bodyPaint)

        // Vermilion patches, clipped to the body.
        canvas.save()
        // Clipping to the body keeps the patches, highlight and under-shadow inside the outline
        // even though several of their ovals reach past it.
        canvas.clipPath(body)
        val red = solidPaint(Color.rgb(255, 98, 18))
        canvas.drawOval(RectF(0.2f * size, -0.16f * size, 0.44f * size, 0.02f * size), red)
        canvas.drawOval(RectF(-0.12f * size, -0.15f * size, 0.12f * size, 0.04f * size), red)
        canvas.drawOval(RectF(-0.36f * size, -0.08f * size, -0.2f * size, 0.05f * size), red)

        // Black patches.
        val patch = solidPaint(Color.rgb(28, 26, 30))
        canvas.drawOval(RectF(0.08f * size, -0.15f * size, 0.17f * size, -0.08f * size), patch)
        canvas.drawOval(RectF(-0.2f * size, -0.13f * size, -0.12f * size, -0.07f * size), patch)
        canvas.drawOval(RectF(-0.3f * size, 0f, -0.25f * size, 0.04f * size), patch)
        // Back highlight + a soft dark under-shadow for depth.
        canvas.drawOval(RectF(-0.25f * size, -0.13f * size, 0.38f * size, -0.07f * size),
            solidPaint(Color.argb(80, 255, 255, 255)))
        canvas.drawOval(RectF(-0.3f * size, 0.05f * size, 0.4f * size, 0.16f * size),
            solidPaint(Color.argb(40, 0, 0, 30)))
        // Restoring here is what lets the dorsal fin, eye and lip line below draw outside the body
        // outline. Without it they would be clipped to the body.
        canvas.restore()

        // Dorsal fin, drawn over the body.
        val dorsal = Path().apply {
            moveTo(-0.14f * size, -0.13f * size)
            quadTo(0f, -0.22f * size, 0.14f * size, -0.145f * size)
            close()
        }
        // The dorsal fin is a single quadratic closed back to its start, drawn translucent over
        // the body's top edge.
        canvas.drawPath(dorsal, solidPaint(Color.argb(170, 255, 236, 225)))

        // Eye + lip line.
        canvas.drawCircle(0.37f * size, -0.035f * size, 0.026f * size,
            solidPaint(Color.rgb(20, 18, 24)))
        canvas.drawCircle(0.365f * size, -0.043f * size, 0.008f * size,
            solidPaint(Color.WHITE))
        canvas.drawLine(0.47f * size, 0.03f * size, 0.53f * size, 0.07f * size,
            strokePaint(Color.argb(160, 240, 200, 180), size * 0.006f))
    }

    /**
     * A clam: scalloped fan-shaped shell with radial veins and a pink foot at
     * the hinge.
     */
    private fun drawClam(canvas: Canvas, size: Float) {
        // Worked numbers for size 200: the hinge line is at y = 56 and the arc centre at y = 60.
        // With radius 92, the top of the shell reaches y = 60 − 92 = −32.
        val baseY = size * 0.28f
        val radius = size * 0.46f
        val arcY = size * 0.3f

        // 9 lobed teeth around the rim for the scalloped silhouette.
        val teeth = 9
        // The rim covers 140 degrees, from 200° to 340°, split into nine teeth of about 15.6°
        // each. Since canvas y grows downward, 270° is the topmost point and the fan opens upward.
        val step = 140f / teeth
        val shell = Path()
        shell.moveTo(size * -0.07f, baseY)
        val start = 200f * PI.toFloat() / 180f
        // A straight edge runs from the hinge to the rim's first point at 200°. The path later
        // closes through the hinge's right corner at x = 0.07·size.
        shell.lineTo(cos(start) * radius, sin(start) * radius + arcY)
        for (i in 0 until teeth) {
            val fi = i.toFloat()
            // Each tooth's control point sits at the middle angle of its slice, pushed out to 108%
            // of the radius. Every scallop therefore bulges beyond the chord between tooth
            // boundaries.
            val a = (200f + (0.5f + fi) * step) * PI.toFloat() / 180f
            val b = (200f + (fi + 1f) * step) * PI.toFloat() / 180f
            shell.quadTo(cos(a) * radius * 1.08f, sin(a) * radius * 1.08f + arcY,
                cos(b) * radius, sin(b) * radius + arcY)
        }
        shell.lineTo(size * 0.07f, baseY)
        shell.close()

        val shellPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, arcY - radius, 0f, baseY,
                0xFFFFE4EC.toInt(), 0xFFF06E96.toInt(), Shader.TileMode.CLAMP)
        }
        canvas.drawPath(shell, shellPaint)

        // Radial growth veins.
        val vein = strokePaint(0x6EC8466E, size * 0.009f)
        // The inclusive range gives ten veins, one at each tooth boundary from 200° to 340°. Each
        // runs from the hinge centre to 97% of the radius, just inside the rim.
        for (i in 0..teeth) {
            val a = (200f + i * step) * PI.toFloat() / 180f
            canvas.drawLine(0f, baseY, cos(a) * radius * 0.97f,
                arcY + sin(a) * radius * 0.97f, vein)
        }

        // The pink foot at the hinge.
        val foot = Path()
        // The foot starts and ends at the shell's two hinge corners. Drawn last, it covers the
        // base of the shell and the veins' converging ends.
        foot.moveTo(size * -0.07f, baseY)
        val upper = baseY - 0.03f * size
        foot.lineTo(-0.16f * size, upper)
        val lower = 0.05f * size + baseY
        foot.lineTo(-0.15f * size, lower)
        foot.lineTo(0.15f * size, lower)
        foot.lineTo(0.16f * size, upper)
        foot.lineTo(size * 0.07f, baseY)
        foot.close()
        canvas.drawPath(foot, solidPaint(0xFFEC7896.toInt()))
    }

    /**
     * A tang-style reef fish (clownfish, yellow tang, …): oval body, optional
     * white stripes for the clownfish, dorsal/anal fins and a tail that beats
     * side to side.
     */
    private fun drawTang(canvas: Canvas, size: Float, phase: Float, body: Int, fin: Int, stripes: Boolean) {
        // Tail beat with an amplitude of 0.09·size. Only the three outer tail points move, while
        // the root at (-0.34·size, 0) stays fixed inside the body oval.
        val beat = sinePhase(phase) * 0.09f * size
        val tail = Path()
        val bodyRect = RectF()
        val finPaint = solidPaint(fin)

        // Tail.
        tail.moveTo(-0.34f * size, 0f)
        tail.lineTo(-0.64f * size, -0.21f * size + beat)
        tail.lineTo(-0.55f * size, beat)
        tail.lineTo(-0.64f * size, 0.21f * size + beat)
        tail.close()
        // One Path object is reused for the tail, the two fins and the stripe clip, so it must be
        // reset before each new shape.
        canvas.drawPath(tail, finPaint)
        // Dorsal + anal fins.
        tail.reset()
        // The dorsal and anal fins are two closed subpaths in one path, filled with a single draw
        // call. Like the tail, they are drawn before the body so the oval covers their bases.
        tail.moveTo(-0.18f * size, -0.14f * size)
        tail.quadTo(-0.02f * size, -0.36f * size, 0.14f * size, -0.15f * size)
        tail.close()
        tail.moveTo(-0.08f * size, 0.15f * size)
        tail.quadTo(0f, 0.28f * size, 0.08f * size, 0.15f * size)
        tail.close()
        canvas.drawPath(tail, finPaint)

        // Body.
        bodyRect.set(-0.42f * size, -0.19f * size, 0.42f * size, 0.19f * size)
        // Worked numbers for size 200: the body oval spans x −84..84 and y −38..38, and the tail
        // tips reach x = −128.
        canvas.drawOval(bodyRect, solidPaint(body))
        if (stripes) {
            // The stripes are clipped to the same body oval, so their ovals, which run 0.01·size
            // past it top and bottom, never show outside the body.
            canvas.save()
            tail.reset()
            tail.addOval(bodyRect, Path.Direction.CW)
            canvas.clipPath(tail)
            val white = solidPaint(Color.WHITE)
            canvas.drawOval(RectF(0.06f * size, -0.2f * size, 0.15f * size, 0.2f * size), white)
            canvas.drawOval(RectF(-0.2f * size, -0.2f * size, -0.1f * size, 0.2f * size), white)
            canvas.restore()
        }

        // Belly shade + side sheen + eye.
        canvas.drawOval(RectF(-0.36f * size, 0.02f * size, 0.36f * size, 0.18f * size),
            solidPaint(0x32000000))
        canvas.drawOval(RectF(-0.25f * size, -0.16f * size, 0.3f * size, -0.06f * size),
            solidPaint(0x3CFFFFFF))
        canvas.drawCircle(0.26f * size, -0.04f * size, 0.055f * size, solidPaint(Color.WHITE))
        // The dark pupil is offset 0.015·size toward the nose inside the white eye, so the fish
        // appears to look forward.
        canvas.drawCircle(0.275f * size, -0.04f * size, size * 0.03f, solidPaint(0xFF0F0F19.toInt()))
    }

    /**
     * A sea star: five-pointed star with a coral gradient, rounded points and
     * rows of dots along each arm.
     */
    private fun drawStarfish(canvas: Canvas, size: Float) {
        val rOut = size * 0.45f
        val rIn = 0.19f * size
        val star = Path()
        // Ten vertices at 36° steps starting from −90°, which points straight up because y grows
        // downward. Even indices lie on the outer radius and odd ones on the inner, giving five
        // points.
        for (i in 0 until 10) {
            val a = (i * 36f - 90f) * PI.toFloat() / 180f
            val r = if (i % 2 == 0) rOut else rIn
            val x = cos(a) * r; val y = sin(a) * r
            if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()

        val tex = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CornerPathEffect rounds every vertex with a radius of 0.07·size, softening both the
            // tips and the notches of the straight-edged path.
            pathEffect = CornerPathEffect(size * 0.07f)
            shader = RadialGradient(0f, 0f, rOut, intArrayOf(
                0xFFFFBE96.toInt(), 0xFFFA6E3C.toInt(), 0xFFC83C14.toInt()),
                floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        }
        canvas.drawPath(star, tex)

        val foot = solidPaint(0xC8FFE4BE.toInt())
        // Dots run along the five arm directions, at the same angles as the outer vertices. Along
        // each arm, three dots sit at 0.1, 0.2 and 0.3 of size, with radii shrinking from 0.025 to
        // 0.02 to 0.015 of size.
        for (i in 0 until 5) {
            val a = (i * 72f - 90f) * PI.toFloat() / 180f
            for (j in 1..3) {
                val fj = j.toFloat()
                val r = 0.1f * fj * size
                canvas.drawCircle(cos(a) * r, sin(a) * r,
                    (0.03f - fj * 0.005f) * size, foot)
            }
        }
        canvas.drawCircle(0f, 0f, size * 0.045f, solidPaint(0xC8FFDCB4.toInt()))
    }

    /**
     * A rubber duck facing right: tail tuft, round body with a wing, head,
     * orange beak and eye.
     */
    private fun drawRubberDuck(canvas: Canvas, size: Float) {
        // One three-colour palette serves the tail (its darkest entry) and the radial gradients of
        // both body and head, so the duck's yellows stay consistent.
        val colors = intArrayOf(Color.rgb(255, 236, 110), Color.rgb(255, 210, 30), Color.rgb(236, 168, 0))
        val stops = floatArrayOf(0f, 0.6f, 1f)

        // Tail tuft.
        val tail = Path()
        tail.moveTo(-0.32f * size, 0.04f * size)
        tail.quadTo(-0.47f * size, -0.04f * size, -0.5f * size, -0.13f * size)
        tail.quadTo(-0.38f * size, -0.08f * size, -0.26f * size, -0.04f * size)
        tail.close()
        canvas.drawPath(tail, solidPaint(colors[2]))

        // Body.
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(-0.1f * size, 0.05f * size, 0.5f * size, colors, stops,
                Shader.TileMode.CLAMP)
        }
        // The body is drawn after the tail so its rear edge covers the tail root. The wing and
        // belly shadow then paint over the body.
        canvas.drawOval(RectF(-0.45f * size, -0.06f * size, 0.36f * size, 0.38f * size), bodyPaint)

        // Wing.
        val wing = Path()
        wing.moveTo(-0.28f * size, 0.08f * size)
        wing.quadTo(-0.05f * size, 0f, 0.08f * size, 0.12f * size)
        wing.quadTo(-0.06f * size, 0.28f * size, -0.28f * size, 0.08f * size)
        wing.close()
        canvas.drawPath(wing, solidPaint(Color.rgb(246, 186, 10)))

        // Belly shadow.
        canvas.drawOval(RectF(-0.4f * size, 0.24f * size, 0.3f * size, 0.38f * size),
            solidPaint(Color.argb(55, 160, 90, 0)))

        // Head.
        val headPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(0.11f * size, -0.27f * size, 0.24f * size, colors, stops,
                Shader.TileMode.CLAMP)
        }
        // The head is drawn after the body, so it overlaps the body's front top. The highlight
        // centre is offset up and to the left of the head's centre.
        canvas.drawCircle(0.17f * size, -0.2f * size, 0.2f * size, headPaint)

        // Beak with its mouth line.
        val beak = Path()
        beak.moveTo(0.33f * size, -0.2f * size)
        beak.quadTo(0.47f * size, -0.25f * size, 0.54f * size, -0.17f * size)
        beak.quadTo(0.49f * size, -0.11f * size, 0.35f * size, -0.12f * size)
        beak.close()
        val beakPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, -0.24f * size, 0f, -0.11f * size,
                Color.rgb(255, 150, 30), Color.rgb(240, 96, 0), Shader.TileMode.CLAMP)
        }
        canvas.drawPath(beak, beakPaint)
        canvas.drawLine(0.36f * size, -0.16f * size, 0.52f * size, -0.165f * size,
            strokePaint(Color.argb(120, 180, 60, 0), 0.008f * size))

        // Eye, eye shine and cheek blush.
        canvas.drawCircle(0.22f * size, -0.26f * size, 0.038f * size, solidPaint(Color.rgb(25, 22, 28)))
        canvas.drawCircle(0.212f * size, -0.27f * size, 0.012f * size, solidPaint(Color.WHITE))
        canvas.drawCircle(0.27f * size, -0.17f * size, 0.04f * size,
            solidPaint(Color.argb(70, 255, 110, 60)))
    }

    /** A goldfish with a flowing double tail, scaled body and fins. */
    private fun drawGoldfish(canvas: Canvas, size: Float, phase: Float) {
        // Tail swing with an amplitude of 0.08·size. The tail's attachment points at x =
        // −0.22·size keep y = ±0.05·size unmoved, while the lobes and the centre notch shift.
        val swing = sinePhase(phase) * 0.08f * size

        // Tail.
        val tail = Path()
        tail.moveTo(-0.22f * size, -0.05f * size)
        tail.cubicTo(-0.38f * size, -0.2f * size, -0.55f * size, -0.36f * size + swing,
            -0.64f * size, -0.3f * size + swing)
        tail.cubicTo(-0.58f * size, -0.16f * size + swing, -0.62f * size, -0.06f * size + swing,
            -0.55f * size, swing + 0f)
        tail.cubicTo(-0.62f * size, 0.06f * size + swing, -0.58f * size, 0.16f * size + swing,
            -0.64f * size, 0.3f * size + swing)
        tail.cubicTo(-0.55f * size, 0.36f * size + swing, -0.38f * size, 0.2f * size,
            -0.22f * size, 0.05f * size)
        tail.close()
        val tailPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(-0.25f * size, 0f, 0.42f * size,
                intArrayOf(Color.argb(240, 255, 120, 0), Color.argb(190, 255, 166, 60),
                    Color.argb(110, 255, 220, 160)),
                floatArrayOf(0f, 0.6f, 1f), Shader.TileMode.CLAMP)
        }
        canvas.drawPath(tail, tailPaint)
        val ray = strokePaint(Color.argb(80, 210, 90, 0), 0.006f * size)
        // Seven rays from a shared root at (−0.26·size, 0) fan to tips 0.09·size apart, spanning
        // ±0.27·size around the swung centre.
        for (i in -3..3) {
            canvas.drawLine(-0.26f * size, 0f, -0.6f * size, i * 0.09f * size + swing, ray)
        }

        // Dorsal and lower fins.
        val fin = solidPaint(Color.argb(190, 255, 150, 40))
        val dorsal = Path()
        dorsal.moveTo(-0.12f * size, -0.18f * size)
        dorsal.quadTo(0.02f * size, -0.36f * size, 0.16f * size, -0.19f * size)
        dorsal.close()
        canvas.drawPath(dorsal, fin)
        // The lower fin moves 30% as far as the tail, so it trails the swing with a smaller
        // motion.
        val finShift = swing * 0.3f
        canvas.drawOval(RectF(0f, 0.12f * size + finShift, 0.16f * size, 0.24f * size + finShift), fin)

        // Body with scale arcs clipped to it.
        val bodyRect = RectF(-0.3f * size, -0.22f * size, 0.32f * size, 0.2f * size)
        // The body oval is also built as a Path because clipPath needs a path. The scale arcs and
        // sheen are limited to this oval.
        val bodyClip = Path()
        bodyClip.addOval(bodyRect, Path.Direction.CW)
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, -0.22f * size, 0f, 0.2f * size,
                Color.rgb(255, 200, 40), Color.rgb(255, 110, 0), Shader.TileMode.CLAMP)
        }
        canvas.drawOval(bodyRect, bodyPaint)
        canvas.save()
        canvas.clipPath(bodyClip)
        val scalePaint = strokePaint(Color.argb(70, 255, 240, 200), 0.007f * size)
        // The grid runs x = −0.24, −0.17, …, 0.11 (six columns) and y = −0.16, −0.09, …, 0.12
        // (five rows), giving 30 scale arcs. The rear of the body and the area near the eye are
        // left bare.
        var x = -0.24f
        while (x < 0.12f) {
            var y = -0.16f
            while (y < 0.16f) {
                // Starting at 270° and sweeping 180° clockwise draws the right-hand half of each
                // small circle. Each scale's curve bulges toward the head.
                canvas.drawArc(RectF((x - 0.04f) * size, (y - 0.04f) * size,
                    (x + 0.04f) * size, (y + 0.04f) * size), 270f, 180f, false, scalePaint)
                y += 0.07f
            }
            x += 0.07f
        }
        canvas.drawOval(RectF(-0.22f * size, -0.19f * size, 0.26f * size, -0.08f * size),
            solidPaint(Color.argb(90, 255, 255, 230)))
        // The restore ends the body clip before the cheek, eye and mouth are drawn, so those draw
        // unclipped.
        canvas.restore()

        // Cheek, eye and mouth.
        canvas.drawCircle(0.2f * size, 0.06f * size, 0.05f * size, solidPaint(Color.argb(70, 255, 80, 80)))
        canvas.drawCircle(0.19f * size, -0.05f * size, 0.062f * size, solidPaint(Color.WHITE))
        canvas.drawCircle(0.205f * size, -0.05f * size, size * 0.04f, solidPaint(Color.rgb(20, 18, 24)))
        val dot = 0.012f * size
        canvas.drawCircle(0.195f * size, -0.065f * size, dot, solidPaint(Color.WHITE))
        canvas.drawCircle(0.31f * size, 0.03f * size, dot, solidPaint(Color.rgb(200, 70, 20)))
    }

    /**
     * Each call makes a new anti-aliased fill paint, so callers may change it without affecting
     * any other shape.
     */
    private fun solidPaint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }

    /**
     * A new stroke paint per call, with round caps and joins so line ends and the corners of the
     * tentacle polylines show no sharp corners.
     */
    private fun strokePaint(color: Int, width: Float): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** One sine cycle over a phase of 0..1. */
    private fun sinePhase(phase: Float): Float = sin(phase * 2f * PI.toFloat())
}
