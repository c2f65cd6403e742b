/*
 * Shows each string of popList unchanged as one line of text and reports taps through PopItemClick
 * with that string and the holder's position. popList is a public var and nothing here calls a
 * notify method, so code that changes it must notify the adapter.
 */
package com.fentalia.ui.adapter.ipsetting

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.databinding.ItemPopWindowBinding

class PopWindowAdapter(
    val context: Context, var popList: ArrayList<String>,
    val popItemClick: PopItemClick,
) : RecyclerView.Adapter<PopWindowAdapter.PopItemViewHolder>() {

    inner class PopItemViewHolder(val binding: ItemPopWindowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setPopItem(item: String) {
            binding.tvPopItem.text = item

            // Each bind replaces the previous listener, so the captured item always matches the
            // row's latest data.
            binding.cvRoot.setOnClickListener {
                // Skips clicks while the holder has no position (NO_POSITION), which happens after
                // removal and before relayout.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The reported position is read at tap time and can differ from the bind
                    // position if rows moved without a rebind.
                    popItemClick.popItemClick(item, adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopItemViewHolder {
        return PopItemViewHolder(
            ItemPopWindowBinding.inflate(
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

    interface PopItemClick {
        fun popItemClick(item: String, position: Int)
    }
}
