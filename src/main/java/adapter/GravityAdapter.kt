/*
 * Lists GravityItem entries with a title, PRO and download badges, and a preview image. Each
 * preview first goes through ThumbnailLoader, using the model from GravityPresetStore. After a
 * failed load, the item is recorded in loadedItems and drawn locally from then on. Materials
 * become a gradient of their swatch. Presets are rendered to a bitmap on a single worker thread
 * and cached. The sets, the cache and the notifications are only touched on the main thread, with
 * results posted back through mainHandler.
 */
package adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemGravityPresetBinding
import app.utils.ThumbnailLoader
import com.lanbenix.fluidwallpaper.helper.GravityPresetStore
import com.lanbenix.fluidwallpaper.model.GravityItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.concurrent.Executors

class GravityAdapter(
    private val onClick: (GravityItem) -> Unit,
) : RecyclerView.Adapter<GravityAdapter.GravityViewHolder>() {

    /**
     * filter always rebuilds from GravityItem.all, so successive filters replace each other rather
     * than narrowing.
     */
    private var items: List<GravityItem> = GravityItem.all

    /**
     * Keyed by item, and no entry is ever removed, so each rendered preset bitmap stays as long as
     * the adapter does.
     */
    private val bitmapCache = hashMapOf<GravityItem, Bitmap>()
    /**
     * Holds presets whose render is queued or running, so repeated binds during a render do not
     * queue it again.
     */
    private val loadingItems = HashSet<GravityItem>()
    /** Items whose Glide preview has already failed once — they are drawn locally
     *  instead of being requested through Glide again. */
    private val loadedItems = HashSet<GravityItem>()
    /**
     * A single worker thread renders preset bitmaps one at a time in queue order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    class GravityViewHolder(val binding: ItemGravityPresetBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GravityViewHolder {
        val binding = ItemGravityPresetBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return GravityViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: GravityViewHolder, position: Int) {
        val context = holder.binding.root.context
        val item = items[position]

        // Name
        holder.binding.tvName.setText(item.title)

        // PRO overlay
        holder.binding.imgPro.visibility =
            if (!item.isUnlocked(context)) View.VISIBLE else View.GONE

        // Download overlay: only for presets that are not downloaded yet
        val needsDownload = item is GravityItem.Preset && !GravityPresetStore.isDownloaded(context, item.preset)
        holder.binding.imgDownload.visibility = if (needsDownload) View.VISIBLE else View.GONE

        holder.binding.root.setOnClickListener { onClick(item) }

        bindPreview(holder.binding, item)
    }

    private fun bindPreview(binding: ItemGravityPresetBinding, item: GravityItem) {
        val context = binding.root.context
        if (loadedItems.contains(item)) {
            // Clears any request still bound to this recycled view, so a load started for a
            // previous item cannot overwrite the local image.
            Glide.with(context.applicationContext).clear(binding.ivThumb)
            when (item) {
                is GravityItem.Material -> binding.ivThumb.setImageDrawable(
                    GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        item.pack.swatch,
                    ),
                )
                is GravityItem.Preset -> {
                    val cached = bitmapCache[item]
                    if (cached != null) {
                        binding.ivThumb.setImageBitmap(cached)
                    } else {
                        // Blanks the view until the render finishes. Width and height may still be
                        // 0 if the view is not laid out yet, and loadPreset substitutes defaults
                        // in that case.
                        binding.ivThumb.setImageDrawable(null)
                        loadPreset(
                            context.applicationContext,
                            item,
                            binding.ivThumb.width,
                            binding.ivThumb.height,
                        )
                    }
                }
            }
            return
        }
        ThumbnailLoader.with(context.applicationContext)
            .load(GravityPresetStore.previewModel(context, item))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    mainHandler.post {
                        // add returns false if the item is already recorded, so repeated failures
                        // trigger only one rebind. That rebind takes the local path in
                        // bindPreview.
                        if (loadedItems.add(item)) {
                            val pos = items.indexOf(item)
                            if (pos >= 0) notifyItemChanged(pos)
                        }
                    }
                    // Returning true tells Glide the failure is handled, so it does not set its
                    // own error drawable on the view.
                    return true
                }
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean = false
            })
            .into(binding.ivThumb)
    }

    fun filter(predicate: (GravityItem) -> Boolean) {
        items = GravityItem.all.filter(predicate)
        notifyDataSetChanged()
    }

    // ── Preset bitmap pre-render ───────────────────────────────────────────────

    private fun loadPreset(context: Context, item: GravityItem.Preset, ivW: Int, ivH: Int) {
        if (!loadingItems.add(item)) return   // no dupes
        val dp = context.resources.displayMetrics.density
        // Falls back to 180 dp wide and a 9:16 portrait height. For example, at density 2.0 this
        // gives 360 x 640 px.
        val w = if (ivW <= 0) (180 * dp).toInt() else ivW
        val h = if (ivH <= 0) w * 16 / 9 else ivH
        executor.execute { renderPreset(context, item, w, h) }
    }

    private fun renderPreset(context: Context, item: GravityItem.Preset, w: Int, h: Int) {
        val bitmap = GravityPresetStore.renderThumbnail(context, item.preset, w, h)
        // The bitmap is built on the worker thread. It is handed back to the main thread because
        // the cache, loadingItems and adapter notifications are used there.
        mainHandler.post { onPresetRendered(item, bitmap) }
    }

    private fun onPresetRendered(item: GravityItem.Preset, bitmap: Bitmap) {
        bitmapCache[item] = bitmap
        loadingItems.remove(item)
        // If the item was filtered out while rendering, the bitmap is still cached but no row is
        // notified.
        val pos = items.indexOf(item)
        if (pos >= 0) notifyItemChanged(pos)
    }

    // ── Public helpers ─────────────────────────────────────────────────────────

    /** Rebinds all items. */
    fun refresh() = notifyDataSetChanged()

    fun shutdown() {
        // Interrupts a running render and discards queued ones, so their onPresetRendered never
        // runs.
        executor.shutdownNow()
    }
}
