package adapter

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemSlimeCardBinding
import com.lanbenix.fluidwallpaper.engine.slime.SlimePreset
import com.lanbenix.fluidwallpaper.engine.slime.SlimeThumbnails

/**
 * Adapter hiển thị danh sách preset Slime dạng card:
 * 
 *  - Mỗi card hiện thumbnail preset (render qua `SlimeThumbnails`)
 *  - Badge "IN USE" cho preset có id trùng `selectedKey`
 *  - PRO badge cho preset bị khóa (locked) — xem `lockedPredicate`
 *  - Click card → gọi `onClick(preset)`
 *
 * **Thumbnail fallback:** preset chưa cache → hiện `GradientDrawable` (highlight → primary
 * → shade) trong lúc `SlimeThumbnails.requestThumbnail` render bitmap.
 * Tag check trong `applyBitmap` đảm bảo không gán bitmap sai thumbnail khi ViewHolder recycle.
 */
class PresetAdapter(private val onClick: (SlimePreset) -> Unit)
    : RecyclerView.Adapter<PresetAdapter.PresetViewHolder>() {

    /** Preset id đang được chọn (để đánh dấu "IN USE"). Có thể null khi chưa set. */
    private var selectedKey: String? = null
    private var presets: List<SlimePreset> = emptyList()
    /**
     * Until setPresets supplies a predicate, no preset shows the PRO badge.
     */
    private var lockedPredicate: (SlimePreset) -> Boolean = { noneLocked(it) }

    /**
     * The parameter is ignored; this always returns false.
     */
    private fun noneLocked(p: SlimePreset) = false

    override fun getItemCount() = presets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        val binding = ItemSlimeCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PresetViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        val b = holder.binding
        val p = presets[position]
        val ctx = b.root.context
        val isLocked = lockedPredicate(p)

        b.imgPro.visibility = if (isLocked) View.VISIBLE else View.GONE
        b.tvInUse.visibility = if (p.id == selectedKey) View.VISIBLE else View.GONE

        // Try bitmap cache first; fall back to the preset's gradient.
        // The `tag` guard ensures delayed callbacks don't overwrite a
        // bitmap rendered for a different preset after the bind moved
        // on (fast scroll scenario).
        val cached = SlimeThumbnails.getCached(p)
        // Set before both branches, so a cached bind also replaces an older tag and rejects a late
        // callback for the previous preset.
        b.ivThumb.tag = p.id
        if (cached != null) {
            b.ivThumb.setImageBitmap(cached)
        } else {
            // Paint gradient (highlight → primary → shade for a
            // diagonal sweep) as a placeholder while the thumbnail
            // is rendered.
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(p.baseHighlight, p.primaryColor, p.shadeColor)
            )
            b.ivThumb.setImageDrawable(gradient)
            // The callback captures this binding rather than a position, so only the tag check
            // keeps it from painting the wrong card.
            SlimeThumbnails.requestThumbnail(ctx, p) { bmp ->
                applyBitmap(b, p, bmp)
            }
        }

        // The click reports the preset captured at this bind.
        b.root.setOnClickListener { onClick(p) }
    }

    /** Gán bitmap thumbnail vào ImageView — chỉ khi tag preset khớp (tránh áp bitmap cũ sau khi ViewHolder recycle). */
    private fun applyBitmap(
        b: ItemSlimeCardBinding, p: SlimePreset, bmp: Bitmap
    ) {
        // Tags are compared with equals, so two presets sharing an id would both pass.
        if (b.ivThumb.tag == p.id) {
            b.ivThumb.setImageBitmap(bmp)
        }
    }

    /**
     * Cập nhật dữ liệu + làm mới danh sách.
     *
     * @param list preset cần hiện
     * @param selectedKey id đang "in use", có thể null
     * @param lockedPredicate trả về true cho preset bị khóa (hiện PRO badge)
     */
    fun setPresets(
        list: List<SlimePreset>,
        selectedKey: String?,
        lockedPredicate: (SlimePreset) -> Boolean
    ) {
        // All three values are replaced before one full rebind, so the badges are re-evaluated
        // against the same state.
        presets = list
        this.selectedKey = selectedKey
        this.lockedPredicate = lockedPredicate
        notifyDataSetChanged()
    }

    class PresetViewHolder(val binding: ItemSlimeCardBinding)
        : RecyclerView.ViewHolder(binding.root)
}
