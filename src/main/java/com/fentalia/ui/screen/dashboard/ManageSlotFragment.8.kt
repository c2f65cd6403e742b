package com.fentalia.ui.screen.dashboard

import android.os.Handler
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fentalia.Application
import com.fentalia.amnezia.databinding.ObservableKeyedArrayList
import com.fentalia.amnezia.model.ObservableTunnel
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.enum_.Actions
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper.CrashlyticsHelperObject
import com.fentalia.util.Log
import com.fentalia.vpn.fragmentvpn.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.amnezia.awg.backend.Tunnel.State

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {

    lateinit var dashboardViewModel: DashboardViewModel
    var parentActivity: DashboardActivity? = null
    var tunnelsAWG: ObservableKeyedArrayList<String, ObservableTunnel>? = null
    var stateAWG: State = State.DOWN
    val scope: CoroutineScope = CoroutineScope(GlobalScope.coroutineContext)
    val TAG: String = ManageSlotFragment::class.java.simpleName


    fun tunnelToggleAWG(ipType: IpTypes, isServerChanged:Boolean, isFreeExpired: Boolean) {

        dashboardViewModel.updateNotification = true
        lifecycleScope.launch {
            // Requires tunnelsAWG to be non-null and non-empty, or this throws. Only the first
            // tunnel's state decides between bringing it up and stopping all of them.
            val state = Application.tunnelManagerAWG.getTunnelState(tunnelsAWG!![0])
            if (state != State.UP) {
                setTunnelStateAWG(tunnelsAWG!![0], true)
            } else {
                // Tunnel is up: stop every AWG tunnel together and report how many finished
                try {
                    // SupervisorJob detaches each stop from lifecycleScope, so one failing stop
                    // does not cancel the others. awaitAll still rethrows the first failure, which
                    // lands in the catch below.
                    val futures = tunnelsAWG?.map { tunnel ->
                        async(SupervisorJob()) {
                            Application.tunnelManagerAWG.setTunnelState(tunnel, State.DOWN)
                        }
                    }
                    parentActivity?.let {
                        // When every stop succeeds, the count is the number of tunnels.
                        AWGHelper.onTunnelDeletionFinished(it,
                            futures?.awaitAll()?.size!!, null)
                    }
                } catch (e: Throwable) {
                    parentActivity?.let { AWGHelper.onTunnelDeletionFinished(it, 0, e) }
                }

            }

        }

        // The toggle above is launched, not awaited, so this follows about 2 s later whether or
        // not the state change has finished. Handler() binds to the calling thread's Looper, so
        // this must run on a Looper thread.
        if(isServerChanged) {
            Handler().postDelayed({
                dashboardViewModel.selectedPort = ipType.port.toString()
                manageSlotChanges()
                updatedConnect(ipType)
            }, 2000)
        }
        else{
            Handler().postDelayed({
                Thread{
                    getTunnelDetailAWG(isFreeExpired)
                }.start()
            },2000)
        }
    }

    /**
     * Reads the state of the first AWG tunnel and updates the UI for it
     */

    fun getTunnelDetailAWG(isFreeExpired: Boolean) {
        // A null or empty list is shown as a down tunnel.
        if (tunnelsAWG != null && tunnelsAWG?.isNotEmpty() == true) {
            lifecycleScope.launch {
                stateAWG = Application.tunnelManagerAWG.getTunnelState(tunnelsAWG!![0])
                when (stateAWG) {
                    // The up path leaves the UI thread and posts its own UI work back through
                    // runOnUiThread.
                    State.UP -> Thread { uiTunnelUpAWG(isFreeExpired) }.start()
                    State.DOWN -> uiTunnelDownAWG(isFreeExpired)
                    else -> {
                        uiTunnelDownAWG(isFreeExpired)
                    }
                }
            }
        } else {
            uiTunnelDownAWG(isFreeExpired)
        }
    }


    fun uiTunnelDownAWG(isFreeExpired: Boolean) {
        try {
            // With no attached activity, the UI update is skipped without error.
            activity?.runOnUiThread {
                slotAdapter.tunnelOnOff = false
                val selectedIp = dashboardViewModel.ipType
                context?.let { AWGHelper.setRegionIspTime(selectedIp,dashboardViewModel.typeResult,requireContext()) }
                slotAdapter.update(selectedIp)
                showProgressbar(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Thread {
            try {
                context?.let {
                    val pref = PreferenceManager(requireContext())
                    // The service is stopped only after a connection or a logout. Both flags are
                    // cleared, so a repeated call does not stop it again.
                    if (dashboardViewModel.isAwgConnected || pref.isFromLogout) {
                        dashboardViewModel.isAwgConnected = false
                        pref.isFromLogout = false
                        CrashlyticsHelperObject.callingFromKey = "$TAG uiTunnelDown ServerPing"
                        actionOnService(Actions.STOP)
                        activity?.let {
                            // Free and guest users get the NDK service started again after the
                            // stop.
                            if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode) {
                                CrashlyticsHelperObject.callingFromKey =
                                    "$TAG uiTunnelDown NDK"
                                (it as DashboardActivity).actionOnNDKService(
                                    Actions.START
                                )
                            }
                        }
                    }
                }
                // Cleared even when context is null and the block above was skipped.
                dashboardViewModel.isAwgConnected = false
            } catch (e: Exception) {
            }
        }.start()
        // Runs on its own thread, so it has no fixed order against the service stop above.
        Thread {
            if (dashboardViewModel.isMockOn) {
                stopMockingLocation()
                navigateToHome(isFreeExpired)
            } else {
                navigateToHome(isFreeExpired)
            }
        }.start()
    }


    /**
     * Method which called when tunnel is up
     */

    fun uiTunnelUpAWG(isFreeExpired: Boolean) {
        Log.i(TAG, "uiTunnelUpAWG: Call ")
        try {
            activity?.runOnUiThread {
                slotUpdate()
                slotAdapter.tunnelOnOff = true
                showProgressbar(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Thread {
            context?.let {
                try {

                    dashboardViewModel.updateVpnStatus(
                        it,
                        Application.tunnelManagerAWG.getStats(tunnelsAWG!![0]),
                        AWGHelper.getTunnelConfig(tunnelsAWG!![0])
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
        Thread {
            // While mock location is on, navigation and the service stop are both skipped.
            if (!dashboardViewModel.isMockOn) {
                navigateToHome(isFreeExpired)

                context?.let {
                    val preferenceManager = PreferenceManager(it)
                    if (preferenceManager.currentProtocol == "WireGuard") {
                        CrashlyticsHelperObject.callingFromKey = "$TAG uiTunnelUp"
                        actionOnService(Actions.STOP)
                    }
                }


            }
        }.start()

    }

  

}
