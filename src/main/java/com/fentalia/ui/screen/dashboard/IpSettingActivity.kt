/*
 * Lets the user pick an IP type, country, region and ISP or time interval for one slot, then save
 * it or ask for a new address. The slot arrives through the launching intent and the selection
 * lists through the IP configuration request; every lookup and row list is derived afresh from
 * these two objects, so there is no cached selection to keep in sync. Each dropdown shows rows
 * built from the current parent choice, and a tap maps its position back to that same list. Saving
 * or updating goes through the server and then through an account refresh before the result is
 * handed back.
 */
package com.fentalia.ui.screen.dashboard

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.entity.vpn.Country
import com.fentalia.data.entity.vpn.Region
import com.fentalia.data.entity.vpn.TypeNameCountryArray
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.ActivityIpSettingBinding
import com.fentalia.ui.adapter.ipsetting.PopWindowAdapter
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import java.util.Locale

/**
 * Sets up or edits one slot (ManageSlotFragment, request 288; extras "editSlot" = "yes"/"no" and
 * "editSlotModel" = the slot's IpTypes). The IP type, country, region and ISP (or, for rotating
 * IPs, time interval) lists come from the server's IP configuration. Save setting sends the choice
 * and stores the slot title; Update IP asks the server for a new address while the slot has IP
 * updates left. Either answers RESULT_OK with "IpSettingSaved" and "saveSettingCalled", after the
 * account data (slots, remaining IP updates) was fetched again.
 */
class IpSettingActivity : BaseActivityAnd15(), View.OnClickListener, PopWindowAdapter.PopItemClick {

    /**
     * Assigned in onCreate (binding) and init (the rest), before any listener or network callback
     * can read them.
     */
    lateinit var binding: ActivityIpSettingBinding
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var accountViewModel: AccountViewModel
    lateinit var preferenceManager: PreferenceManager

    /** The slot being edited; the selections below are written into it. */
    var ipTypes = IpTypes()
    var isEditSlot = false
    /**
     * Stays empty until the configuration request succeeds, so every row builder returns an empty
     * list and no popup can open before then.
     */
    var typeResult = TypeResult()
    /**
     * Becomes true only after a successful save, letting the caller tell a save apart from a plain
     * IP update in the returned intent.
     */
    var saveSettingCalled = false

