/*
 * Lists SplitTunnel entries with icon, name and an optional checkbox, and reports checkbox taps to
 * SetUnSetApp with the package name and the new checked state. Two pieces of state drive binding:
 * splitTunnelList, replaced by update, and isCheckBoxShow, set by updateCheckBoxSet. Both setters
 * call notifyDataSetChanged, so every visible row rebinds. The adapter never writes isSelected
 * back, so the callback's receiver must update the model, or a rebind restores the old tick.
 */
package com.fentalia.ui.adapter.splittunnel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.data.entity.splittunnel.SplitTunnel
import com.fentalia.databinding.ItemSplitTunnelBinding

class SplitTunnelAdapter(
    val context: Context,
    var splitTunnelList: ArrayList<SplitTunnel>,
    val setUnsetApp: SetUnSetApp
) : RecyclerView.Adapter<SplitTunnelAdapter.SplitViewHolder>() {

    val TAG="SplitTunnelAdapter"

    var isCheckBoxShow = true

    inner class SplitViewHolder(val binding: ItemSplitTunnelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setSplitTunnel(splitTunnel: SplitTunnel, i: Int) {
            binding.ivAppIcon.setImageDrawable(splitTunnel.icon)
            binding.tvAppText.text = splitTunnel.name

            // When hidden, isChecked is left unchanged, but the box takes no space because it is
            // GONE.
            if (isCheckBoxShow) {
                binding.checkBoxSplit.visibility = View.VISIBLE
                // Both states are set so that a recycled checkbox never keeps the previous app's
                // tick.
                if (splitTunnel.isSelected) {
                    binding.checkBoxSplit.isChecked = true
                } else if (!splitTunnel.isSelected) {
                    binding.checkBoxSplit.isChecked = false
                }
            } else {
                binding.checkBoxSplit.visibility = View.GONE
            }

            // A click listener does not fire when binding sets isChecked, so only user taps reach
            // the callback; the box has already toggled by then, so isChecked is the new state.
            binding.checkBoxSplit.setOnClickListener {
                setUnsetApp.setUnSetAppDetail(splitTunnel.packageName, binding.checkBoxSplit.isChecked)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SplitViewHolder {
        return SplitViewHolder(
            ItemSplitTunnelBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SplitViewHolder, position: Int) {
        val item = splitTunnelList[position]

        holder.setSplitTunnel(item, position)
    }

    override fun getItemCount(): Int {
        return splitTunnelList.size
    }

    fun update(list: ArrayList<SplitTunnel>) {
        // The caller's list is kept by reference, so later changes the caller makes to it show on
        // the next rebind.
        splitTunnelList = list
        notifyDataSetChanged()
    }

    fun updateCheckBoxSet(isVisible: Boolean) {
        isCheckBoxShow = isVisible
        notifyDataSetChanged()
    }

    interface SetUnSetApp {
        fun setUnSetAppDetail(packageName: String, isSelected: Boolean)
    }
}
