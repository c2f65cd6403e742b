/*
 * Lets the user pick a country from a searchable list and returns the choice as an activity
 * result. onCreate takes the list from the "countryFromIp" extra, and init falls back to
 * R.array.CountryCodes when that list is empty, moves qualifying entries to the top, builds
 * CountryAdapter and loads a banner ad only in guest mode. Typing filters countryList by prefix
 * into a new list for the adapter, leaving countryList whole, so an empty search restores the full
 * reordered list. countryClick returns country_code and country_name with RESULT_OK; back only
 * finishes, so the caller gets the default canceled result.
 */
package com.fentalia.ui.screen.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.ActivityCountryBinding
import com.fentalia.ui.adapter.account.CountryAdapter
import com.fentalia.ui.screen.base.BaseActivityAnd15

class CountryActivity : BaseActivityAnd15(), View.OnClickListener, CountryAdapter.CountryClick {

    lateinit var binding: ActivityCountryBinding
    lateinit var countryAdapter: CountryAdapter

    lateinit var countryList: ArrayList<String>

    var TAG = "CountyActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCountryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        countryList = ArrayList<String>()

        // A missing extra or a null list leaves countryList empty, which makes init use the
        // resource array.
        if (intent.hasExtra("countryFromIp")) {
            val list = intent.getStringArrayListExtra("countryFromIp")

            if (list != null) {
                countryList = list
            }
        }


        init()

        addListener()
    }

    fun init() {
        binding.rvCountry.layoutManager = LinearLayoutManager(this)

        if (countryList.size == 0) {
            val countryLists = resources.getStringArray(R.array.CountryCodes).toList()
            countryList = ArrayList<String>(countryLists)
        }

        setRandomTopCountry()

        countryAdapter = CountryAdapter(this, countryList, this)

        binding.rvCountry.adapter = countryAdapter

        // The ad view is shown before loading and again in onAdLoaded; an exception while loading
        // is only printed.
        if (PreferenceManager(this).isGuestMode) {
            binding.adView.visibility = View.VISIBLE

            try {
                val adRequest = AdRequest.Builder().build()
                binding.adView.loadAd(adRequest)
                binding.adView.adListener=object :AdListener(){
                    override fun onAdLoaded() {
                        binding.adView.visibility=View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else binding.adView.visibility = View.GONE
    }

    /**
     * Works in place on countryList. Each step removes one entry and inserts it at index 0, so
     * entries after it keep their indices, and the ascending indices stay valid. For [A,B,C,D]
     * with indices [1,3], B moves first to give [B,A,C,D], then D moves to give [D,B,A,C], so the
     * qualifying entries end up on top in reverse order.
     */
    fun setRandomTopCountry() {
        var randomList: List<Int> = countryRandomIndex(countryList)

        if (randomList.isNotEmpty()) {

            for (i in randomList.indices) {
                val country = countryList[randomList[i]]

                countryList.removeAt(randomList[i])

                countryList.add(0, country)
            }

        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(this, object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                onBackPressedClick()
            }
        })

        binding.ivBack.setOnClickListener(this)


        binding.edtCountry.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                filterList(editable.toString().lowercase())
            }

            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {
            }

            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
            }
        })
    }

    /**
     * Each entry needs a ':' because both parts are read. The entry is kept when the lowercase
     * pattern is a prefix of either part.
     */
    fun filterList(searchPattern: String) {
        if (searchPattern.length == 0) {
            // A new ArrayList is passed, so the adapter never receives countryList itself.
            countryAdapter.updateFilterList(ArrayList<String>(countryList))
        } else {
            val filteredList = ArrayList<String>()
            for (item in countryList) {
                val countryNames = item.split(":")

                if (countryNames[0].lowercase().startsWith(searchPattern) ||
                    countryNames[1].lowercase().startsWith(searchPattern)
                ) {
                    filteredList.add(item)
                }

            }
            countryAdapter.updateFilterList(filteredList)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.ivBack -> {
                onBackPressedClick()
            }
        }
    }

    fun onBackPressedClick() {
        // Calling overridePendingTransition after finish sets the animation used when this screen
        // closes.
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Either value may be null and is passed into the result unchanged.
     */
    override fun countryClick(countryCode: String?, countryName: String?) {
        val intent = Intent()
        intent.putExtra("country_code", countryCode)
        intent.putExtra("country_name", countryName)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    // Indices of entries whose part before ":" has at least three characters
    fun countryRandomIndex(regionList: ArrayList<String>): List<Int> {
        // For example ["ABC:x","AB:y","ABCD:z"] gives [0,2], because "AB" is too short.
        return regionList.withIndex()
            .filter { it.value.split(":")[0].length >= 3 }
            .map { it.index }
    }
}
