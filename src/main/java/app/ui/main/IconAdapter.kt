/*
 * Shows selectable icons in a RecyclerView and keeps the selection in each Icon's isSelected flag
 * rather than in the adapter. Selection always goes through clearSelection first, then marks the
 * chosen icon, refreshes its row and passes the icon and index to onItemClick. Both a row click
 * and selectByName follow this path. Binding draws either a fixed line image or a drawable built
 * from the icon, then tints it with the selected color or white.
 */
package app.ui.main

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanbenix.lededge.models.Icon
import com.lanbenix.lededge.ultis.IconDrawableUtils
import databinding.ItemIconBinding
import com.lanbenix.fluidwallpaper.R

class IconAdapter(
    private val onItemClick: (Icon, Int) -> Unit
) :
    RecyclerView.Adapter<IconAdapter.IconViewHolder>() {

    private var icons = listOf<Icon>()

    fun setIcons(data: List<Icon>) {
        icons = data
        notifyDataSetChanged()
    }

    /**
     * Unlike CategoryAdapter, this clears the selection even when no name matches. With duplicate
     * names, every match ends up selected and each one triggers onItemClick.
     */
    fun selectByName(iconName: String) {
        clearSelection()
        icons.forEachIndexed { index, _ ->
            if (icons[index].name == iconName) {
                icons[index].isSelected = true
                notifyItemChanged(index)
                onItemClick.invoke(icons[index], index)
            }
        }
    }

    /**
     * Gives null for an out-of-range position, such as the -1 that getSelectedIndex returns when
     * nothing is selected.
     */
    fun getIcon(position: Int) = if (position in 0 until itemCount) {
        icons[position]
    } else {
        null
    }

    fun getSelectedIndex() = icons.indexOfFirst { it.isSelected }

    private fun onRowClick(position: Int, view: View) {
        selectIcon(position)
    }

    private fun selectIcon(position: Int) {
        if (icons.isEmpty()) return
        clearSelection()
        icons[position].isSelected = true
        notifyItemChanged(position)
        onItemClick.invoke(icons[position], position)
    }

    /**
     * Public so callers can drop the selection without a callback; only rows whose flag was set
     * get redrawn.
     */
    fun clearSelection() {
        icons.forEachIndexed { index, _ ->
            if (icons[index].isSelected) {
                icons[index].isSelected = false
                notifyItemChanged(index)
            }
        }
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val binding = ItemIconBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return IconViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val icon = icons[position]
        val context = holder.itemView.context
        if (context != null) {
            // The name "line" uses a bundled image instead of a drawable from IconDrawableUtils.
            if (icon.name == "line") {
                holder.binding.icon.setImageResource(R.drawable.ic_line)
            } else {
                holder.binding.icon.setImageDrawable(
                    IconDrawableUtils.createDrawable(
                        context,
                        icon
                    )
                )
            }
            if (icon.isSelected) {
                holder.binding.container.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_icon_selected)
                // SRC_IN keeps the image's shape and replaces its colors with the tint, so one
                // drawable serves both states.
                holder.binding.icon.setColorFilter(
                    ContextCompat.getColor(context, R.color.color_selected),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                holder.binding.container.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_icon_unselected)
                holder.binding.icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            }
        }
        holder.itemView.setOnClickListener {
            onRowClick(position, it)
        }
    }

    class IconViewHolder(val binding: ItemIconBinding) : RecyclerView.ViewHolder(binding.root)
}
