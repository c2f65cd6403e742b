/*
 * Renders subscription plans as cards whose look is driven entirely by flags on each Plan:
 * selected or not, current plan or not, and features expanded or collapsed. Taps on the card or
 * its selection icon call PlanClick.selectPlan, and taps on the feature header call featureChange,
 * both with the holder's position at tap time. The adapter never changes a Plan itself, so a
 * visible change needs the caller to update the flags and rebind, for example through updateList.
 * Each card hosts two nested lists, for features and benefits, and builds new adapters for them on
 * every bind.
 */
package com.fentalia.ui.adapter.account

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.R
import com.fentalia.data.entity.account.Plan
import com.fentalia.databinding.ItemPlanBinding
import com.fentalia.util.Utilities
import java.util.ArrayList

class PlanAdapter(
    val context: Context,
    private var planList: ArrayList<Plan>,
    var planClick: PlanClick
) :
    RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        return PlanViewHolder(
            ItemPlanBinding.inflate(
                LayoutInflater
                    .from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        holder.setPlan(planList[position])
    }

    override fun getItemCount(): Int {
        return planList.size
    }

    /**
     * Replaces the list reference and rebinds every row; used after plan flags change, since no
     * finer change notification exists here.
     */
    fun updateList(planList: ArrayList<Plan>) {
        this.planList = planList
        notifyDataSetChanged()
    }

    inner class PlanViewHolder(private val binding: ItemPlanBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setPlan(plan: Plan) {

            // Each flag sets its views in both branches because holders are recycled; a branch
            // that left a view alone would keep the look of the row bound before.
            if (plan.isSelected) {
                binding.cvRoot.setBackgroundResource(R.drawable.draw_back_plan_select)
                binding.ivPlanSelection.setImageResource(R.drawable.ic_plan_select)
            } else if (!plan.isSelected) {
                binding.cvRoot.setBackgroundResource(R.drawable.draw_back_plan)
                binding.ivPlanSelection.setImageResource(R.drawable.ic_plan_unselect)
            }

            if (plan.currentPlan) {
                binding.tvCurrentPlan.visibility = View.VISIBLE
                // A current plan whose title equals the free_vpn string shows no due date; any
                // other current plan shows the due_date text filled with plan.dueDate.
                if (plan.planTitle != context.resources.getString(R.string.free_vpn)) {
                    binding.tvNextDueDate.visibility = View.VISIBLE
                    binding.tvNextDueDate.text =
                        context.resources.getString(R.string.due_date, plan.dueDate)
                }else{
                    binding.tvNextDueDate.visibility = View.GONE
                }
            } else if (!plan.currentPlan) {
                binding.tvCurrentPlan.visibility = View.GONE
                binding.tvNextDueDate.visibility = View.GONE
            }

            // adapterPosition is read when the tap happens, not at bind time, so it follows later
            // moves; RecyclerView gives NO_POSITION (-1) while the holder is being removed.
            binding.ivPlanSelection.setOnClickListener {
                planClick.selectPlan(adapterPosition, plan)
            }
            binding.cvRoot.setOnClickListener {
                planClick.selectPlan(adapterPosition, plan)
            }

            // Expanded cards show both divider lines and both nested lists, hide the bottom spacer
            // and point the header arrow up; collapsed cards do the reverse with the arrow down.
            if (plan.isFeatureDisplay) {
                binding.viewLine1.visibility = View.VISIBLE
                binding.rvPlanFeature.visibility = View.VISIBLE
                binding.viewLine2.visibility = View.VISIBLE
                binding.rvPlanBenefits.visibility = View.VISIBLE
                binding.viewBottom.visibility = View.GONE
                binding.tvFeature.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0)
            } else if (!plan.isFeatureDisplay) {
                binding.viewLine1.visibility = View.GONE
                binding.rvPlanFeature.visibility = View.GONE
                binding.viewLine2.visibility = View.GONE
                binding.rvPlanBenefits.visibility = View.GONE
                binding.viewBottom.visibility = View.VISIBLE
                binding.tvFeature.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_down,
                    0
                )
            }
            binding.tvFeature.setOnClickListener {
                planClick.featureChange(adapterPosition, plan)
            }

            binding.tvTitle.text = plan.planTitle
            // The shown price is the pricing prefix joined directly to the converted plan price,
            // with nothing placed between them.
            binding.tvNormalTitle.text =
                plan.pricing.prefix + Utilities.convertNumber(plan.planPrice)
            binding.rvPlanFeature.layoutManager = LinearLayoutManager(context)
            // Both lists must be non-null, or the !! throws a NullPointerException during binding;
            // a new layout manager and adapter are made on each bind, so nested state is not
            // carried between binds.
            val featureAdapter = PlanFeatureAdapter(context, plan.planFeatures!!)
            binding.rvPlanFeature.adapter = featureAdapter

            binding.rvPlanBenefits.layoutManager = LinearLayoutManager(context)
            val benefitsAdapter = PlanBenefitsAdapter(context, plan.planBenefits!!)
            binding.rvPlanBenefits.adapter = benefitsAdapter
        }
    }

    /**
     * Both callbacks receive the adapter position and the Plan as it was at bind time.
     */
    interface PlanClick {
        fun featureChange(position: Int, plan: Plan)
        fun selectPlan(position: Int, plan: Plan)
    }
}
