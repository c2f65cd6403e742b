package com.fentalia.ui.screen.dashboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.Product
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.FragmentManageSlotBinding
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.payment.PlanConfigureActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.Log
import com.fentalia.util.Utilities
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.fragmentvpn.BaseFragment

class ManageSlotFragment : BaseFragment(),
    SlotAdapter.SlotClick, View.OnClickListener {
    var binding: FragmentManageSlotBinding? = null
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var profileViewModel: ProfileViewModel
    lateinit var accountViewModel: AccountViewModel
    val TAG = ManageSlotFragment::class.java.simpleName
    var parentActivity: DashboardActivity? = null
    var connectVPNHelper: ConnectVPNHelper? = null

    // Refreshes the slot list and hides the progress bar once the tunnel is up.
    fun onTunnelUpUi() {
        slotUpdate()
        getSlotAdapter().setTunnelOnOff(true)
        showProgressbar(false)
    }

    // Starts the VPN service the first time the tunnel comes up; free and guest users
    // also get the NDK notification stopped.
    fun onTunnelUpConnect() {
        try {
            if (!dashboardViewModel.isWireGuardConnected()) {
                // The flag is set before the service starts, so a repeated tunnel-up callback
                // skips the start block and the service is started once per connection.
                dashboardViewModel.setWireGuardConnected(true)
                CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelUp ServerPing")
                actionOnService(Actions.START)
                getActivity()?.let {
                    if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode()) {
                        CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelUp NDK")
                        (it as DashboardActivity).actionOnNDKService(Actions.STOPNOTIFICATION)
                    }
                }
            }
            // Repeated so the flag is true on every path that gets past the check, including when
            // it was already set.
            dashboardViewModel.setWireGuardConnected(true)
        } catch (e: Exception) {
        }
    }

    fun onTunnelUpLocate(isNavigate: Boolean) {
        locateIp(isNavigate)
    }

    fun locateIp(isNavigate: Boolean = false) {
        Log.i("ZAQWSXCCDE", "locateIp: Call isNavigate $isNavigate")
        if (dashboardViewModel.isMockOn()) {
            val ip = Helper.getExternalIpAddress(dashboardViewModel).toString()
            // A blank address gets one more lookup. If that is also blank, neither the IP lookup
            // nor navigation happens.
            if (ip.isNotBlank()) {
                getIpApi(ip, isNavigate)
            } else {
                val ip1 = Helper.getExternalIpAddress(dashboardViewModel).toString()
                if (ip1.isNotBlank()) {
                    getIpApi(ip1, isNavigate)
                }
            }
        } else {
            // Without the mock setting the IP lookup is skipped and navigation follows straight
            // away.
            navigateToHome(isNavigate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            try {
                when (requestCode) {
                    // These codes are only passed on to the VPN helper, with no work in this
                    // fragment.
                    2, 7, 8, 9 -> connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
                    3 -> {
                        connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
                        // The connection start time is stored as epoch milliseconds in string
                        // form.
                        dashboardViewModel.setVpnTimeStamp(System.currentTimeMillis().toString())
                        dashboardViewModel.setTotalUsage()
                        if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode()) {
                            getActivity()?.let {
                                CrashlyticsHelper.setCallingFromKey("$TAG START_PROFILE_BYUUID")
                                (it as DashboardActivity).actionOnNDKService(Actions.STOPNOTIFICATION)
                            }

                        }
                    }

                    33 -> {
                        if (data != null) {
                            // A refresh happens only when the extra is present and holds a
                            // non-null string.
                            if (data.hasExtra("fromUpgradeSlot") && data.getStringExtra("fromUpgradeSlot") != null) {
                                refreshDataApi()
                            }
                        }
                    }

                    288 -> {
                        if (data != null) {
                            // The slot list is redrawn only when the settings screen reports a
                            // saved IP setting.
                            if (data.hasExtra("IpSettingSaved") && data.getStringExtra("IpSettingSaved") != null) {
                                slotUpdate()
                                if (data.hasExtra("saveSettingCalled")) {
                                    val calledGet = data.getBooleanExtra("saveSettingCalled", false)
                                    if (calledGet) {
                                        dashboardViewModel.isWireGuardConnected()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // The progress bar is hidden on the UI thread so a failure here does not leave it
                // spinning.
                requireActivity().runOnUiThread {
                    showProgressbar(false)
                }
                e.printStackTrace()
            }

        }
    }

    override fun onClick(view: View?) {
        when(view)
        {
            binding?.btnUpgradePlan -> {
                if (parentActivity != null) {
                    showUpgradePlanDialog()
                }
            }
        }
    }

        fun showUpgradePlanDialog() {
            try {
                // This stops requireContext() and resources from throwing when a click arrives
                // after the fragment is detached.
                if (!isAdded) return
                val active = parentActivity
                if (active == null) return

                // Because the dialog is not cancelable, only the close button or one of the two
                // actions dismisses it.
                val dialog = MaterialAlertDialogBuilder(active)
                    .setView(R.layout.dialog_upgrade_slots)
                    .setCancelable(false)
                    .show()

                dialog.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.findViewById<Button>(R.id.btnVisitWebsite)?.setOnClickListener {
                    dialog.dismiss()
                    // Starting the browser intent can throw, for example when no app handles the
                    // URL, so it is caught here.
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(PreferenceManager(requireContext()).upgradeUrl)
                        startActivity(i)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

                dialog.findViewById<Button>(R.id.btnManageSlots)?.setOnClickListener {
                    dialog.dismiss()
                    // Any plan status other than active goes to plan purchase instead of slot
                    // configuration.
                    if (accountViewModel.planStatus != resources.getString(R.string.active)) {
                        startActivity(
                            Intent(
                                getActivity(),
                                PlanActivity::class.java
                            )
                        )
                    } else {
                        val skuString =
                            Product.Companion.getSkuFromDisplayName(profileViewModel.packageName)
                        // If no SKU matches the package name, toString() on null passes the
                        // literal "null" as the plan name.
                        val planName = skuString?.productName.toString()

                        val intent = Intent(active, PlanConfigureActivity::class.java)
                        intent.putExtra("planName", planName)
                        startActivity(intent)
                    }
                    // This transition applies to both branches above.
                    active.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)

                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
    }

    private fun refreshDataApi(){
        accountViewModel.refreshDataVollyApi {
            when (it) {
                is APIResult.Success -> {
                    slotUpdate()
                    showProgressbar(false)
                }

                is APIResult.Failure -> {
                    showProgressbar(false)
                    binding?.cvRoot?.let { view -> Utilities.showSnackBar(view, it.message.toString()) }
                }
                // Progress is shown while the request runs and hidden on both success and failure.
                APIResult.InProgress -> {
                    showProgressbar(true)
                }
            }
        }
    }
}
