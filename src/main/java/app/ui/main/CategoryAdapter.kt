/*
 * Shows a list of icon categories in a RecyclerView and keeps the selection in each IconCategory's
 * own isSelected flag. Because the flag lives on the objects, the adapter and the caller share
 * that state through the list given to setCategories. A row click or selectByName clears every set
 * flag, sets the chosen one, refreshes the changed rows and then reports the category and its
 * index to onItemClick. Binding reads the flag to pick the selected or unselected background and
 * text color.
 */
package app.ui.main

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanbenix.lededge.models.IconCategory
import databinding.ItemCategoryBinding
import com.lanbenix.fluidwallpaper.R

class CategoryAdapter(
    private val onItemClick: (IconCategory, Int) -> Unit
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private var categories = listOf<IconCategory>()

    fun setCategories(data: List<IconCategory>) {
        categories = data
        notifyDataSetChanged()
    }

    /**
     * Every category whose name matches goes through selectCategory. With duplicate names the last
     * match stays selected and onItemClick fires once per match. If no name matches, the selection
     * is left unchanged.
     */
    fun selectByName(category: String) {
        categories.forEachIndexed { index, _ ->
            if (categories[index].name == category) {
                selectCategory(index)
            }
        }
    }

    /**
     * Returns null instead of throwing for positions outside 0 until itemCount, such as the -1
     * that getSelectedIndex returns when nothing is selected.
     */
    fun getCategory(position: Int) = if (position in 0 until itemCount) {
        categories[position]
    } else {
        null
    }

    fun getSelectedCategory() = categories.firstOrNull { it.isSelected }

    fun getSelectedIndex() = categories.indexOfFirst { it.isSelected }

    private fun onRowClick(position: Int, view: View) {
        selectCategory(position)
    }

    /**
     * An empty list returns early; otherwise position must be a valid index. Old selections are
     * cleared and redrawn before the new one is set, so the callback sees the final state.
     */
    private fun selectCategory(position: Int) {
        if (categories.isEmpty()) return
        categories.forEachIndexed { index, _ ->
            if (categories[index].isSelected) {
                categories[index].isSelected = false
                notifyItemChanged(index)
            }
        }
        categories[position].isSelected = true
        notifyItemChanged(position)
        onItemClick.invoke(categories[position], position)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        val context = holder.itemView.context
        if (context != null) {
            holder.binding.label.apply {
                text = category.name
                if (category.isSelected) {
                    background = ContextCompat.getDrawable(context, R.drawable.bg_category_selected)
                    setTextColor(ContextCompat.getColor(context, R.color.color_selected))
                } else {
                    background = ContextCompat.getDrawable(context, R.drawable.bg_category_unselected)
                    setTextColor(Color.WHITE)
                }
            }
        }
        holder.itemView.setOnClickListener {
            onRowClick(position, it)
        }
    }

    class CategoryViewHolder(val binding: ItemCategoryBinding) : RecyclerView.ViewHolder(binding.root)
}
