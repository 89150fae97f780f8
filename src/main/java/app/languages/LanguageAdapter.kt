/*
 * Shows a selectable list of languages, each with a name and a flag image, and tracks one selected
 * row. setLanguages replaces the whole list and redraws it. bind highlights the row at
 * selectedIndex; a tap redraws the old and new rows and reports the new position through
 * onItemSelected.
 */
package app.languages

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lanbenix.fluidwallpaper.R
import app.model.Language
import com.bumptech.glide.Glide

class LanguageAdapter(
    private var selectedIndex: Int = RecyclerView.NO_POSITION,
    private val onItemSelected: (Int) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * NO_POSITION is -1, so getOrNull yields null before any selection, or when the index is past
     * the end of a replaced list.
     */
    val selectedLanguage: Language?
        get() = languages.getOrNull(selectedIndex)

    // A missing context or a destroyed/finishing activity cannot be used for image loading.
    private fun Context?.isActivityDead(): Boolean {
        return this == null || (this is Activity && (isDestroyed || isFinishing))
    }

    private val languages = mutableListOf<Language>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_language, parent, false);
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.bind(language, position == selectedIndex)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setLanguages(languages: MutableList<Language>) {
        this.languages.clear()
        this.languages.addAll(languages)
        notifyDataSetChanged();
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    inner class LanguageViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bind(language: Language, isSelected: Boolean) {
            rootView.findViewById<TextView>(R.id.title)?.text = language.name
            rootView.findViewById<RelativeLayout>(R.id.item_root)?.isSelected = isSelected;
            rootView.findViewById<AppCompatImageView>(R.id.expand_btn)?.isSelected = isSelected;
            rootView.findViewById<AppCompatImageView>(R.id.flag)?.let { imageView ->
                if (!rootView.context.isActivityDead()) {
                    // Loads the flag for the full key. If that asset fails, the error request
                    // retries with the part before the first hyphen, so a key like pt-BR falls
                    // back to pt.
                    Glide.with(rootView.context)
                        .load("file:///android_asset/flags/${language.key}.webp")
                        .error(Glide.with(rootView.context).load("file:///android_asset/flags/${language.key.substringBefore("-")}.webp"))
                        .into(imageView)
                }
            }
            rootView.setOnClickListener {
                // The old row is redrawn before selectedIndex changes so that its highlight
                // clears; then the new row is redrawn as selected.
                notifyItemChanged(selectedIndex)
                // layoutPosition is read at tap time, so it reflects the row's current place
                // rather than the position it had when bound.
                selectedIndex = this.layoutPosition
                notifyItemChanged(selectedIndex)
                onItemSelected(selectedIndex)
            }
        }

    }
}
