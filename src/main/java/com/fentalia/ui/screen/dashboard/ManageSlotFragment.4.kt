package com.fentalia.ui.screen.dashboard

import android.view.View
import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick,
    View.OnClickListener {
    var parentActivity: DashboardActivity? = null
    lateinit var dashboardViewModel: DashboardViewModel
    var tunnels: ObservableKeyedArrayList<*, *>? = null
    var tunnelsAWG: com.fentalia.amnezia.databinding.ObservableKeyedArrayList<*, *>? = null
    var serverList = ArrayList<String>()
    var tunnelDetail = TunnelDetail()
    val scope: CoroutineScope = CoroutineScope(GlobalScope.coroutineContext)
    var connectVPNHelper: ConnectVPNHelper? = null
    var navigateHomeOpenVPM = false

    companion object {
        // Same slot selected again: toggles the OpenVPN connection; otherwise switches to the new slot and reconnects.
        fun switchClickAction(
            types: IpTypes, fragment: ManageSlotFragment,
        ) {
            // A click counts as the same slot only if it is selected and matches both the country
            // and region of the current selection.
            if (types.isSelected && (fragment.dashboardViewModel.selectedIpType.country == types.country) && (fragment.dashboardViewModel.selectedIpType.region == types.region)) {
                if (fragment.dashboardViewModel.isOpenVPNConnected()) {
                    // With no bound service nothing is disconnected and the progress bar stays as
                    // it is.
                    if (fragment.connectVPNHelper?.mService != null) {
                        fragment.connectVPNHelper?.mService!!.disconnect()
                        // The progress bar is a view, so it is hidden on the UI thread.
                        fragment.requireActivity().runOnUiThread { // UI thread work here
                            fragment.showProgressbar(false)
                        }
                    }
                } else {
                    fragment.connectOpenVPN()
                }
            } else {
                fragment.dashboardViewModel.selectedPort = types.port.toString()
                fragment.manageSlotChanges()
                fragment.slotUpdate()
                // The previous slot's profile flag and id are reset before the new host is stored.
                fragment.dashboardViewModel.openVpnProfileAdd = false
                fragment.dashboardViewModel.openVPNUuid = ""
                val openVPNHost = OpenVPNHost()
                openVPNHost.country = fragment.dashboardViewModel.selectedIpType.country
                openVPNHost.countryName = fragment.dashboardViewModel.selectedIpType.countryName
                openVPNHost.region = fragment.dashboardViewModel.selectedIpType.region
                openVPNHost.regionName = fragment.dashboardViewModel.selectedIpType.regionName
                openVPNHost.endPoint = fragment.dashboardViewModel.accessPoint
                fragment.dashboardViewModel.insertSelectedFreeHost(openVPNHost)
                // Any live OpenVPN session is closed before connecting to the new slot.
                if (fragment.dashboardViewModel.isOpenVPNConnected()) {
                    if (fragment.connectVPNHelper?.mService != null) {
                        fragment.connectVPNHelper?.mService!!.disconnect()
                    }
                }
                fragment.navigateHomeOpenVPM = false
                fragment.connectOpenVPN()
            }
        }

        fun switchClickTunnelDetail(
            fragment: ManageSlotFragment,
        ) {
            fragment.gettunnelDetail(false)
        }
    }

    /**
     * Reuses an already loaded tunnel for the active protocol; otherwise stores the slot's keys
     * and addresses, then measures latency in the background before picking an endpoint.
     */
    fun connect(types: IpTypes) {
        dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
        // Earlier measurements are dropped so updatedConnect() never picks an endpoint from a
        // previous server list.
        dashboardViewModel.clearServerRtt()
        if (tunnels != null && tunnels!!.isNotEmpty()) {
            if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                tunnelToggle(
                    types, false, false
                )
                return
            }
        }
        if (tunnelsAWG != null && tunnelsAWG!!.isNotEmpty()) {
            if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                tunnelToggleAWG(types, false, false)
                return
            }
        }
        // Keys and addresses come from the slot now; the endpoint is filled in only after latency
        // results arrive.
        tunnelDetail.privateKey = types.wgprivatekey
        tunnelDetail.wgAddressV4 = types.wgipv4
        tunnelDetail.wgAddressV6 = types.wgipv6
        tunnelDetail.awgAddressV4 = types.awgipv4
        tunnelDetail.awgAddressV6 = types.awgipv6
        dashboardViewModel.selectedPort = types.port.toString()
        scope.async {
            dashboardViewModel.getServerRtt(
                serverList, ServerRttCallback(
                    this@ManageSlotFragment
                )
            )
        }
    }

    /**
     * Like connect(), but uses the latency results already stored instead of measuring again.
     */
    fun updatedConnect(types: IpTypes) {
        if (tunnels != null && tunnels!!.isNotEmpty()) {
            if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                tunnelToggle(
                    types, false, false
                )
                return
            }
        }
        if (tunnelsAWG != null && tunnelsAWG!!.isNotEmpty()) {
            if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                tunnelToggleAWG(types, false, false)
                return
            }
        }
        tunnelDetail.privateKey = types.wgprivatekey
        tunnelDetail.wgAddressV4 = types.wgipv4
        tunnelDetail.wgAddressV6 = types.wgipv6
        tunnelDetail.awgAddressV4 = types.awgipv4
        tunnelDetail.awgAddressV6 = types.awgipv6

        // With no measurements yet, fall back to connect(), which measures first and reports
        // through ServerRttCallback.
        if (dashboardViewModel.serverRtt != null && dashboardViewModel.serverRtt.isNotEmpty()) {
            // Keep only the measured servers that belong to the current server list
            val list = dashboardViewModel.serverRtt.filter { x ->
                serverList.any { s -> s == x.endPoint }
            } as ArrayList
            // Continue only when every server in the list has a measurement; the endpoint is then
            // the first match, in the order the view model's results are stored.
            if (serverList.size == list.size) {
                dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
                tunnelDetail.endpoint = list[0].endPoint
                scope.launch {
                    parentActivity?.let { activity ->
                        if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                            loadTunnel(activity)
                        } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                            loadTunnelAWG(activity)
                        }
                    }
                }
            } else {
                showSnackbar(
                    resources.getString(R.string.error_msg), true
                )

                // After a mismatch, tunnel details for the active protocol are fetched again on a
                // separate thread.
                Thread {
                    if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                        gettunnelDetail(false)
                    } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                        getTunnelDetailAWG(false)
                    }
                }.start()
            }
        } else
            connect(types)
    }



}
