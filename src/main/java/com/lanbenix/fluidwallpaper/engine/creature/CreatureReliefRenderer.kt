package com.lanbenix.fluidwallpaper.engine.creature

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Turns a flat RGB creature render into a smooth, shaded 3D relief. The height field is built via
 * a chamfer distance transform + rounded dome, and the albedo keeps the creature's own colours —
 * the procedural pass only adds directional light, a rim term and a little specular.
 *
 * Algorithm:
 *   1. silhouette height = chamfer distance (orthogonal 1, diagonal √2) shaped into a rounded dome
 *   2. two 5×5 box blurs of the height
 *   3. luminance detail bumps added to the height inside the silhouette
 *   4. normal map from the height gradient
 *   5. ambient + diffuse + rim + a touch of specular, applied to albedo
 */
internal object CreatureReliefRenderer {

    // Relief and shading tuning.
    const val RELIEF_SCALE = 14f
    const val EDGE_SCALE = 2f
    const val SLOPE_FACTOR = 1.3f
    const val BLUR_RADIUS = 5
    const val ALPHA_THRESHOLD = 115

    // Canonical light direction (xy image plane, +z toward viewer), normalized once.
    val LIGHT_DIRECTION: Triple<Float, Float, Float> = normalize(-0.35f, -0.6f, 0.72f)

    /** Renders [kind] with [seed] and produces the fully shaded relief bitmap. */
    fun renderCreature(kind: CreatureKind, seed: Int): Bitmap {
        // The bitmap is square, and computeRelief indexes it as size × size, so width and height
        // must stay equal.
        val size = 256
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Moves (0,0) to the bitmap centre so the creature is drawn in the middle of the square.
        canvas.translate(size / 2f, size / 2f) // local space is centered, (0,0) at creature center
        CreatureRenderer.draw(canvas, kind, seed)

        val source = IntArray(size * size)
        bitmap.getPixels(source, 0, size, 0, 0, size, size)
        val surface = CreatureRenderer.getCustomProfile(kind)
        val relief = computeRelief(source, size, surface)
        // Relief and shading both read the unshaded source pixels; setPixels overwrites the bitmap
        // only after both are done.
        val shaded = shadeAlbedo(source, relief, surface)
        bitmap.setPixels(shaded, 0, size, 0, 0, size, size)
        return bitmap
    }

    fun normalize(x: Float, y: Float, z: Float): Triple<Float, Float, Float> {
        // A zero vector gives len 0 and NaN components, so callers pass a non-zero direction.
        val len = sqrt(x * x + y * y + z * z)
        return Triple(x / len, y / len, z / len)
    }

