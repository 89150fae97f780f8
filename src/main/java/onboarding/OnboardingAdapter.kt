/*
 * Shows a fixed list of onboarding items in a RecyclerView, one item per row: each row is inflated
 * from its view binding, given the item's title and description, and also its image through Glide
 * when the showIntroImage boolean resource is true.
 */
package onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanbenix.languagepicker.model.OnboardingItem
import com.bumptech.glide.Glide
import com.lanbenix.fluidwallpaper.R
import databinding.ItemOnboardingBinding

class OnboardingAdapter(private var mListIntro: List<OnboardingItem>) :
    RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder>() {
    inner class OnboardingViewHolder(val binding: ItemOnboardingBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OnboardingViewHolder(ItemOnboardingBinding.inflate(inflater, parent, false))
    }

    override fun getItemCount(): Int {
        return mListIntro.size
    }

    override fun onBindViewHolder(holder: OnboardingViewHolder, position: Int) {
        holder.binding.title.text = mListIntro[position].title
        holder.binding.description.text = mListIntro[position].description

        // The flag is read on every bind, so it follows whatever resource qualifiers apply to the
        // current configuration.
        val showIntroImage =
            holder.itemView.resources.getBoolean(R.bool.showIntroImage)
        holder.binding.introImg.apply {
            visibility = if (showIntroImage) View.VISIBLE else View.GONE

            if (showIntroImage) {
                Glide.with(holder.itemView.context)
                    .load(mListIntro[position].image)
                    .into(this)
            } else {
                // Clearing cancels any pending Glide load and drops an image a recycled holder may
                // still show from an earlier position.
                Glide.with(holder.itemView.context).clear(this)
            }
        }
    }
}
