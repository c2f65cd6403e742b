/*
 * Shows a fixed list of feature strings as plain text rows, one per entry. The list is taken in
 * the constructor and never replaced, so showing other features needs a new adapter instance,
 * which PlanAdapter creates each time it binds a plan card.
 */
package com.fentalia.ui.adapter.account

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.databinding.ItemPlanFeatureBinding
import java.util.ArrayList

class PlanFeatureAdapter(
    private val context: Context,
    private val featureList: ArrayList<String>
) :
    RecyclerView.Adapter<PlanFeatureAdapter.FeatureViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        return FeatureViewHolder(
            ItemPlanFeatureBinding.inflate(
                LayoutInflater
                    .from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.setFeature(featureList[position])
    }

    override fun getItemCount(): Int {
        return featureList.size
    }

    inner class FeatureViewHolder(private val binding: ItemPlanFeatureBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Only the text is set, so a recycled row shows nothing left over from its previous entry.
         */
        fun setFeature(feature: String) {
            binding.tvFeature.text = feature
        }
    }

}
