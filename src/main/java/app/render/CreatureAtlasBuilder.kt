package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lanbenix.fluidwallpaper.engine.creature.CreatureKind
import com.lanbenix.fluidwallpaper.engine.creature.CreatureRenderer
import com.lanbenix.fluidwallpaper.engine.creature.CreatureReliefRenderer
import java.nio.ByteBuffer

/**
 * Bakes the creature sprite sheet off-screen: one row per kind, six 256px animation
 * slots per row. Besides the albedo sheet it produces a relief sheet of the same
 * layout and a packed 8-bit height texture with 64x64 texels per slot.
 */
class CreatureAtlasBuilder(val kinds: List<CreatureKind>) {

    class AtlasResult(
        val albedo: Bitmap,
        val relief: Bitmap,
        val height: ByteBuffer,
    )

    private val kindSlots: Map<CreatureKind, Int> =
        kinds.mapIndexed { index, kind -> kind to index }.toMap()

    val atlasWidth = 256 * 6
    /**
     * The row count is at least 1, so an empty kind list still gives a non-zero bitmap height,
     * which Bitmap.createBitmap requires.
     */
    val atlasHeight = 256 * kinds.size.coerceAtLeast(1)
    val heightRow = 6 * HEIGHT_TILE_SIZE
    val heightTexHeight = HEIGHT_TILE_SIZE * kinds.size.coerceAtLeast(1)

    fun buildAtlas(): AtlasResult {
        val albedo = Bitmap.createBitmap(atlasWidth, atlasHeight, Bitmap.Config.ARGB_8888)
        val relief = Bitmap.createBitmap(atlasWidth, atlasHeight, Bitmap.Config.RGB_565)
        // One byte per height texel. For example, 3 kinds give 384 * 192 = 73728 bytes.
        val heightBytes = ByteBuffer.allocateDirect(heightRow * heightTexHeight)

        val canvas = Canvas(albedo)
        val center = 256 / 2f
        val albedoPixels = IntArray(256 * 256)
        val heightPixels =
            FloatArray(256 * 256)

        for ((kindIndex, kind) in kinds.withIndex()) {
            // The surface profile of a kind is resolved once for all its slots.
            val kindProfile = CreatureRenderer.getCustomProfile(kind)
            // This is reset for each kind. Null means this kind has no reusable relief yet.
            var reliefPixels: IntArray? = null
            for (slot in 0 until 6) {
                val left = slot * 256
                val top = kindIndex * 256
                // The clip stops a sprite from bleeding into neighbouring slots. Restore undoes
                // both the clip and the translate before the next slot.
                canvas.save()
                canvas.clipRect(
                    left.toFloat(),
                    top.toFloat(),
                    (left + 256).toFloat(),
                    (top + 256).toFloat(),
                )
                // The origin moves to the slot centre. For example, kind 1, slot 2 draws around
                // (640, 384).
                canvas.translate(left + center, top + center)
                CreatureRenderer.draw(canvas, kind, slot)
                canvas.restore()
                // Non-compressed kinds compute their relief once and reuse the
                // pixels for every slot; compressed kinds compute it per slot.
                val slotRelief = if (reliefPixels == null) {
                    // This must run after the draw so it reads back this slot's finished 256x256
                    // block.
                    albedo.getPixels(
                        albedoPixels, 0, 256,
                        left, top, 256, 256
                    )
                    CreatureReliefRenderer.computeRelief(
                        albedoPixels,
                        256,
                        kindProfile,
                        heightPixels
                    )
                } else reliefPixels
                if (!CreatureRenderer.isCompressed(kind)) reliefPixels = slotRelief
                relief.setPixels(
                    slotRelief, 0, 256,
                    left, top, 256, 256
                )
                // heightPixels is passed only to computeRelief. Slots that reuse the relief
                // therefore pack the heights of the last computed slot.
                packHeights(heightBytes, heightPixels, slot, kindIndex)
            }
        }
        // packHeights writes with absolute puts. The position is set to 0 so readers start at the
        // first byte.
        heightBytes.position(0)
        return AtlasResult(albedo, relief, heightBytes)
    }

    fun getRowStep(): Float = 1f / 6
    fun getKindScale(): Float = 1f / kinds.size.coerceAtLeast(1)
    /**
     * For example, slot 3 gives U offset 0.5.
     */
    fun getSlotOffset(slot: Int): Float = slot / 6f
    /**
     * A kind missing from the list falls back to row 0. For example, index 2 of 4 kinds gives V
     * offset 0.5.
     */
    fun getKindOffset(kind: CreatureKind): Float = (kindSlots[kind] ?: 0).toFloat() / kinds.size.coerceAtLeast(1)

    // Averages the 4x4 height block under each height texel and stores it as one
    // byte, scaled by HEIGHT_STRENGTH and clamped to 0..255.
    fun packHeights(out: ByteBuffer, heights: FloatArray, slot: Int, kindIndex: Int) {
        // Dividing by 16 averages the block; dividing by HEIGHT_STRENGTH maps a mean of 80 to 255.
        // A mean of 40 gives 127.
        val factor = 255f / (16 * HEIGHT_STRENGTH)
        for (texY in 0 until HEIGHT_TILE_SIZE) {
            // Byte offset of the texel row. For example, kind 1, texY 2, slot 3 gives (64 + 2) *
            // 384 + 192 = 25536.
            val rowIndex = (kindIndex * HEIGHT_TILE_SIZE + texY) * heightRow + slot * HEIGHT_TILE_SIZE
            for (texX in 0 until HEIGHT_TILE_SIZE) {
                var sum = 0f
                for (dy in 0 until 4) {
                    // 256 / 64 = 4, so each texel covers a 4x4 pixel block.
                    val base = (texY * 4 + dy) * 256 + texX * 4
                    for (dx in 0 until 4) sum += heights[base + dx]
                }
                // Negative sums clamp to 0, and means above HEIGHT_STRENGTH clamp to 255.
                val byte = (sum * factor).toInt().coerceIn(0, 255)
                out.put(rowIndex + texX, byte.toByte())
            }
        }
    }

    companion object {
        const val HEIGHT_TILE_SIZE = 64
        const val HEIGHT_STRENGTH = 80f
    }
}
