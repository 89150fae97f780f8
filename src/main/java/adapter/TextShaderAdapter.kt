/*
 * Shows a list of TextShader images, each drawn on a white card, and tracks the chosen one through
 * the isSelected flag on the items. Taps and selectByResId both go through the private
 * selectPosition. It clears the old flags, sets the new one, refreshes those rows and reports the
 * choice, asking for animation only on taps.
 */
package adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TextColorItemBinding
import com.lanbenix.fluidwallpaper.model.TextShader
import com.bumptech.glide.Glide

class TextShaderAdapter(
    private val dataSet: List<TextShader>,
    private val onItemClick: (TextShader, Int, Boolean) -> Unit,
) : RecyclerView.Adapter<TextShaderAdapter.TextShaderViewHolder>() {
    class TextShaderViewHolder(val binding: TextColorItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TextShaderViewHolder {
        val binding =
            TextColorItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return TextShaderViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: TextShaderViewHolder, position: Int) {
        val context = viewHolder.itemView.context
        val item = dataSet[position]
        // Images are not kept in Glide's memory cache, so a rebind loads them again rather than
        // reusing a cached bitmap.
        Glide.with(context.applicationContext).load(item.resId).skipMemoryCache(true)
            .into(viewHolder.binding.imgIcon)

        viewHolder.binding.cardViewColor.setCardBackgroundColor(Color.WHITE)


        if (dataSet[position].isSelected) {
            viewHolder.binding.selectView.visibility = View.VISIBLE
        } else {
            viewHolder.binding.selectView.visibility = View.INVISIBLE
        }

        viewHolder.itemView.setOnClickListener {
            selectPosition(position, true)
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * A target that is already selected is cleared and set again, so the callback fires even when
     * nothing changed.
     */
    private fun selectPosition(position: Int, shouldAnimate: Boolean) {
        dataSet.forEachIndexed { index, item ->
            if (item.isSelected) {
                item.isSelected = false
                notifyItemChanged(index)
            }
        }

        dataSet[position].isSelected = true
        notifyItemChanged(position)

        onItemClick(dataSet[position], position, shouldAnimate)
    }

    /**
     * Matching is by drawable resource id; with duplicates the last match stays selected, and with
     * no match the old selection is kept.
     */
    fun selectByResId(resId: Int) {
        dataSet.forEachIndexed { index, item ->
            if (item.resId == resId) {
                selectPosition(index, false)
            }
        }
    }

    fun clearSelection() {
        dataSet.forEachIndexed { index, item ->
            if (item.isSelected) {
                item.isSelected = false
                notifyItemChanged(index)
            }
        }
    }

}