    /**
     * Computes a relief map from the albedo pixels. Returns one ARGB int per pixel — transparent
     * pixels (alpha 0) get 0xFF808000 (flat normal, zero height) — so it can be shown
     * side-by-side with the shaded output.
     */
    internal fun computeRelief(
        pixels: IntArray,
        size: Int,
        surface: SurfaceParams,
        scratchSlopes: FloatArray? = null,
    ): IntArray {
        val total = size * size
        val mask = BooleanArray(total)
        val lum = FloatArray(total)
        for (i in 0 until total) {
            val p = pixels[i]
            // Pixels with alpha 1…114 fall outside the mask, so they get zero height, but they are
            // still shaded because only alpha 0 is skipped later.
            mask[i] = (p ushr 24) >= ALPHA_THRESHOLD
            // Rec. 601 luma weights, giving a result in 0…1.
            lum[i] = (((p shr 16) and 0xFF) * 0.30f + ((p shr 8) and 0xFF) * 0.59f + (p and 0xFF) * 0.11f) / 255f
        }

        // 1. silhouette height — rounded rise over the first `box` px from the edge, then a gentle
        //    extra slope further in.
        val dist = chamferDistance(mask, size)
        val box = surface.height
        val heights = FloatArray(total)
        for (i in 0 until total) {
            val dd = dist[i]
            if (dd <= 0f) continue
            // surface.height must be positive. Example with box = 10: dd = 5 gives t = 0.5 and
            // bulge ≈ 8.66; dd = 30 gives bulge 10 plus steep 5, so the height is 15, the 1.5·box
            // maximum.
            val t = min(dd / box, 1f)
            // circular-arc bulge: 0 at the edge, box once the distance reaches box
            val bulge = sqrt(1f - (1f - t) * (1f - t)) * box
            // extra quarter-rate rise for pixels deeper than box, capped at 2·box
            val steep = min(max(dd - box, 0f), 2f * box) * 0.25f
            heights[i] = bulge + steep
        }

        // 2. two 5×5 box blurs — smooths the chamfer rings
        blur(heights, size, 2)
        blur(heights, size, 2)

        // [slope] companion field, filled only when a buffer is supplied: smoothstep of the edge
        //    distance over 0…2·box, scaled by box · SLOPE_FACTOR, then blurred.
        if (scratchSlopes != null) {
            val span = EDGE_SCALE * box
            for (i in 0 until total) {
                val dd = dist[i]
                scratchSlopes[i] = if (dd <= 0f) 0f
                    else box * SLOPE_FACTOR * smoothstep(0f, span, dd)
            }
            blur(scratchSlopes, size, 2)
        }

        // 3. luminance detail bumps (face/scale detail), added to the height inside the silhouette
        val detailSlope = surface.detail
        if (detailSlope > 0f) {
            // blur works in place, so the raw lum must be kept. lum minus its 11×11 mean is a
            // high-pass term: 0.6 against 0.5 with detail 1 adds 0.1·14 = 1.4.
            val blurredLum = lum.copyOf()
            blur(blurredLum, size, BLUR_RADIUS)
            for (i in 0 until total) {
                if (!mask[i]) continue
                heights[i] += (lum[i] - blurredLum[i]) * RELIEF_SCALE * detailSlope
            }
        }

        // 4. normal map: R = normal x, G = normal y, B = height / (SLOPE_FACTOR · box) clamped to 0…1
        val num = 1f / (box * SLOPE_FACTOR)
        val output = IntArray(total)
        for (y in 0 until size) {
            for (x in 0 until size) {
                val i = y * size + x
                val alpha = pixels[i] ushr 24
                if (alpha == 0) {
                    output[i] = -8355840 // 0xFF808000: flat normal, zero height
                    continue
                }
                val center = heights[i]
                val left = heights[if (x > 0) i - 1 else i]
                val right = heights[if (x < size - 1) i + 1 else i]
                val up = heights[if (y > 0) i - size else i]
                val down = heights[if (y < size - 1) i + size else i]
                // Central differences give the unnormalised normal (−∂h/∂x, −∂h/∂y, 1). z is
                // dropped here and rebuilt in shadeAlbedo.
                val dx = -(right - left) * 0.5f
                val dy = -(down - up) * 0.5f
                val len = sqrt(dx * dx + dy * dy + 1f)

                output[i] = (0xFF shl 24) or
                    (normalToByte(dx / len) shl 16) or
                    (normalToByte(dy / len) shl 8) or
                    (min(center * num, 1f).coerceAtLeast(0f) * 255f).toInt()
            }
        }
        return output
    }

    /**
     * Shades [albedo] with the generated relief map + lighting → lit ARGB. [albedo] and [relief]
     * are per-pixel int arrays of the same length (transparent albedo pixels stay 0).
     */
    internal fun shadeAlbedo(
        albedo: IntArray,
        relief: IntArray,
        surface: SurfaceParams,
    ): IntArray {
        val out = IntArray(albedo.size)

        val (lx, ly, lz) = LIGHT_DIRECTION
        // Adding 1 to lz gives L + V with V = (0,0,1); this works because LIGHT_DIRECTION is
        // already unit length.
        val (hx, hy, hz) = normalize(lx, ly, lz + 1f) // Blinn-Phong half-vector (view = +z)

        for (i in albedo.indices) {
            val a = albedo[i]
            val al = a ushr 24
            if (al == 0) continue

            val r = relief[i]
            // Inverse of normalToByte. A byte of 128 decodes to about 0.004, which is nearly flat.
            val nx = ((r shr 16) and 0xFF) / 127.5f - 1f
            val ny = ((r shr 8) and 0xFF) / 127.5f - 1f
            val edge = (r and 0xFF) / 255f
            // max keeps rounding, where nx²+ny² slightly exceeds 1, from producing a NaN.
            val nz = sqrt(max(1f - nx * nx - ny * ny, 0f))

            // Wrapped Lambert: N·L = −0.35 maps to 0 and N·L = 1 maps to 1, so modelLight spans
            // 0.55…1.15.
            val lambert = (nx * lx + ny * ly + nz * lz + 0.35f) / 1.35f
            val modelLight = 0.55f + 0.60f * max(0f, min(1f, lambert))
            // A diffuse of 0 gives a light of exactly 1 and turns off directional modulation.
            val light = 1f + (modelLight - 1f) * surface.diffuse
            // Ambient is 0.78 at zero height and rises to 1.0 once the B channel reaches 0.45.
            val ambient = 0.78f + 0.22f * smoothstep(0.00f, 0.45f, edge)
            val specular = max(0f, nx * hx + ny * hy + nz * hz).pow(surface.shininess) * surface.specular
            val rim = (1f - nz).pow(3) * surface.rim

            val tint = light * ambient
            out[i] = (al shl 24) or
                (clampToByte((a shr 16 and 0xFF) * tint + (specular + rim * 0.80f) * 255f) shl 16) or
                (clampToByte((a shr 8 and 0xFF) * tint + (specular * 0.98f + rim * 0.90f) * 255f) shl 8) or
                clampToByte((a and 0xFF) * tint + (specular * 0.94f + rim) * 255f)
        }
        return out
    }

