package com.fentalia.ui.screen.dashboard

import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.VPNProtocol
import kotlinx.coroutines.launch

// Handles the connect API result: loads the tunnel on success, otherwise re-fetches the tunnel detail.
internal class ConnectResultHandler(private val fragment: ManageSlotFragment) : Function1<APIResult, Unit> {
    override fun invoke(it: APIResult) {
            if (it is APIResult.Success) {
                // A success with a null or empty RTT list does nothing: no tunnel load, no
                // snackbar and no re-fetch.
                if (!fragment.dashboardViewModel.serverRtt.isNullOrEmpty()) {
                    // The endpoint is taken from the first RTT entry only when there is exactly
                    // one entry per server.
                    if (fragment.serverList.size == fragment.dashboardViewModel.serverRtt.size) {
                        fragment.tunnelDetail.endpoint = fragment.dashboardViewModel.serverRtt[0].endPoint
                        fragment.scope.launch {
                            val activity = fragment.parentActivity
                            // If the fragment has no parent activity, no tunnel is loaded.
                            if (activity != null) {
                                // Protocols other than WireGuard and AmneziaWG load nothing.
                                if (fragment.dashboardViewModel.getCurrentVpnProtocol() == VPNProtocol.WIREGUARD.value) {
                                    fragment.loadTunnel(activity)
                                } else if (fragment.dashboardViewModel.getCurrentVpnProtocol() == VPNProtocol.AMNEZIA_WG.value) {
                                    fragment.loadTunnelAWG(activity)
                                }
                            }
                        }
                    } else {
                        fragment.showSnackbar(fragment.resources.getString(R.string.error_msg), true)
                        // The re-fetch runs on a new plain thread, not in the fragment scope.
                        Thread {
                            if (fragment.dashboardViewModel.getCurrentVpnProtocol() == VPNProtocol.WIREGUARD.value) {
                                fragment.gettunnelDetail(false)
                            } else if (fragment.dashboardViewModel.getCurrentVpnProtocol() == VPNProtocol.AMNEZIA_WG.value) {
                                fragment.getTunnelDetailAWG(false)
                            }
                        }.start()
                    }
                }

            } else if (it is APIResult.Failure) {
                Thread {
                    if (fragment.dashboardViewModel.getCurrentVpnProtocol() == VPNProtocol.WIREGUARD.value) {
                        fragment.gettunnelDetail(false)
                    } else if (fragment.dashboardViewModel.getCurrentVpnProtocol() == VPNProtocol.AMNEZIA_WG.value) {
                        fragment.getTunnelDetailAWG(false)
                    }
                }.start()
                fragment.showSnackbar(fragment.resources.getString(R.string.error_msg), true)
            } else if (it == APIResult.InProgress) {
            }

    }
}
