package com.fentalia.ui.screen.dashboard

import android.os.Handler
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fentalia.Application
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.enum_.Actions
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.Log
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {
    lateinit var dashboardViewModel: DashboardViewModel
    var parentActivity: DashboardActivity? = null
    val TAG: String = javaClass.simpleName
    val scope = CoroutineScope(GlobalScope.coroutineContext)
    var tunnels: ObservableKeyedArrayList<String, ObservableTunnel>? = null
    var state: Tunnel.State = Tunnel.State.DOWN

    /**
     * Expects tunnels non-null and non-empty; index 0 throws otherwise. tunnels[0]'s state decides
     * whether this brings it up or toggles every tunnel.
     */
    fun tunnelToggle(ipType: IpTypes, isNeedToConnect: Boolean, isNavigate: Boolean) {
        dashboardViewModel.setUpdateNotification(true)
        lifecycleScope.launch {
            if (Application.getTunnelManager()
                    .getTunnelState(tunnels!![0]) != Tunnel.State.UP
            ) {
                setTunnelState(tunnels!![0], true)
            } else {
                try {
                    // SupervisorJob keeps one failing toggle from cancelling the others. awaitAll
                    // still throws on the first failure, which is reported with a count of 0.
                    val futureList = tunnels?.map { tunnel ->
                        async(SupervisorJob()) {
                            tunnelToggleFuture(tunnel)
                        }
                    }
                    parentActivity?.let { activity ->
                        Helper.onTunnelDeletionFinished(activity, futureList?.awaitAll()?.size!!, null)
                    }
                } catch (e: Throwable) {
                    parentActivity?.let { activity ->
                        Helper.onTunnelDeletionFinished(activity, 0, e)
                    }
                }
            }
        }

        // Both delayed blocks are scheduled at once and do not wait for the coroutine above; they
        // run 2000 ms later whether or not the toggle has finished.
        if (isNeedToConnect) {
            Handler().postDelayed({
                dashboardViewModel.setSelectedPort(ipType.port.toString())
                manageSlotChanges()
                updatedConnect(ipType)
            }, 2000)
        }else{
            Handler().postDelayed({
                Thread { gettunnelDetail(isNavigate) }.start()
            }, 2000)
        }
    }

    /**
     * Clears every selection, then marks only the first slot whose port equals the selected port.
     * If none match, nothing is selected but the cleared list is still saved. A non-numeric
     * selected port makes toInt() throw.
     */
    fun manageSlotChanges() {
        val list = dashboardViewModel.getIpType()
        list.forEach { it.isSelected = false }
        val filter:MutableList<IpTypes> =  mutableListOf()

        list.forEach {
            if (it.port == dashboardViewModel.getSelectedPort().toInt())
            {
                filter.add(it)
            }
        }

        if (filter.isNotEmpty()) {
            filter[0].isSelected = true
            dashboardViewModel.insertSelectedIpType(filter[0])
        }
        dashboardViewModel.insertIpType(list)
    }

    fun gettunnelDetail(isNavigate: Boolean) {
        Log.i("ZAQWSXCCDE", "gettunnelDetail: called isNavigate $isNavigate")
        if (tunnels != null && tunnels!!.isNotEmpty()) {
            lifecycleScope.launch {
                // state is kept on the fragment so onSlotSelect can check it later. Any state
                // other than UP is handled as down.
                state = Application.getTunnelManager().getTunnelState(tunnels!![0])
                when (state) {
                    Tunnel.State.UP -> {
                        Thread { uiTunnelUp(isNavigate) }.start()
                    }
                    Tunnel.State.DOWN -> {
                        uiTunnelDown(isNavigate)
                    }
                    else -> {
                        uiTunnelDown(isNavigate)
                    }
                }
            }
        }else{
            // A null or empty tunnel list counts as disconnected.
            uiTunnelDown(isNavigate)

        }
    }

    fun uiTunnelDown(isNavigate: Boolean) {
        try {
            // Posted to the main thread; nothing runs if the fragment has no activity.
            activity?.runOnUiThread(Runnable {
                slotAdapter.setTunnelOnOff(false)
                val list = dashboardViewModel.getIpType()
                if (context != null) Helper.setRegionIspTime(
                    list,
                    dashboardViewModel.getTypeResult(),
                    requireContext()
                )
                slotAdapter.update(list)
                showProgressbar(false)
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

        Thread {
            try {
                if (context != null) {
                    val preferenceManager = PreferenceManager(context = requireContext())
                    // Both flags are reset before stopping the service, so a repeat call does not
                    // stop it again.
                    if (dashboardViewModel.isWireGuardConnected() || preferenceManager.isFromLogout()) {
                        dashboardViewModel.setWireGuardConnected(false)
                        preferenceManager.setFromLogout(false)
                        CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelDown ServerPing")
                        actionOnService(Actions.STOP)
                        val fragmentActivity = activity
                        if (fragmentActivity != null) {
                            if (dashboardViewModel.getPackageName() == "Free VPN" || dashboardViewModel.isGuestMode()) {
                                CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelDown NDK")
                                (fragmentActivity as DashboardActivity).actionOnNDKService(Actions.START)
                            }
                        }
                    }
                }
                // Cleared even when context is null and the block above was skipped.
                dashboardViewModel.setWireGuardConnected(false)

            } catch (e: Exception) {

            }

        }.start()

        // These threads run with no ordering between them, so navigation may happen before the
        // service changes above.
        Thread {
            if (dashboardViewModel.isMockOn()) {
                stopMockingLocation()
                navigateToHome(isNavigate)
            } else {
                navigateToHome(isNavigate)
            }
        }.start()
    }

    fun uiTunnelUp(isNavigate: Boolean) {
        Log.i("ZAQWSXCCDE", "uiTunnelUp: Call isNavigate $isNavigate")
        try {
            activity?.runOnUiThread(Runnable {
                slotAdapter.setTunnelOnOff(true)
                val list = dashboardViewModel.getIpType()
                if (context != null) Helper.setRegionIspTime(
                    list,
                    dashboardViewModel.getTypeResult(),
                    requireContext()
                )
                slotAdapter.update(list)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Thread {
            // Clearing the flag in both the view model and preferences makes this stop happen once
            // per auto-connect.
            if (dashboardViewModel.isAutoConnect()) {
                actionOnService(Actions.STOP)
                dashboardViewModel.setAutoConnect(false)
                val preferenceManager1 = PreferenceManager(requireContext())
                preferenceManager1.setAutoConnect(false)
            }

            // With no package name stored, the saved proxy name and port are used in its place.
            if (dashboardViewModel.getPackageName() != null && dashboardViewModel.getPackageName()
                    .isNotEmpty()
            ) {
                dashboardViewModel.setWireGuardConnected(true)
                if (!dashboardViewModel.isAirtel() && dashboardViewModel.isMockOn() && dashboardViewModel.isMockingServiceRequired()) {
                    startMockService()
                }

            } else {
                val preferenceManager = PreferenceManager(requireContext())
                val proxyIP = preferenceManager.getProxyName()
                val port = preferenceManager.getProxyPort()
                dashboardViewModel.setPackageName(proxyIP)

                preferenceManager.setPackageName(proxyIP)
                preferenceManager.setPort(port.toInt())

                dashboardViewModel.setWireGuardConnected(true)
            }

        }.start()

        Thread {
            navigateToHome(isNavigate)
        }.start()
    }

    override fun onSlotSelect(slotIpType: IpTypes, isNeedToConnect: Boolean) {
        Log.d("###", "onSlotSelect "+slotIpType.port)
        // A slot with no purchaseId is stored as selected without connecting, and a reset is
        // posted.
        if (slotIpType.purchaseId.isEmpty()) {
            Log.d("###", "onSlotSelect empty")
            val list = dashboardViewModel.getIpType()
            list.forEach { it.isSelected = false }
            dashboardViewModel.setIpType(list)
            dashboardViewModel.insertIpType(list)
            dashboardViewModel.insertSelectedIpType(slotIpType)
            dashboardViewModel.getOnResetData().postValue(true)
        } else {
            Log.d("###", "onSlotSelect not empty")
            // state is the value last read in gettunnelDetail, DOWN until then. When the tunnel is
            // up, the slot change goes through a toggle and reconnect; otherwise it connects
            // straight away.
            if (tunnels != null && tunnels!!.isNotEmpty() && state == Tunnel.State.UP) {
                Log.d("SERVERCONNIG", "\nonSlotSelect(): $isNeedToConnect")
                tunnelToggle(slotIpType, isNeedToConnect, true)
            } else {
                updatedConnect(slotIpType)
            }
        }
    }


}
