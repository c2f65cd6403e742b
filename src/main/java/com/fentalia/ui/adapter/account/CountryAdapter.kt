/*
 * Shows a list of country entries as tappable rows, each with a flag image and the country name,
 * and reports the chosen code and name through CountryClick. The caller supplies the list and can
 * swap it with updateFilterList, which makes every row rebind. On each bind the view holder splits
 * the entry, finds the flag drawable by name at runtime, and uses a default image when no drawable
 * matches.
 */
package com.fentalia.ui.adapter.account

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.R
import com.fentalia.databinding.ItemCountrySelectBinding
import java.util.ArrayList

class CountryAdapter(
    val context: Context,
    private var countryList: ArrayList<String>,
    val countryClick: CountryClick
) :
    RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(
            ItemCountrySelectBinding.inflate(
                LayoutInflater
                    .from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.setCountry(countryList[position])
    }

    override fun getItemCount(): Int {
        return countryList.size
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made to that list by the
     * caller show up on the next bind; notifyDataSetChanged rebinds every visible row because no
     * finer change is known.
     */
    fun updateFilterList(countryList: ArrayList<String>) {
        this.countryList = countryList
        notifyDataSetChanged()
    }

    inner class CountryViewHolder(private val binding: ItemCountrySelectBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setCountry(country: String) {
            // entries have the form "code:name"; the flag drawable is named after the lowercased code
            val parts = country.split(":")
            // Resolves the drawable name at runtime, e.g. "DE:Germany" looks up "@drawable/de";
            // when nothing matches the id is 0, and setImageResource(0) leaves the ImageView with
            // no drawable, which the null check below relies on.
            val flagId = context.resources.getIdentifier(
                "@drawable/${parts[0].lowercase()}",
                null,
                context.packageName
            )
            binding.ivFlag.setImageResource(flagId)

            // The fallback image is cropped to fill the view, while a real flag is fit inside it;
            // both branches set the scale type because recycled holders keep the previous row's
            // setting.
            if (binding.ivFlag.drawable == null){
                binding.ivFlag.scaleType = ImageView.ScaleType.CENTER_CROP
                binding.ivFlag.setImageResource(R.drawable.img_country_default)
            } else {
                binding.ivFlag.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            // An entry with no colon has no second part, and indexing it throws here.
            binding.tvCountry.text = parts[1]
            // The listener is replaced on every bind so a recycled holder reports the current
            // row's values, not the ones from the row it showed before.
            binding.cvRoot.setOnClickListener {
                countryClick.countryClick(parts[0], parts[1])
            }
        }
    }

    /**
     * Receives the code and the name taken from the tapped entry.
     */
    interface CountryClick {
        fun countryClick(code: String?, name: String?)
    }
}