    /** The open selection list, and which field it fills (one of the FIELD_ constants). */
    var popupWindow: PopupWindow? = null
    /**
     * Needed because popItemClick receives only the row text and position, not which list it came
     * from.
     */
    var popField = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIpSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        // init must come first: getIpConfiguration uses dashboardViewModel, and its success path
        // reads the ipTypes taken from the intent.
        init()
        addListener()
        getIpConfiguration()
    }

    fun init() {
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        preferenceManager = PreferenceManager(this)

        // A missing extra or any value other than "yes" counts as not editing.
        isEditSlot = intent.getStringExtra("editSlot") == "yes"
        // If the extra is absent, ipTypes stays the default empty IpTypes and the screen behaves
        // as an unset slot.
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<IpTypes>("editSlotModel")?.let { ipTypes = it }
        // A slot whose country is still the placeholder has nothing to keep.
        if (ipTypes.country == getString(R.string.please_select)) {
            // With the country emptied, isSetUp below becomes false and no country lookup can
            // match the placeholder text.
            ipTypes.country = ""
        }

        binding.tvTitle.text = getString(R.string.slots, ipTypes.port)
        binding.edtSlot.setText(slotTitle())

        // A slot that was never set up has no IP to update.
        val isSetUp = ipTypes.ipType.isNotEmpty() && ipTypes.country.isNotEmpty()
        // Both type and country must be non-empty; a slot with only a type still hides the update
        // controls.
        binding.btnUpdateIp.visibility = if (isSetUp) View.VISIBLE else View.GONE
        binding.tvRemainingIp.visibility = if (isSetUp) View.VISIBLE else View.GONE
        // Reads the stored account data only, so the count can show before any network call
        // returns.
        showRemainingIp()
    }

    fun addListener() {
        binding.ivBack.setOnClickListener(this)
        binding.edtType.setOnClickListener(this)
        binding.ivDownType.setOnClickListener(this)
        binding.edtCountry.setOnClickListener(this)
        binding.ivDownCountry.setOnClickListener(this)
        binding.edtRegion.setOnClickListener(this)
        binding.ivDownRegion.setOnClickListener(this)
        binding.edtIsp.setOnClickListener(this)
        binding.ivDownIsp.setOnClickListener(this)
        binding.btnSaveSetting.setOnClickListener(this)
        binding.btnUpdateIp.setOnClickListener(this)
        binding.layoutEmptyView.tvTryAgain.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by identity; the text field and its arrow icon open the same
        // list.
        when (view) {
            binding.ivBack -> finish()
            // Rows are built at click time, so the country list always follows the type chosen at
            // that moment.
            binding.edtType, binding.ivDownType -> showPopup(binding.tlType, typeRows(), FIELD_TYPE)
            binding.edtCountry, binding.ivDownCountry -> showPopup(binding.tlCountry, countryRows(), FIELD_COUNTRY)
            binding.edtRegion, binding.ivDownRegion -> showPopup(binding.tlRegion, regionRows(), FIELD_REGION)
            binding.edtIsp, binding.ivDownIsp -> showPopup(binding.tlIsp, ispRows(), FIELD_ISP)
            binding.btnSaveSetting -> saveSetting()
            binding.btnUpdateIp -> updateIp()
            binding.layoutEmptyView.tvTryAgain -> getIpConfiguration()
        }
    }

    /************************************************ IP CONFIGURATION *********************************************************/

    fun getIpConfiguration() {
        // The callback is called with InProgress and then with Success or Failure; Try again calls
        // this method once more.
        dashboardViewModel.getIpConfigurationApi { result ->
            when (result) {
                is APIResult.Success -> {
                    binding.progressBar.visibility = View.GONE
                    binding.layoutEmptyView.root.visibility = View.GONE
                    typeResult = result.data as TypeResult
                    setFields()
                }

                is APIResult.Failure -> {
                    binding.progressBar.visibility = View.GONE
                    binding.layoutEmptyView.root.visibility = View.VISIBLE
                    // The error text is shown in the empty view, whose Try again button retries
                    // the request.
                    binding.layoutEmptyView.tvErrorMessage.text = result.message.toString()
                }

                APIResult.InProgress -> {
                    binding.layoutEmptyView.root.visibility = View.GONE
                    binding.progressBar.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Names are compared trimmed, so " Rotating " and "Rotating" match; null when the
     * configuration is not loaded or the type is unknown, and that null carries down to country
     * and region.
     */
    fun selectedType(): TypeNameCountryArray? =
        typeResult.getIpConfigList?.firstOrNull { it.getIpName.trim() == ipTypes.ipType.trim() }

    /**
     * Matches the stored key against countryKey, not the shown name.
     */
    fun selectedCountry(): Country? =
        selectedType()?.countryList?.firstOrNull { it.countryKey.trim() == ipTypes.country.trim() }

    fun selectedRegion(): Region? =
        selectedCountry()?.regions?.firstOrNull { it.regionKey.trim() == ipTypes.region.trim() }

    /** Rotating IPs pick a time interval where the other types pick an ISP. */
    fun isTimeInterval(): Boolean {
        // Without a matched region the type name decides, e.g. "Rotating Residential" lowercases
        // to contain "rotating" and gives true; with a region, a time interval is used only when
        // it has no ISPs but does have times.
        val region = selectedRegion() ?: return ipTypes.ipType.lowercase(Locale.ROOT).contains("rotating")
        return region.ispList.isNullOrEmpty() && !region.timeList.isNullOrEmpty()
    }

    /**
     * Rows keep the order of getIpConfigList, which lets popItemClick use the tapped position as
     * an index into that list.
     */
    fun typeRows(): ArrayList<String> =
        ArrayList(typeResult.getIpConfigList?.map { it.getDisplayName } ?: listOf())

    fun countryRows(): ArrayList<String> =
        ArrayList(selectedType()?.countryList?.map { it.countryName } ?: listOf())

    fun regionRows(): ArrayList<String> =
        ArrayList(selectedCountry()?.regions?.map { it.regionName } ?: listOf())

    /**
     * Empty until a region is matched, so the ISP popup cannot open before a region is picked.
     */
    fun ispRows(): ArrayList<String> {
        val region = selectedRegion() ?: return ArrayList()
        return if (isTimeInterval()) ArrayList(region.timeList?.map { it.minuteName } ?: listOf())
        else ArrayList(region.ispList?.map { it.ispName } ?: listOf())
    }

    /**
     * Shows the slot's current choice. Names come from the configuration; a key it does not know
     * leaves the field empty.
     */
    fun setFields() {
        binding.edtType.setText(selectedType()?.getDisplayName ?: "")
        binding.edtCountry.setText(selectedCountry()?.countryName ?: "")
        binding.edtRegion.setText(selectedRegion()?.regionName ?: "")
        // The same field holds either an ISP or a time interval, so its label follows
        // isTimeInterval.
        binding.tlIsp.hint = getString(if (isTimeInterval()) R.string.time_interval else R.string.isp)
        val region = selectedRegion()
        // Shows the name whose key equals the stored ti or isp; an unmatched key shows an empty
        // field.
        binding.edtIsp.setText(
            if (isTimeInterval()) region?.timeList?.firstOrNull { it.key.trim() == ipTypes.ti.trim() }?.minuteName ?: ""
            else region?.ispList?.firstOrNull { it.ispKey.trim() == ipTypes.isp.trim() }?.ispName ?: ""
        )
        setFlag()
    }

    fun setFlag() {
        // Looks up a drawable named after the lowercased country key, e.g. "US" looks for "us";
        // getIdentifier returns 0 when none exists.
        val imageResource: Int = resources.getIdentifier(
            "@drawable/" + ipTypes.country.lowercase(Locale.ROOT),
            null,
            packageName
        )
        // An empty country or a missing drawable both fall back to the default image.
        if (ipTypes.country.isNotEmpty() && imageResource != 0) {
            binding.ivSelectedCountry.setImageResource(imageResource)
        } else {
            binding.ivSelectedCountry.setImageResource(R.drawable.img_country_default)
        }
    }

    /************************************************ SELECTION LISTS *********************************************************/

    fun showPopup(anchor: View, rows: ArrayList<String>, field: Int) {
        // An empty list opens nothing, e.g. a region tap before a country is chosen.
        if (rows.isEmpty()) return
        // Keeps a single popup open; a new list replaces the previous one.
        popupWindow?.dismiss()
        popField = field
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = PopWindowAdapter(this, rows, this)
        // Long lists get half the screen and scroll; short ones take their own height.
        val height = if (rows.size > 6) resources.displayMetrics.heightPixels / 2 else ViewGroup.LayoutParams.WRAP_CONTENT
        // Width follows the anchor field; focusable is true so the popup takes touches and the
        // back key while shown.
        popupWindow = PopupWindow(recyclerView, anchor.width, height, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            elevation = 8f
            showAsDropDown(anchor)
        }
    }

    /**
     * A new choice clears the fields below it: a new type clears country, region and ISP, a new
     * country clears region and ISP, a new region clears the ISP or time interval.
     */
    override fun popItemClick(item: String, position: Int) {
        // The popup closes before the tap is handled, even if the position turns out to be
        // invalid.
        popupWindow?.dismiss()
        when (popField) {
            FIELD_TYPE -> {
                // getOrNull guards a position outside the list; return leaves ipTypes and the
                // fields unchanged.
                val type = typeResult.getIpConfigList?.getOrNull(position) ?: return
                // Picking the type already set keeps the country, region and ISP below it.
                if (type.getIpName != ipTypes.ipType) {
                    ipTypes.ipType = type.getIpName
                    ipTypes.ipTypeDisplay = type.getDisplayName
                    clearCountry()
                }
            }

            FIELD_COUNTRY -> {
                val country = selectedType()?.countryList?.getOrNull(position) ?: return
                if (country.countryKey != ipTypes.country) {
                    ipTypes.country = country.countryKey
                    ipTypes.countryName = country.countryName
                    clearRegion()
                }
            }

            FIELD_REGION -> {
                val region = selectedCountry()?.regions?.getOrNull(position) ?: return
                if (region.regionKey != ipTypes.region) {
                    ipTypes.region = region.regionKey
                    ipTypes.regionName = region.regionName
                    clearIsp()
                }
            }

            FIELD_ISP -> {
                val region = selectedRegion() ?: return
                // Only one of ti and isp stays set; the other is emptied so the save does not
                // carry both.
                if (isTimeInterval()) {
                    val time = region.timeList?.getOrNull(position) ?: return
                    ipTypes.ti = time.key
                    ipTypes.tiName = time.minuteName
                    ipTypes.isp = ""
                    ipTypes.ispName = ""
                } else {
                    val isp = region.ispList?.getOrNull(position) ?: return
                    ipTypes.isp = isp.ispKey
                    ipTypes.ispName = isp.ispName
                    ipTypes.ti = ""
                    ipTypes.tiName = ""
                }
            }
        }
        // Redraws all fields and the flag from ipTypes after any change.
        setFields()
    }

    /**
     * Each clear calls the next one down, so clearing the country also clears region and ISP.
     */
    private fun clearCountry() {
        ipTypes.country = ""
        ipTypes.countryName = ""
        clearRegion()
    }

    private fun clearRegion() {
        ipTypes.region = ""
        ipTypes.regionName = ""
        clearIsp()
    }

    private fun clearIsp() {
        ipTypes.isp = ""
        ipTypes.ispName = ""
        ipTypes.ti = ""
        ipTypes.tiName = ""
    }

    /************************************************ SLOT TITLE *********************************************************/

    /** The alias saved for this port, or "Slot N". */
    fun slotTitle(): String {
        // The first alias stored for this port wins; none gives the default "Slot N" text.
        val title = dashboardViewModel.portTitleGet().firstOrNull { it.port == ipTypes.port }
        return title?.title ?: getString(R.string.slots, ipTypes.port)
    }

    /** Stores the typed title for this port; a blank title or "Slot N" drops the alias. */
    fun saveSlotTitle() {
        val title = binding.edtSlot.text?.toString()?.trim() ?: ""
        // Drops every stored alias for this port, so after saving there is at most one entry for
        // it.
        val list = ArrayList(dashboardViewModel.portTitleGet().filter { it.port != ipTypes.port })
        // For port 3, typing "Slot 3" matches the default text and stores no alias.
        if (title.isNotEmpty() && title != getString(R.string.slots, ipTypes.port)) {
            list.add(PortTitle(title, ipTypes.port))
        }
        dashboardViewModel.portTitleSet(list)
    }

    /************************************************ SAVE / UPDATE *********************************************************/

    fun saveSetting() {
        // Checked top down, so only the first missing field is reported; either an ISP or a time
        // interval meets the last check.
        val message = when {
            ipTypes.ipType.isEmpty() -> getString(R.string.please_select_type)
            ipTypes.country.isEmpty() -> getString(R.string.error_country_required)
            ipTypes.region.isEmpty() -> getString(R.string.please_select_region)
            ipTypes.isp.isEmpty() && ipTypes.ti.isEmpty() -> getString(R.string.please_select_isp)
            else -> ""
        }
        if (message.isNotEmpty()) {
            Utilities.showSnackBar(binding.cvRoot, message)
            return
        }
        // The title is stored before the request, so it is kept even when the save fails.
        saveSlotTitle()
        dashboardViewModel.saveSettingApi(ipTypes) { result ->
            when (result) {
                is APIResult.Success -> {
                    // Set before the refresh so setSavedResult reports it.
                    saveSettingCalled = true
                    Utilities.showSnackBar(binding.cvRoot, getString(R.string.ip_saved_successfully))
                    refreshData(true)
                }

                is APIResult.Failure -> {
                    // Re-enables Save so the user can try again.
                    showButtonProgress(false)
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                }

                APIResult.InProgress -> showButtonProgress(true)
            }
        }
    }

    fun updateIp() {
        // No update left for this slot and type: refused without asking the server.
        if (remainingIp() <= 0) {
            Utilities.showSnackBar(binding.cvRoot, getString(R.string.error_ip_update_limit))
            return
        }
        dashboardViewModel.updateIpApi(ipTypes) { result ->
            when (result) {
                is APIResult.Success -> {
                    Utilities.showSnackBar(binding.cvRoot, getString(R.string.ip_updated_successfully))
                    // The screen stays open after an update; the refresh brings the new remaining
                    // count.
                    refreshData(false)
                }

                is APIResult.Failure -> {
                    showUpdateProgress(false)
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                }

                APIResult.InProgress -> showUpdateProgress(true)
            }
        }
    }

    /**
     * Fetches the account data again, so the slot list and the remaining IP updates follow the
     * server, then hands the result back (and, after a save, closes the screen).
     */
    fun refreshData(finishAfter: Boolean) {
        // InProgress is ignored; a failed refresh still restores the buttons and sends back the
        // result, so the caller learns of the save either way.
        accountViewModel.refreshDataVolleyApi { result ->
            if (result is APIResult.Success || result is APIResult.Failure) {
                showButtonProgress(false)
                showUpdateProgress(false)
                showRemainingIp()
                setSavedResult()
                if (finishAfter) finish()
            }
        }
    }

    fun setSavedResult() {
        val data = Intent()
        data.putExtra("IpSettingSaved", "yes")
        data.putExtra("saveSettingCalled", saveSettingCalled)
        setResult(RESULT_OK, data)
    }

    /** IP updates left for this slot's port and type, from the last account data. */
    fun remainingIp(): Int {
        // Counts come from the account data saved in preferences; a port without an entry gives 0.
        val remaining = preferenceManager.remainingPortGet().firstOrNull { it.port == ipTypes.port } ?: return 0
        val type = ipTypes.ipType.lowercase(Locale.ROOT)
        // Checked in order, e.g. "Static Residential IP" lowercases to match the first case and
        // gives staticResedential.
        return when {
            type.contains("static residential") -> remaining.staticResedential
            type.contains("static datacenter") -> remaining.staticDataCenter
            type.contains("rotating") -> remaining.rotatingResidential
            type.contains("mobile") -> remaining.mobileWireless4G
            else -> 0
        }
    }

    fun showRemainingIp() {
        // Shows the label followed by the count, e.g. ": 2" after the label text.
        binding.tvRemainingIp.text = "${getString(R.string.remaining_i)}: ${remainingIp()}"
    }

    private fun showButtonProgress(show: Boolean) {
        binding.progressBarBtn.visibility = if (show) View.VISIBLE else View.GONE
        // Disabling Save while the request runs blocks a second save from a double tap.
        binding.btnSaveSetting.isEnabled = !show
    }

    private fun showUpdateProgress(show: Boolean) {
        binding.progressBarUpdateIp.visibility = if (show) View.VISIBLE else View.GONE
        // The Update IP button is disabled the same way while its request runs.
        binding.btnUpdateIp.isEnabled = !show
    }

    override fun onDestroy() {
        // Dismissing here keeps an open popup from outliving the activity's window.
        popupWindow?.dismiss()
        super.onDestroy()
    }

    companion object {
        /**
         * The values only need to differ; popField is compared against them in popItemClick.
         */
        const val FIELD_TYPE = 1
        const val FIELD_COUNTRY = 2
        const val FIELD_REGION = 3
        const val FIELD_ISP = 4
    }
}
