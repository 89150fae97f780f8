/*
 * Displays ConfigItem entries in a RecyclerView, showing only each item's name. setItems replaces
 * the whole list and rebinds every row, and getItem gives bounds-checked access for callers that
 * hold a position.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ConfigItemBinding
import com.lanbenix.fluidwallpaper.model.ConfigItem

class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigViewHolder>() {
    private var items: List<ConfigItem> = emptyList()

    fun setItems(data: List<ConfigItem>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigViewHolder {
        val binding = ConfigItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ConfigViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ConfigViewHolder, position: Int) {
        val item = items[position]
        holder.binding.nameText.text = item.name
    }

    fun getItem(position: Int): ConfigItem? {
        // Returns null instead of throwing for a position outside 0 until itemCount, such as -1
        // (RecyclerView.NO_POSITION) or a stale index after setItems shrank the list.
        return if (position in 0 until itemCount) items[position] else null
    }

    class ConfigViewHolder(val binding: ConfigItemBinding) : RecyclerView.ViewHolder(binding.root)
}
