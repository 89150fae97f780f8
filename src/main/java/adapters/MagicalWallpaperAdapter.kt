/*
 * Backs a filterable RecyclerView grid of video wallpapers. setWallpapers replaces both the full
 * list and the shown list, then asks storage for each thumbnail's download URL; each answer writes
 * the wallpaper's image_url and rebinds its tile if it is still shown. The filter narrows the full
 * list into the shown list. onBindViewHolder reads only the shown list and prefers a thumbnail
 * file on the device over the fetched URL. A tap hands the caller the wallpaper and its position
 * at tap time.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.util.setSafeClickListener
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.lededge.models.MagicalWallpaper
import com.lanbenix.tormezo.AdsConstant
import java.io.File

/**
 * The grid of video wallpapers: each tile shows its thumbnail, a pro badge for an unpaid user and
 * a download badge until its video is on the device (filesDir/background/<folder>/<video>).
 * Filtering keeps the wallpapers whose category contains the text; empty shows all.
 */
class MagicalWallpaperAdapter(
    private val onItemClick: (MagicalWallpaper, Int) -> Unit,
) : RecyclerView.Adapter<MagicalWallpaperAdapter.ViewHolder>(), Filterable {
    /**
     * The full list that filtering always starts from; filtered is what the grid shows and what
     * every position indexes into.
     */
    private var wallpapers: List<MagicalWallpaper> = listOf()
    private var filtered: List<MagicalWallpaper> = listOf()

    /** Shows all wallpapers and looks up each thumbnail's address in storage. */
    fun setWallpapers(data: List<MagicalWallpaper>) {
        wallpapers = data
        filtered = data
        notifyDataSetChanged()
        val storageRef = FirebaseStorage.getInstance().reference
        data.forEach { wallpaper ->
            storageRef.child("led_edge/background/${wallpaper.folder}/video_thumbnail/${wallpaper.image_name}").downloadUrl
                .addOnSuccessListener { uri ->
                    wallpaper.image_url = uri
                    // Looked up when the answer arrives, by equality, in the list shown at that
                    // moment. A wallpaper filtered out meanwhile gets no rebind; it shows the new
                    // URL when it is next bound.
                    val index = filtered.indexOf(wallpaper)
                    if (index >= 0) notifyItemChanged(index)
                }
        }
    }

    /** A wallpaper whose files have just been downloaded: its tile drops the download badge. */
    fun addWallpaper(wallpaper: MagicalWallpaper) {
        val index = filtered.indexOf(wallpaper)
        // A wallpaper that is not in the shown list falls back to a full refresh.
        if (index >= 0) notifyItemChanged(index) else notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults().apply {
            val text = constraint?.toString().orEmpty()
            // The match is case-sensitive: with category "Nature", the text "Nat" keeps the
            // wallpaper and "nat" drops it.
            values = if (text.isEmpty()) wallpapers else wallpapers.filter { it.category.contains(text) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Null or non-list results leave the grid empty rather than failing.
            filtered = results?.values as? List<MagicalWallpaper> ?: listOf()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = filtered.size

    override fun getItemId(position: Int) = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_magical_wallpaper, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wallpaper = filtered[position]
        val context = holder.itemView.context
        val folder = File(context.filesDir, "background/${wallpaper.folder}")
        val localThumbnail = File(folder, wallpaper.image_name)
        // A thumbnail file already in the wallpaper's folder wins; otherwise the URL that the
        // storage lookup in setWallpapers wrote is used.
        Glide.with(context).load(if (localThumbnail.exists()) localThumbnail else wallpaper.image_url).into(holder.thumbnail)
        // The badge shows only for a pro wallpaper while nothing has been purchased.
        holder.pro.isVisible = wallpaper.isPro && !AdsConstant.isPurchased
        holder.download.isVisible = !File(folder, wallpaper.video_name).exists()
        // The position is read at tap time, not bind time, so it follows items that have moved; it
        // is RecyclerView.NO_POSITION once the tile is no longer bound.
        holder.itemView.setSafeClickListener { onItemClick(wallpaper, holder.bindingAdapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.magicalThumbnail)
        val pro: ImageView = view.findViewById(R.id.magicalPro)
        val download: ImageView = view.findViewById(R.id.magicalDownload)
    }
}
