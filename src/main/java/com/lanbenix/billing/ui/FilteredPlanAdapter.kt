/*
 * Shows a list of feature titles in a RecyclerView. setItems drops entries whose titleRes is 0,
 * stores the rest and refreshes the list, and each view holder resolves its item's string resource
 * into tvTitle.
 */
package com.lanbenix.billing.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.FilteredPlanBinding

internal class FilteredPlanAdapter : RecyclerView.Adapter<FilteredPlanAdapter.FilteredPlanViewHolder>() {
    private var items: List<FeatureItem> = emptyList()
    fun setItems(data: List<FeatureItem>) {
        // Items without a title are skipped.
        val validItems = data.filter { it.titleRes != 0 }
        items = validItems
        // The whole list is replaced at once, so every row is rebound and no per-item change is
        // computed.
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(holder: FilteredPlanViewHolder, position: Int) {
        holder.bind(items[position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilteredPlanViewHolder {
        val binding =
            FilteredPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FilteredPlanViewHolder(binding)
    }
    inner class FilteredPlanViewHolder(private val binding: FilteredPlanBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: FeatureItem) {
            // setItems has already removed entries with titleRes 0, so getString is never called
            // with id 0 here.
            binding.tvTitle.text = binding.tvTitle.context.getString(item.titleRes)
        }
    }
}
