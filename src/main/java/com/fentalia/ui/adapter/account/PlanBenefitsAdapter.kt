/*
 * Shows a fixed list of plan benefits, one row each, with the benefit text and an icon that marks
 * it as included or not. The list is set once in the constructor and has no update method, so new
 * data needs a new adapter, as PlanAdapter builds on every bind.
 */
package com.fentalia.ui.adapter.account

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.R
import com.fentalia.data.entity.account.PlanBenefits
import com.fentalia.databinding.ItemPlanBenefitsBinding
import java.util.ArrayList

class PlanBenefitsAdapter(
    private val context: Context,
    private val benefitsList: ArrayList<PlanBenefits>
) :
    RecyclerView.Adapter<PlanBenefitsAdapter.BenefitsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitsViewHolder {
        return BenefitsViewHolder(
            ItemPlanBenefitsBinding.inflate(
                LayoutInflater
                    .from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: BenefitsViewHolder, position: Int) {
        holder.setBenefits(benefitsList[position])
    }

    override fun getItemCount(): Int {
        return benefitsList.size
    }

    inner class BenefitsViewHolder(private val binding: ItemPlanBenefitsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setBenefits(benefits: PlanBenefits) {
            binding.tvBenefits.text = benefits.benefit

            // isTrue picks the done icon, anything else the clear icon; setting one in each case
            // keeps recycled rows from showing a stale icon.
            if (benefits.isTrue)
                binding.ivDone.setImageResource(R.drawable.ic_done)
            else
                binding.ivDone.setImageResource(R.drawable.ic_clear)
        }
    }

}
