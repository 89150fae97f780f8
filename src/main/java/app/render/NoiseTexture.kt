/*
 * Generates a tiling 256x256 bitmap with fractal value noise in red and a cellular edge value in
 * green. Each texel maps to a coordinate inside one lattice period, and hash wraps lattice
 * coordinates by that period, so opposite edges match.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.floor
import kotlin.math.sqrt

object NoiseTexture {
    const val TEXTURE_SIZE = 256
    const val CELL_COUNT = 8

    fun createTexture(): Bitmap {
        val pixels = IntArray(TEXTURE_SIZE * TEXTURE_SIZE)
        // scale is 8 / 256 = 0.03125, so texel 0 samples 0.015625 and texel 255 samples 7.984375.
        val scale = CELL_COUNT.toFloat() / TEXTURE_SIZE
        for (y in 0 until TEXTURE_SIZE) {
            for (x in 0 until TEXTURE_SIZE) {
                // Sample at texel centres.
                val sx = (x + 0.5f) * scale
                val sy = (y + 0.5f) * scale
                pixels[y * TEXTURE_SIZE + x] = Color.argb(
                    255,
                    (fractalNoise(sx, sy) * 255f).toInt().coerceIn(0, 255),
                    (cellularEdge(sx, sy) * 255f).toInt().coerceIn(0, 255),
                    0
                )
            }
        }
        return Bitmap.createBitmap(pixels, TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888)
    }

    // Cellular F2 - F1 distance over jittered feature points, tiling with period 8
    fun cellularEdge(x: Float, y: Float): Float {
        val cellX = floor(x).toInt()
        val cellY = floor(y).toInt()
        val fracX = x - cellX
        val fracY = y - cellY
        var f1 = 8f
        var f2 = 8f
        for (dy in -1..1) {
            for (dx in -1..1) {
                val ax = cellX + dx
                val ay = cellY + dy
                // The jittered feature point lies within 0.2..0.8 of its cell; subtracting the
                // fraction gives its offset from the sample.
                val fx = dx + (hash(ax, ay, CELL_COUNT, 1) * 0.6f + 0.2f) - fracX
                val fy = dy + (hash(ax, ay, CELL_COUNT, 2) * 0.6f + 0.2f) - fracY
                val distance = sqrt(fx * fx + fy * fy)
                if (distance < f1) {
                    f2 = f1
                    f1 = distance
                } else if (distance < f2) {
                    f2 = distance
                }
            }
        }
        return f2 - f1
    }

    // 4-octave noise, persistence 0.5, lacunarity 2, base period 8
    fun fractalNoise(x: Float, y: Float): Float {
        var total = 0f
        var max = 0f
        var amplitude = 0.5f
        var frequency = 1
        for (i in 0 until 4) {
            // Coordinate and period double together, so periods 8, 16, 32 and 64 all repeat over
            // 0..8.
            total += amplitude * valueNoise(x * frequency, y * frequency, CELL_COUNT * frequency)
            max += amplitude
            amplitude *= 0.5f
            frequency *= 2
        }
        // Amplitudes sum to 0.9375; dividing keeps the result within 0..1.
        return total / max
    }

    // Value noise tiling with the given period, t^2(3-2t) interpolation
    fun valueNoise(x: Float, y: Float, scale: Int): Float {
        val cellX = floor(x).toInt()
        val cellY = floor(y).toInt()
        val fracX = x - cellX
        val fracY = y - cellY
        // Smoothstep weight: 0.5 at fracX 0.5, with zero slope at both cell edges.
        val sx = fracX * fracX * (3f - 2f * fracX)
        val h00 = hash(cellX, cellY, scale)
        val h10 = hash(cellX + 1, cellY, scale)
        val h01 = hash(cellX, cellY + 1, scale)
        val h11 = hash(cellX + 1, cellY + 1, scale)
        val low = h00 + (h10 - h00) * sx
        val high = h01 + (h11 - h01) * sx
        val sy = fracY * fracY * (3f - 2f * fracY)
        return low + (high - low) * sy
    }

    // Integer hash of the lattice point wrapped to the period, mapped to [0, 1]
    fun hash(x: Int, y: Int, period: Int, seed: Int = 0): Float {
        // floorMod wraps negatives into range, for example -1 with period 8 becomes 7.
        val wx = Math.floorMod(x, period)
        val wy = Math.floorMod(y, period)
        var v = wx * 374761393 + wy * 668265263 + seed * 1442695041
        v = (v xor (v ushr 13)) * 1274126177
        v = v xor (v ushr 16)
        // Keeps the low 24 bits, so dividing by 16777215 yields 0 to 1 inclusive.
        v = v and 0x00FFFFFF
        return v / 16777215f
    }
}
