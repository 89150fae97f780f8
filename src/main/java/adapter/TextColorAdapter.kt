/*
 * Shows a list of TextColor swatches and tracks the chosen one through the isSelected flag stored
 * on each item. Taps and the select-by-colour methods all go through selectPosition. It clears the
 * old flags, sets the new one, refreshes those rows and reports the choice, asking for animation
 * only on taps.
 */
package adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TextColorItemBinding
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.TextColor
import com.bumptech.glide.Glide

class TextColorAdapter(
    private val dataSet: List<TextColor>,
    private val onItemClick: (TextColor, Int, Boolean) -> Unit,
) :
    RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder>() {
    class TextColorViewHolder(val binding: TextColorItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TextColorViewHolder {
        val binding = TextColorItemBinding.inflate(
            LayoutInflater.from(viewGroup.context), viewGroup, false
        )
        return TextColorViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: TextColorViewHolder, position: Int) {
        val context = viewHolder.itemView.context

        val item = dataSet[position]
        // White swatches get the bordered drawable on top of a white card; every other colour is
        // drawn by the card background alone.
        if (item.color == Color.WHITE) {
            Glide.with(context.applicationContext).load(R.drawable.color_white_border)
                .into(viewHolder.binding.imgIcon)
            viewHolder.binding.cardViewColor.setCardBackgroundColor(Color.WHITE)
        } else {
            // Clearing the Glide request keeps a border load started for an earlier white row from
            // landing on this recycled holder.
            Glide.with(context.applicationContext).clear(viewHolder.binding.imgIcon)
            viewHolder.binding.imgIcon.setImageBitmap(null)
            viewHolder.binding.cardViewColor.setCardBackgroundColor(item.color)
        }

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
     * A target that is already selected is cleared and then set again, so its row is notified
     * twice and the callback still fires. An out-of-range position throws after the old selection
     * has already been cleared.
     */
    fun selectPosition(position: Int, shouldAnimate: Boolean) {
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
     * With duplicate colours the last match stays selected and the callback fires once per match;
     * with no match the selection is left unchanged.
     */
    fun selectByColor(color: Int) {
        dataSet.forEachIndexed { index, item ->
            if (item.color == color) {
                selectPosition(index, false)
            }
        }
    }

    /**
     * The parameter shadows the constructor callback only inside this method; selectPosition still
     * reports through the constructor one before this one gets the index.
     */
    fun selectByColorWithCallback(color: Int, onItemClick: (Int) -> Unit) {
        dataSet.forEachIndexed { index, item ->
            if (item.color == color) {
                selectPosition(index, false)
                onItemClick.invoke(index)
            }
        }
    }


    /**
     * Fires no callback, unlike selectPosition.
     */
    fun clearSelection() {
        dataSet.forEachIndexed { index, item ->
            if (item.isSelected) {
                item.isSelected = false
                notifyItemChanged(index)
            }
        }
    }
}
