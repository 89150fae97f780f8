/*
 * Shows selectable font names and marks the selected one with white text and a selected
 * background. Selection state lives in each Font's mutable isSelected flag, which this adapter
 * changes in place. A tap, selectByResId or selectByName clears the previous selection and marks
 * the target. It then notifies the changed rows and reports the font and its index through
 * onItemClick.
 */
package adapter

import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FontItemBinding
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.model.Font

class FontAdapter(private val onItemClick: (Font, Int) -> Unit) : RecyclerView.Adapter<FontAdapter.FontViewHolder>() {

    private var fonts: List<Font> = listOf()

    fun setFonts(it: List<Font>) {
        fonts = it
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val from = LayoutInflater.from(parent.context)
        val binding = FontItemBinding.inflate(from, parent, false)
        return FontViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return fonts.size
    }

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        val context = holder.itemView.context
        val font = fonts[position]
        holder.binding.label.text = font.name
        if (font.isSelected) {
            holder.binding.label.setTextColor(Color.WHITE)
            holder.binding.label.setBackgroundResource(R.drawable.bg_font_item_selected)
            // Both branches apply the font's own typeface, so the selected and unselected styles
            // differ only in colour and background. A missing font resource is printed rather than
            // failing the bind.
            try {
                font.typeface?.let { holder.binding.label.setTypeface(it) }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        } else {
            holder.binding.label.setTextColor(ContextCompat.getColor(context, R.color.dark_blue))
            holder.binding.label.setBackgroundResource(R.drawable.bg_font_item)
            try {
                font.typeface?.let { holder.binding.label.setTypeface(it) }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }

        holder.itemView.setOnClickListener {
            selectItem(position)
        }
    }

    /**
     * Unselects every selected font first, so at most one stays selected. It then notifies both
     * the old and new rows. The callback fires even when the tapped font was already selected.
     */
    private fun selectItem(position: Int) {
        fonts.forEachIndexed { index, font ->
            if(font.isSelected) {
                font.isSelected = false
                notifyItemChanged(index)
            }
        }
        fonts[position].isSelected = true
        notifyItemChanged(position)
        onItemClick.invoke(fonts[position], position)
    }
    /**
     * Calls selectItem for each matching resId. If resIds repeat, the last match ends up selected
     * and onItemClick fires once per match.
     */
    fun selectByResId(resId: Int) {
        fonts.forEachIndexed { index, font ->
            if(font.resId == resId) {
                selectItem(index)
            }
        }
    }

    /**
     * Clearing and matching happen in a single pass here. If no name matches, every font ends
     * unselected and onItemClick is not called.
     */
    fun selectByName(fontName: String) {
        fonts.forEachIndexed { index, font ->
            if(font.isSelected) {
                font.isSelected = false
                notifyItemChanged(index)
            }

            if(font.name == fontName) {
                font.isSelected = true
                notifyItemChanged(index)
                onItemClick.invoke(font, index)
            }
        }
    }

    class FontViewHolder(val binding: FontItemBinding) : RecyclerView.ViewHolder(binding.root)

}
