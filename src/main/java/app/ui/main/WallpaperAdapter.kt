/*
 * Lists LED edge wallpapers in a RecyclerView and lets them be narrowed by category through the
 * Filterable interface. setWallpapers stores the full list, shows it unfiltered and starts one
 * Firebase Storage URL lookup per item; each lookup writes backgroundUri and refreshes the row
 * when it arrives. The filter builds a subset from the full list and swaps it into the shown list,
 * which counting, binding and clicks all read. Two special names render fixed tiles for picking a
 * color or gallery background. Every other item shows a remote preview, replaced by a local file
 * when stored, and a colored border.
 */
package app.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.lededge.models.ColorSet
import com.lanbenix.lededge.models.LedEdgeWallpaper
import com.lanbenix.lededge.ultis.StorageConfigUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.storage.FirebaseStorage
import databinding.ItemWallpaperBinding
import java.io.File
import com.lanbenix.fluidwallpaper.R
import app.wallpaper.util.setSafeClickListener

class WallpaperAdapter(
    private val onItemClick: (LedEdgeWallpaper, Int) -> Unit
) : RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder>(), Filterable {

    /**
     * The full list from setWallpapers; filtering always starts from here.
     */
    private var wallpapers: List<LedEdgeWallpaper> = ArrayList()
    /**
     * The list the RecyclerView shows; it is the full list until a filter result is published.
     */
    private var filteredWallpapers: List<LedEdgeWallpaper> = ArrayList()

    private val wallpaperFilter: Filter = object : Filter() {
        // Android's Filter runs this on a worker thread. An empty or null constraint keeps the
        // full list. Otherwise it keeps items whose category contains the text, case-sensitively,
        // so "Ne" matches "Neon" but "ne" does not.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterString = constraint?.toString() ?: ""
            val filterResults = FilterResults()
            filterResults.values = if (filterString == "") {
                wallpapers
            } else {
                wallpapers.filter {
                    it.category.contains(constraint ?: "")
                }
            }
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            filteredWallpapers = (results?.values as MutableList<LedEdgeWallpaper>?)
                ?: mutableListOf()
            notifyDataSetChanged()
        }
    }

    /**
     * Replacing the data also discards any filter in effect, since both lists are set to the new
     * data.
     */
    fun setWallpapers(data: List<LedEdgeWallpaper>) {
        wallpapers = data
        filteredWallpapers = data
        notifyDataSetChanged()
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        // Resolve each wallpaper's remote background URL and refresh its row once known
        data.forEach {
            // The lookup completes asynchronously. On success the row refreshed is the item's
            // row in the shown list, if a filter still shows it. Failures are ignored, leaving
            // backgroundUri unchanged.
            storageRef.child("led_edge/wallpaper/" + it.backgroundName).downloadUrl
                .addOnSuccessListener { uri ->
                    data[data.indexOf(it)].backgroundUri = uri
                    val index = filteredWallpapers.indexOf(it)
                    if (index >= 0) notifyItemChanged(index)
                }.addOnFailureListener { }
        }
    }

    /**
     * The position passed on is the index in the filtered list, not in the full list.
     */
    private fun onWallpaperClick(wallpaper: LedEdgeWallpaper, position: Int, view: View) {
        onItemClick.invoke(wallpaper, position)
    }

    override fun getFilter(): Filter {
        return wallpaperFilter
    }

    override fun getItemCount(): Int {
        return filteredWallpapers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_wallpaper, parent, false
        )
        return WallpaperViewHolder(itemView)
    }

    /**
     * Views are recycled, so every visibility is reset here before the branch below sets its own.
     */
    override fun onBindViewHolder(holder: WallpaperViewHolder, position: Int) {
        val wallpaper = filteredWallpapers[position]
        val context = holder.itemView.context
        holder.binding.progress.visibility = View.GONE
        // The pro badge shows only for pro wallpapers while nothing has been purchased.
        holder.binding.imgPro.isVisible = AdsConstant.isPurchased.not() && wallpaper.isPro
        holder.binding.borderView.visibility = View.GONE
        holder.binding.labelContainer.visibility = View.VISIBLE
        holder.binding.label.visibility = View.VISIBLE
        when (wallpaper.name) {
            "type_background_color" -> {
                holder.binding.wallpaperImage.visibility = View.GONE
                holder.binding.typeImage.visibility = View.VISIBLE
                if (context != null) {
                    Glide.with(context).load(R.drawable.ic_background_color)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.binding.typeImage)
                    holder.binding.label.text = context.getString(R.string.label_background_color)
                }
            }
            "type_background_gallery" -> {
                holder.binding.wallpaperImage.visibility = View.GONE
                holder.binding.typeImage.visibility = View.VISIBLE
                if (context != null) {
                    Glide.with(context).load(R.drawable.ic_background_gallery)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.binding.typeImage)
                    holder.binding.label.text = context.getString(R.string.label_background_gallery)
                }
            }
            else -> {
                holder.binding.apply {
                    labelContainer.visibility = View.GONE
                    progress.visibility = View.VISIBLE
                    borderView.visibility = View.VISIBLE
                    wallpaperImage.visibility = View.VISIBLE
                    typeImage.visibility = View.GONE
                    label.visibility = View.GONE
                }
                if (context != null) {
                    // The progress bar is hidden only when StorageConfigUtils reports the
                    // wallpaper as stored. In that case a non-empty local file replaces the remote
                    // preview through a second Glide request into the same view, skipping the disk
                    // cache.
                    Glide.with(context).load(wallpaper.backgroundUri)
                        .into(holder.binding.wallpaperImage)
                    if (StorageConfigUtils.getInstance().isWallpaperStored(context, wallpaper)) {
                        holder.binding.progress.visibility = View.GONE
                        val directory =
                            File(context.filesDir, "wallpaper/" + wallpaper.name)
                        if (directory.exists()) {
                            val wallpaperFile = File(directory, wallpaper.backgroundName)
                            if (wallpaperFile.exists() && wallpaperFile.length() > 0) {
                                Glide.with(context.applicationContext).load(wallpaperFile)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(
                                        holder.binding.wallpaperImage
                                    )
                            }
                        }
                    }
                    // A "line" shape or a missing icon resets the border instead of drawing a
                    // shape.
                    if (wallpaper.borderShape == "line") {
                        holder.binding.borderView.reset()
                    } else {
                        val icon = wallpaper.icon
                        if (icon != null) {
                            holder.binding.borderView.setShape(context, wallpaper.borderShape, icon)
                        } else {
                            holder.binding.borderView.reset()
                        }
                    }
                }
                // Colors, width 20 and radius 6 are applied only when there are exactly six
                // colors. With any other count, such as five, none of these three setters is
                // called.
                if (wallpaper.colors.size == 6) {
                    holder.binding.borderView.setColors(
                        ColorSet(
                            "Theme Color",
                            wallpaper.colors[0],
                            wallpaper.colors[1],
                            wallpaper.colors[2],
                            wallpaper.colors[3],
                            wallpaper.colors[4],
                            wallpaper.colors[5],
                            false
                        )
                    )
                    holder.binding.borderView.setBorderWidth(20)
                    holder.binding.borderView.setBorderRadius(6)
                }
            }
        }
        holder.itemView.setSafeClickListener {
            onWallpaperClick(wallpaper, position, it)
        }
    }

    /**
     * Item ids equal positions in the shown list, so the same id can name a different wallpaper
     * after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ItemWallpaperBinding.bind(itemView)
    }
}
