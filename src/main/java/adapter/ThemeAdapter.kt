/*
 * Lists themes in a filterable RecyclerView, holding the full list in themes and the shown subset
 * in filteredThemes. setThemes resets both to one list. The Filter builds a subset from themes,
 * and publishResults swaps it in and redraws every row. Rows pick their thumbnail from downloaded
 * files, a remote reference or app assets, and selectTheme flags one theme by name in both lists.
 */
package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ThemeItemBinding
import app.utils.AssetThumbLoader
import app.utils.ConfigUtils
import app.utils.ThumbnailLoader
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.model.Theme
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ThemeAdapter(private val onItemClick: (Theme, Int) -> Unit) :
    RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>(), Filterable {
    private var themes: List<Theme> = ArrayList()
    private var filteredThemes: List<Theme> = ArrayList()

    // Empty query shows all themes, "pro" shows pro themes, anything else matches the category
    private val themeFilter: Filter = object : Filter() {
        // Runs on a worker thread, as android.widget.Filter does, and treats a null constraint as
        // empty. Category matching is a case-sensitive substring test, so "Nat" matches "Nature"
        // but "nat" does not.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            val filteredResults = when (constraint?.toString() ?: "") {
                "" -> themes
                "pro" -> themes.filter { it.isPro }
                else -> themes.filter {
                    val pattern = constraint ?: ""
                    it.category.contains(pattern)
                }
            }
            filterResults.values = filteredResults
            return filterResults
        }


        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val values = results?.values
            @Suppress("UNCHECKED_CAST")
            filteredThemes = if (values == null) ArrayList() else values as MutableList<Theme>
            notifyDataSetChanged()
        }
    }

    class ThemeViewHolder(val binding: ThemeItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val binding = ThemeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ThemeViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ThemeViewHolder, position: Int) {
        val item = filteredThemes[position]
        val context = viewHolder.itemView.context

        if (!item.isLocal) {
            viewHolder.binding.imgDownloadImage.visibility = View.VISIBLE

            val utils = ConfigUtils.instance
            val hasAssets = utils.hasAssets(context, item)

            if (hasAssets) {
                viewHolder.binding.imgDownloadImage.visibility = View.GONE
                val assetDownloadedPath = ConfigUtils.instance.resolveThemeAsset(context, item.name, item.thumbnailName)
                // The thumbnail is loaded only from an existing non-empty file, with Glide's disk
                // cache off because the file is already local.
                if (assetDownloadedPath.exists() && assetDownloadedPath.length() > 0) {
                    Glide.with(context.applicationContext).load(assetDownloadedPath).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.binding.imgBackgroundImage)
                }
            } else {
                // Without local assets the thumbnail comes from the reference ConfigUtils builds
                // for the theme, and the download icon stays visible.
                val thumbnailReference = ConfigUtils.instance.getThumbnailReference(item)
                ThumbnailLoader.with(context.applicationContext)
                    .load(thumbnailReference)
                    .into(viewHolder.binding.imgBackgroundImage)
                Glide.with(context.applicationContext).load(R.drawable.ic_download)
                    .into(viewHolder.binding.imgDownloadImage)
            }
        } else {
            // Local themes with an empty thumbnail name load no image.
            if (context != null && item.thumbnailName != "") {
                Glide.with(context.applicationContext).load(AssetThumbLoader.load(context.assets, item.thumbnailName))
                    .into(viewHolder.binding.imgBackgroundImage)
            }
            viewHolder.binding.imgDownloadImage.visibility = View.GONE
        }

        // The selected marker is hidden on every bind; isSelected is not read here.
        viewHolder.binding.imgSelected.visibility = View.GONE

        if (item.isPro) {
            // The badge appears only for a pro theme when the stored prefs say the user is not
            // pro.
            if (!AppPrefs.FACTORY.create(context).isPro) {
                viewHolder.binding.imgPro.visibility = View.VISIBLE
            } else {
                viewHolder.binding.imgPro.visibility = View.GONE
            }
        } else {
            viewHolder.binding.imgPro.visibility = View.GONE
        }

        viewHolder.itemView.setOnClickListener {
            // Position is the index in filteredThemes, not in themes.
            onItemClick(item, position)
        }
    }

    /**
     * Ids follow the filtered position, so the same id can name a different theme after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return filteredThemes.size
    }

    override fun getFilter(): Filter {
        return themeFilter
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setThemes(list: List<Theme>) {
        this.themes = list
        filteredThemes = list
        notifyDataSetChanged()
    }

    /**
     * Matching is by name, so every theme with that name is flagged. A matching theme that is
     * already selected is notified once, by the second check.
     */
    fun selectTheme(theme: Theme) {
        filteredThemes.forEachIndexed { index, item ->
            if (item.isSelected && theme.name != item.name) {
                item.isSelected = false
                notifyItemChanged(index)
            }

            if (theme.name == item.name) {
                item.isSelected = true
                notifyItemChanged(index)
            }
        }

        // The shown rows were notified above, so only the flags of the hidden ones change here.
        themes.forEach { item ->
            if (item.isSelected && theme.name != item.name) {
                item.isSelected = false
            }

            if (theme.name == item.name) {
                item.isSelected = true
            }
        }
    }
}
