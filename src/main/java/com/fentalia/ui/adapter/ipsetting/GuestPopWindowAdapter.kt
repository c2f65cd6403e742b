/*
 * Shows each string of popList as a row with two text fields and a pro icon, and reports taps
 * through GuestPopItemClick. onBindViewHolder looks up the string by position, and setPopItem
 * splits it for display, sets the icon and installs a click listener that hands back the unsplit
 * string. popList is a public var and nothing here calls a notify method, so code that changes it
 * must notify the adapter.
 */
package com.fentalia.ui.adapter.ipsetting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.databinding.ItemGuestPopWindowBinding

class GuestPopWindowAdapter(
    val context: Context, var popList: ArrayList<String>,
    val popItemClick: GuestPopItemClick,
) : RecyclerView.Adapter<GuestPopWindowAdapter.PopItemViewHolder>() {

    inner class PopItemViewHolder(val binding: ItemGuestPopWindowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setPopItem(item: String) {
            val newItem = item.split(",")

            binding.tvPopItem.text = newItem[0]

            // For example "Paris,FR" shows "Paris" and "FR", while "a,b,c" shows "a" and a blank
            // because it has three parts.
            if (newItem.size == 2) {
                binding.tvPopItem2.text = newItem[1]
            } else {
                // Clearing is needed because a recycled holder still shows the previous row's
                // second text.
                binding.tvPopItem2.text = ""
            }

            // The match is on the whole raw string, so "Free VPN" in either part hides the icon,
            // and INVISIBLE keeps its space in the layout.
            if (item.contains("Free VPN")) {
                binding.ivPro.visibility = View.INVISIBLE
            } else {
                binding.ivPro.visibility = View.VISIBLE
            }

            binding.cvRoot.setOnClickListener {
                // NO_POSITION means the holder has no adapter position, for example during
                // removal. The position is read at click time rather than captured at bind.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    popItemClick.guestPopItemClick(item, adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopItemViewHolder {
        return PopItemViewHolder(
            ItemGuestPopWindowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PopItemViewHolder, position: Int) {
        val item = popList[position]

        holder.setPopItem(item)
    }

    override fun getItemCount(): Int {
        return popList.size
    }

    interface GuestPopItemClick {
        fun guestPopItemClick(item: String, position: Int)
    }
}
