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
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.databinding.ActivityGuestIpSettingBinding
import com.fentalia.ui.adapter.ipsetting.GuestPopWindowAdapter
import com.fentalia.ui.screen.account.LoginActivity
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

/**
 * The slots screen of a guest (DashboardActivity, extra "isManageScreen"). Country, region and
 * server come from the free-host list (prefs vpnHostnamesFree: "CC","Country","Region","endpoint",
 * "publicIp","lat","long" entries separated by ';'); saving makes the chosen host the selected free
 * host and the access point. The premium fields, and the countries only paid plans offer, stay
 * locked: touching them asks to log in or buy a plan.
 */
class GuestIpSettingActivity : BaseActivityAnd15(), View.OnClickListener,
    GuestPopWindowAdapter.GuestPopItemClick {

    lateinit var binding: ActivityGuestIpSettingBinding
    lateinit var dashboardViewModel: DashboardViewModel
    var isManageScreen = false

    /** Every host of the free list, and the choice being made (a copy of the selected host). */
    var freeHosts = ArrayList<OpenVPNHost>()
    var selectedHost = OpenVPNHost()

    var popupWindow: PopupWindow? = null
    var popField = 0

    /** What the rows of the open list stand for: hosts of the free list, or locked countries. */
    var popHosts = ArrayList<OpenVPNHost>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuestIpSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        init()
        addListener()
    }

    fun init() {
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        isManageScreen = intent.getBooleanExtra("isManageScreen", false)

        freeHosts = parseFreeHosts(dashboardViewModel.vpnHostnamesFree)
        val current = dashboardViewModel.selectedFreeHost
        selectedHost = freeHosts.firstOrNull { it.endPoint == current.endPoint } ?: current
        setFields()

        // The paid IP types' countries (locked "Pro" rows of the country list) come from the
        // server's IP configuration, stored as a guest sees it (all four types).
        dashboardViewModel.getIpConfigDataStoreApi { }

        // The slot title is part of the locked premium fields.
        binding.edtSlot.isFocusable = false

        try {
            val adRequest = AdRequest.Builder().build()
            binding.adView.loadAd(adRequest)
            binding.adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.adView.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addListener() {
        binding.ivBack.setOnClickListener(this)
        binding.edtGuestCountry.setOnClickListener(this)
        binding.ivDownGuestCountry.setOnClickListener(this)
        binding.edtGuestRegion.setOnClickListener(this)
        binding.ivDownGuestRegion.setOnClickListener(this)
        binding.edtGuestIsp.setOnClickListener(this)
        binding.ivDownGuestIsp.setOnClickListener(this)
        binding.btnGuestSaveSetting.setOnClickListener(this)
        for (locked in listOf(
            binding.edtType, binding.ivDownType, binding.edtCountry, binding.ivDownCountry,
            binding.edtRegion, binding.ivDownRegion, binding.edtIsp, binding.ivDownIsp,
            binding.edtSlot, binding.btnSaveSetting, binding.btnUpdateIp
        )) {
            locked.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            binding.ivBack -> finish()
            binding.edtGuestCountry, binding.ivDownGuestCountry -> showCountries()
            binding.edtGuestRegion, binding.ivDownGuestRegion -> showRegions()
            binding.edtGuestIsp, binding.ivDownGuestIsp -> showHosts()
            binding.btnGuestSaveSetting -> saveSetting()
            else -> showLoginDialog()
        }
    }

    /** Same reading as the guest start (AccountRepository.setGuestMode): quotes dropped, trimmed. */
    fun parseFreeHosts(list: String): ArrayList<OpenVPNHost> {
        val hosts = ArrayList<OpenVPNHost>()
        for (entry in list.split(';')) {
            val fields = entry.split(",").map { it.replace("\"", "").trim { c -> c <= ' ' } }
            if (fields.size < 4) continue
            val host = OpenVPNHost()
            host.country = fields[0]
            host.countryName = fields[1]
            host.region = fields[2]
            host.regionName = fields[2]
            host.endPoint = fields[3]
            if (fields.size > 6) {
                host.publicIp = fields[4]
                host.latitude = fields[5]
                host.longitude = fields[6]
            }
            hosts.add(host)
        }
        return hosts
    }

    fun setFields() {
        binding.edtGuestCountry.setText(selectedHost.countryName)
        binding.edtGuestRegion.setText(selectedHost.regionName)
        binding.edtGuestIsp.setText(selectedHost.endPoint)
        val imageResource: Int = resources.getIdentifier(
            "@drawable/" + selectedHost.country.lowercase(Locale.ROOT),
            null,
            packageName
        )
        if (selectedHost.country.isNotEmpty() && imageResource != 0) {
            binding.ivSelectedGuestCountry.setImageResource(imageResource)
        } else {
            binding.ivSelectedGuestCountry.setImageResource(R.drawable.img_country_default)
        }
    }

    /************************************************ SELECTION LISTS *********************************************************/

    /**
     * The free countries first, then the countries of the paid IP types (a locked "Pro" row each).
     */
    fun showCountries() {
        val hosts = ArrayList(freeHosts.distinctBy { it.country.lowercase(Locale.ROOT) })
        val rows = ArrayList(hosts.map { "${it.countryName},$FREE_LABEL" })
        val freeNames = hosts.map { it.countryName.lowercase(Locale.ROOT) }
        val premium = dashboardViewModel.typeResult.getIpConfigList.orEmpty()
            .flatMap { it.countryList.orEmpty() }
            .map { it.countryName }
            .distinct()
            .filter { it.lowercase(Locale.ROOT) !in freeNames }
        rows.addAll(premium.map { "$it,${getString(R.string.go_pro)}" })
        showPopup(binding.tlGuestCountry, rows, hosts, FIELD_COUNTRY)
    }

    fun showRegions() {
        val hosts = ArrayList(freeHosts.filter { it.country.equals(selectedHost.country, true) }
            .distinctBy { it.region })
        showPopup(binding.tlGuestRegion, ArrayList(hosts.map { "${it.regionName},$FREE_LABEL" }), hosts, FIELD_REGION)
    }

    fun showHosts() {
        val hosts = ArrayList(freeHosts.filter {
            it.country.equals(selectedHost.country, true) && it.region == selectedHost.region
        })
        showPopup(binding.tlGuestIsp, ArrayList(hosts.map { "${it.endPoint},$FREE_LABEL" }), hosts, FIELD_HOST)
    }

    fun showPopup(anchor: View, rows: ArrayList<String>, hosts: ArrayList<OpenVPNHost>, field: Int) {
        if (rows.isEmpty()) return
        popupWindow?.dismiss()
        popField = field
        popHosts = hosts
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = GuestPopWindowAdapter(this, rows, this)
        val height = if (rows.size > 6) resources.displayMetrics.heightPixels / 2 else ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow = PopupWindow(recyclerView, anchor.width, height, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            elevation = 8f
            showAsDropDown(anchor)
        }
    }

    /**
     * A free country or region selects its first host; a host row selects that host. A row past
     * the free hosts is a locked premium country.
     */
    override fun guestPopItemClick(item: String, position: Int) {
        popupWindow?.dismiss()
        val host = popHosts.getOrNull(position)
        if (host == null) {
            showLoginDialog()
            return
        }
        when (popField) {
            FIELD_COUNTRY -> if (!host.country.equals(selectedHost.country, true)) selectedHost = host
            FIELD_REGION -> if (host.region != selectedHost.region) selectedHost = host
            FIELD_HOST -> selectedHost = host
        }
        setFields()
    }

    /************************************************ SAVE *********************************************************/

    /**
     * Makes the chosen host the selected free host. A new host drops the stored OpenVPN profile, so
     * the next connect builds one for it.
     */
    fun saveSetting() {
        if (selectedHost.endPoint.isEmpty()) {
            Utilities.showSnackBar(binding.cvRoot, getString(R.string.error_country_required))
            return
        }
        if (selectedHost.endPoint != dashboardViewModel.selectedFreeHost.endPoint) {
            dashboardViewModel.isOpenVpnProfileAdd = false
            dashboardViewModel.openVPNUuid = ""
        }
        dashboardViewModel.insertSelectedFreeHost(selectedHost)
        dashboardViewModel.accessPoint = selectedHost.endPoint
        Utilities.showSnackBar(binding.cvRoot, getString(R.string.ip_saved_successfully))
        val data = Intent()
        data.putExtra("IpSettingSaved", "yes")
        data.putExtra("saveSettingCalled", true)
        setResult(RESULT_OK, data)
        finish()
    }

    /** Log in, or buy a plan (a guest signs up first on the plans screen). */
    fun showLoginDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.login_req)
            .setMessage(R.string.login_req_msg)
            .setPositiveButton(R.string.login) { dialog, _ ->
                dialog.dismiss()
                startActivity(Intent(this, LoginActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            .setNegativeButton(R.string.purchase) { dialog, _ ->
                dialog.dismiss()
                startActivity(Intent(this, PlanActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            .setNeutralButton(R.string.cancel, null)
            .show()
    }

    override fun onDestroy() {
        popupWindow?.dismiss()
        super.onDestroy()
    }

    companion object {
        /** GuestPopWindowAdapter hides the "Pro" mark on rows carrying this text. */
        const val FREE_LABEL = "Free VPN"
        const val FIELD_COUNTRY = 1
        const val FIELD_REGION = 2
        const val FIELD_HOST = 3
    }
}
