/*
 * Routes one latency result to a HomeFragment or ManageSlotFragment branch, chosen by which
 * constructor built the handler. Both branches gate on the same check, copy serverRtt's first
 * endPoint into tunnelDetail, then launch tunnel loading in the fragment's scope. The slot branch
 * chooses between WireGuard and AmneziaWG at each step by comparing currentVpnProtocol to
 * VPNProtocol values. Unlike the home branch, it does not catch exceptions thrown while loading.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.VPNProtocol
import kotlinx.coroutines.launch

/**
 * Handles the server-latency result of a connect: loads the tunnel on success, otherwise re-fetches
 * the tunnel detail. One constructor per screen: HomeFragment (WireGuard only; its AmneziaWG twin
 * is ConnectAwgResultHandler) and ManageSlotFragment (WireGuard or AmneziaWG, by the current
 * protocol). Every error path here fetches tunnel detail again on a plain background thread.
 */
internal class ConnectResultHandler private constructor(
    private val homeFragment: HomeFragment?,
    private val slotFragment: ManageSlotFragment?
) : (APIResult<*>) -> Unit {

    /**
     * Home screen: WireGuard loading only, with load exceptions caught and reported.
     */
    constructor(fragment: HomeFragment) : this(fragment, null)

    /**
     * Slot screen: the protocol comes from currentVpnProtocol, and detail re-fetches pass false.
     */
    constructor(fragment: ManageSlotFragment) : this(null, fragment)

    /**
     * Each constructor sets exactly one field to non-null, so only one branch runs per result.
     */
    override fun invoke(result: APIResult<*>) {
        homeFragment?.let { invokeHome(it, result) }
        slotFragment?.let { invokeSlot(it, result) }
    }

    private fun invokeHome(fragment: HomeFragment, result: APIResult<*>) {
        when (result) {
            is APIResult.Success -> {

                // A null or empty serverRtt falls through with no snackbar and no re-fetch.
                if (!fragment.dashboardViewModel.serverRtt.isNullOrEmpty()) {
                    // The counts must match: 5 servers with 5 latency entries proceeds, while 5
                    // against 4 is treated as an error.
                    if (fragment.serverList.size == fragment.dashboardViewModel.serverRtt.size) {
                        fragment.tunnelDetail.endpoint = fragment.dashboardViewModel.serverRtt.get(0).endPoint
                        fragment.scope.launch {
                            fragment.activity?.let {
                                try {
                                    // An exception from loading is shown as its toString in a
                                    // snackbar, and the detail is then re-fetched.
                                    fragment.loadTunnel(it)
                                } catch (ex: java.lang.Exception) {
                                    fragment.showSnackbar("" + ex,true)

                                    Thread {
                                        fragment.getTunnelDetail()
                                    }.start()
                                }
                            }
                        }
                    } else {
                        val errorMsg = fragment.resources.getString(R.string.error_msg)
                        fragment.showSnackbar(errorMsg,true)
                        Thread {
                            fragment.getTunnelDetail()

                        }.start()
                    }
                }
            }
            is APIResult.Failure -> {
                val errorMsg = fragment.resources.getString(R.string.error_msg)
                fragment.showSnackbar(errorMsg,true)
                Thread {
                    fragment.getTunnelDetail()

                }.start()
            }
            APIResult.InProgress -> {

            }
        }
    }

    private fun invokeSlot(fragment: ManageSlotFragment, it: APIResult<*>) {
            if (it is APIResult.Success) {
                if (!fragment.dashboardViewModel.serverRtt.isNullOrEmpty()) {
                    if (fragment.serverList.size == fragment.dashboardViewModel.serverRtt.size) {
                        // Index 0 exists because the check above excludes an empty list.
                        fragment.tunnelDetail.endpoint = fragment.dashboardViewModel.serverRtt[0].endPoint
                        fragment.scope.launch {
                            // If parentActivity is null, the launched coroutine ends without
                            // loading anything.
                            val activity = fragment.parentActivity
                            if (activity != null) {
                                // A protocol value that matches neither WireGuard nor AmneziaWG
                                // loads nothing, and later re-fetches nothing.
                                if (fragment.dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                                    fragment.loadTunnel(activity)
                                } else if (fragment.dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                                    fragment.loadTunnelAWG(activity)
                                }
                            }
                        }
                    } else {
                        fragment.showSnackbar(fragment.resources.getString(R.string.error_msg), true)
                        Thread {
                            if (fragment.dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                                fragment.getTunnelDetail(false)
                            } else if (fragment.dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                                fragment.getTunnelDetailAWG(false)
                            }
                        }.start()
                    }
                }

            } else if (it is APIResult.Failure) {
                // Here the re-fetch thread starts before the snackbar is shown, the reverse of the
                // order on the mismatch path.
                Thread {
                    if (fragment.dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                        fragment.getTunnelDetail(false)
                    } else if (fragment.dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                        fragment.getTunnelDetailAWG(false)
                    }
                }.start()
                fragment.showSnackbar(fragment.resources.getString(R.string.error_msg), true)
            } else if (it == APIResult.InProgress) {
            }

    }
}