    // ---- helpers -----------------------------------------------------------

    /** Separable box blur with edge clamping — each pass averages `2·radius+1` samples, first
     *  along rows, then along columns, reusing a single line buffer. */
    fun blur(data: FloatArray, size: Int, radius: Int) {
        // Results go to a separate line buffer because writing in place would corrupt the sliding
        // sum.
        val out = FloatArray(size)
        val inverse = 1f / (radius * 2 + 1)
        for (pass in 0 until 2) {
            // Pass 0 walks rows (step 1, line base l·size); pass 1 walks columns (step size, base
            // l).
            val lineS = if (pass == 0) 1 else size
            val lineU = if (pass == 0) size else 1
            for (l in 0 until size) {
                val lBase = l * lineU
                var b = 0f
                // The initial window sum repeats the edge sample for out-of-range indices.
                for (x in -radius..radius) b += data[x.coerceIn(0, size - 1) * lineS + lBase]
                for (j in 0 until size) {
                    out[j] = b * inverse
                    // Slides the window by adding the sample that enters and subtracting the one
                    // that leaves, both clamped to the line.
                    b += data[min(j + radius + 1, size - 1) * lineS + lBase] - data[max(j - radius, 0) * lineS + lBase]
                }
                for (x in 0 until size) data[x * lineS + lBase] = out[x]
            }
        }
    }

    /**
     * Two-pass chamfer distance transform of the silhouette — cardinal neighbours cost 1,
     * diagonals 1.4142. Inside pixels start at 1e6, outside stay 0, and inside pixels on the
     * image border are forced to 1.
     */
    fun chamferDistance(mask: BooleanArray, s: Int): FloatArray {
        val period = mask.size
        val field = FloatArray(period) { i -> if (mask[i]) 1e6f else 0f }

        // forward pass
        for (y in 0 until s) {
            for (x in 0 until s) {
                val start = y * s + x
                var minmax = field[start]
                // Outside pixels stay 0 and act as the distance sources.
                if (minmax == 0f) continue
                // Border pixels are treated as if the outside continues past the image.
                if (x == 0 || y == 0 || x == s - 1 || y == s - 1) minmax = 1f
                // The forward pass uses left, up-left, up and up-right; the backward pass covers
                // the other four neighbours.
                if (x > 0) minmax = min(minmax, field[start - 1] + 1f)
                if (y > 0) {
                    val up = start - s
                    minmax = min(minmax, field[up] + 1f)
                    if (x > 0) minmax = min(minmax, field[up - 1] + 1.4142f)
                    if (x < s - 1) minmax = min(minmax, field[up + 1] + 1.4142f)
                }
                field[start] = minmax
            }
        }

        // backward pass
        for (y in s - 1 downTo 0) {
            for (x in s - 1 downTo 0) {
                val end = y * s + x
                var minmax = field[end]
                if (minmax == 0f) continue
                if (x < s - 1) minmax = min(minmax, field[end + 1] + 1f)
                if (y < s - 1) {
                    val down = end + s
                    minmax = min(minmax, field[down] + 1f)
                    if (x < s - 1) minmax = min(minmax, field[down + 1] + 1.4142f)
                    if (x > 0) minmax = min(minmax, field[down - 1] + 1.4142f)
                }
                field[end] = minmax
            }
        }
        return field
    }

    fun clampToByte(value: Float) =
        value.toInt().coerceIn(0, 255)

    /** Packs a -1…1 normal component into 0–255 (128 = flat). */
    fun normalToByte(value: Float) =
        ((value * 0.5f + 0.5f) * 255f + 0.5f).toInt().coerceIn(0, 255)

    fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - t * 2f)
    }
}
