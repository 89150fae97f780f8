/*
 * Shows a plan comparison table in a RecyclerView. setItems stores the list unfiltered and
 * refreshes every row, and each holder decides its layout from its layoutPosition. Row 0 acts as a
 * header: it shows the plan labels and hides both check icons. Every other row shows its item's
 * title and end drawable, and shows an unavailable icon in the free column when the item is not
 * unlocked.
 */
package com.lanbenix.billing.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanbenix.billing.BillingResources
import com.lanbenix.billing.ext.setEndDrawableRes
import databinding.PlanComparisonBinding

internal class PlanComparisonAdapter : RecyclerView.Adapter<PlanComparisonAdapter.PlanViewHolder>() {
    private var items: List<FeatureItem> = emptyList()
    fun setItems(data: List<FeatureItem>) {
        items = data
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        // The holder's layoutPosition is passed rather than the position argument, so the header
        // check in bind uses the holder's current place in the layout.
        holder.bind(items[position], holder.layoutPosition)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val binding =
            PlanComparisonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlanViewHolder(binding)
    }
    inner class PlanViewHolder(private val binding: PlanComparisonBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeatureItem, position: Int) {
            // The first row is the header: it shows the plan labels instead of check marks.
            if (position == 0) {
                binding.tvFree.visibility = View.VISIBLE
                binding.ivFreeCheck.visibility = View.GONE
                binding.tvPremium.visibility = View.VISIBLE
                binding.ivPremiumCheck.visibility = View.GONE
            } else {
                binding.tvTitle.apply {
                    text = context.getString(item.titleRes)
                    setEndDrawableRes(item.endDrawableRes)

                    isSelected = true
                }
                // An image is set only for locked items, so an unlocked row keeps whatever image
                // ivFreeCheck already held from the layout or from an earlier bind of this
                // recycled holder.
                if (!item.isUnlocked) {
                    binding.ivFreeCheck.setImageResource(BillingResources.drawable.ic_unavailable)
                }
            }
        }
    }
}
