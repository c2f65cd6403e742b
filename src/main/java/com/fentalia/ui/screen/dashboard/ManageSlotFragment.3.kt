package com.fentalia.ui.screen.dashboard

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.FragmentManageSlotBinding
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ManageSlotFragment() :
    BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {

    lateinit var accountViewModel: AccountViewModel
    var binding: FragmentManageSlotBinding? = null
    var connectVPNHelper: ConnectVPNHelper? = null
    lateinit var dashboardViewModel: DashboardViewModel
    var parentActivity: DashboardActivity? = null

    var tunnels: ObservableKeyedArrayList<String, ObservableTunnel>? = null

    var tunnelsAWG: com.fentalia.amnezia.databinding.ObservableKeyedArrayList<String, com.fentalia.amnezia.model.ObservableTunnel>? =
        null

    /**
     * This scope is built from GlobalScope's context, not from the fragment or view lifecycle.
     */
    val scope = CoroutineScope(GlobalScope.coroutineContext)
    /**
     * Delay in milliseconds before delayedSwitchClick runs; reset on every OpenVPN click.
     */
    var connectionDelay: Long = 0

    override fun edtClick(ipType: IpTypes, position: Int) {
        val intent = Intent(parentActivity, IpSettingActivity::class.java)

        // The edit flag is passed as the string "yes" or "no", not as a boolean.
        if (ipType.isSelected) {
            intent.putExtra("editSlot", "yes")
        } else {
            intent.putExtra("editSlot", "no")
        }

        intent.putExtra("editSlotModel", ipType)
        startActivityForResult(intent, 288)
        parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    /************************************************ SWITCH BUTTON CLICK *********************************************************/

    override fun switchClick(enable: Boolean, ipType: IpTypes, position: Int) {

        /** Block the user when connecting is not allowed **/
        if (!accountViewModel.isConnectAllow) {
            // binding must be non-null here, so the fragment's view must still exist.
            Utilities.showSnackBar(binding?.cvRootManageSlot!!, accountViewModel.msgNotAllow)
            return
        }


        checkBatteryOptimizationForApp()


        /**
         * Ask to whitelist the app when power saving is off in guest mode
         **/

        if (!PreferenceManager(requireContext()).isPowerSavingEnabled &&
            dashboardViewModel.isGuestMode
        ) {
            askForWhiteListApp()
            return
        }

        // Cleared on every attempt that passes the checks above, before the network check.
        dashboardViewModel.setIsJsMapUpdated(false)

        // parentActivity must be set; the bang operator throws otherwise.
        if (Helper.isNetworkAvailable(parentActivity!!)) {
            // The progress bar is shown before the protocol branch decides how to connect.
            showProgressbar(true)

            when (dashboardViewModel.currentVpnProtocol) {

                VPNProtocol.OPENVPN_TCP.value, VPNProtocol.OPENVPN_UDP.value -> {
                    connectionDelay = 0L

                    // Binding runs on a separate thread so the caller's thread is not blocked.
                    if (!connectVPNHelper?.isServiceBind!!) {
                        connectionDelay = 4000

                        Thread {
                            connectVPNHelper?.bindOpenVPNConnectionService()
                        }.start()
                    }

                    // The delay is 4000 ms only when the OpenVPN service was not yet bound, giving
                    // the background bind time to finish before connecting. Looper.myLooper() must
                    // be non-null, so this must run on a thread with a looper.
                    Handler(Looper.myLooper()!!).postDelayed(
                        { delayedSwitchClick(ipType, this@ManageSlotFragment) },
                        connectionDelay
                    )
                }

                VPNProtocol.AMNEZIA_WG.value -> {
                    // Only slots that carry a WireGuard private key are acted on.
                    if (ipType.wgprivatekey.isNotEmpty()) {

                        // A selected slot with an existing tunnel is toggled down. With no tunnel,
                        // it is connected after the permission is checked again.
                        if (ipType.isSelected) {

                            if (tunnelsAWG?.isNotEmpty() == true) {
                                tunnelToggleAWG(ipType, false, false)
                            } else {
                                if (!accountViewModel.isConnectAllow) {
                                    showSnackbar(accountViewModel.msgNotAllow, true)
                                    showProgressbar(false)
                                } else {
                                    // selectedPort is always assigned before manageSlotChanges and
                                    // updatedConnect in every connect path.
                                    dashboardViewModel.selectedPort = ipType.port.toString()
                                    manageSlotChanges()
                                    updatedConnect(ipType)
                                }

                            }

                        } else {

                            if (tunnelsAWG?.isNotEmpty() == true) {

                                // Toggle through the existing tunnel if it is up, otherwise connect directly
                                lifecycleScope.launch {
                                    if (Application.tunnelManagerAWG.getTunnelState(tunnelsAWG!![0]) == org.amnezia.awg.backend.Tunnel.State.UP) {
                                        tunnelToggleAWG(ipType, true, false)
                                    } else {
                                        dashboardViewModel.selectedPort = ipType.port.toString()
                                        manageSlotChanges()
                                        updatedConnect(ipType)
                                    }
                                }
                            } else {
                                dashboardViewModel.selectedPort = ipType.port.toString()
                                manageSlotChanges()
                                updatedConnect(ipType)
                            }
                        }
                    }
                }

                VPNProtocol.WIREGUARD.value -> {
                    if (ipType.wgprivatekey.isNotEmpty()) {

                        // A selected slot with an existing tunnel is toggled down. With no tunnel,
                        // it is connected after the permission is checked again.
                        if (ipType.isSelected) {

                            if (tunnels?.isNotEmpty() == true) {
                                tunnelToggle(ipType, false, false)
                            } else {
                                if (!accountViewModel.isConnectAllow) {
                                    showSnackbar(accountViewModel.msgNotAllow, true)
                                    showProgressbar(false)
                                } else {
                                    dashboardViewModel.selectedPort = ipType.port.toString()
                                    manageSlotChanges()
                                    updatedConnect(ipType)
                                }

                            }

                        } else {

                            if (tunnels?.isNotEmpty() == true) {

                                // Toggle through the existing tunnel if it is up, otherwise connect directly
                                lifecycleScope.launch {
                                    if (Application.tunnelManager.getTunnelState(tunnels!![0]) == Tunnel.State.UP) {
                                        tunnelToggle(ipType, true, false)
                                    } else {
                                        dashboardViewModel.selectedPort = ipType.port.toString()
                                        manageSlotChanges()
                                        updatedConnect(ipType)
                                    }
                                }
                            } else {
                                dashboardViewModel.selectedPort = ipType.port.toString()
                                manageSlotChanges()
                                updatedConnect(ipType)
                            }
                        }
                    } else {
                        parentActivity?.showSnackBarError(resources.getString(R.string.connect_slot_error))
                        // The fallback runs off the calling thread after the error snackbar is
                        // shown.
                        Thread { switchClickFallback(this@ManageSlotFragment) }.start()
                    }
                }
            }
        } else {
            Utilities.showSnackBar(
                binding?.cvRootManageSlot!!,
                resources.getString(R.string.network_error_msg)
            )
        }
    }

    companion object {

        /**
         * Confirm handler for the slot dialog: runs switchClick with the same arguments, then
         * dismisses. which is not read.
         */
        fun slotRootClickConfirm(
            fragment: ManageSlotFragment,
            enable: Boolean,
            ipType: IpTypes,
            position: Int,
            dialog: DialogInterface,
            which: Int
        ) {
            fragment.switchClick(enable, ipType, position)
            dialog.dismiss()
        }

        fun slotRootClickDismiss(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }

}
