package com.fentalia.ui.screen.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.fentalia.Application
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.databinding.FragmentManageSlotBinding
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.Log
import com.fentalia.util.MockLocationImpl
import com.fentalia.util.helper.ConnectVPNCallback
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.wireguard.android.backend.Tunnel
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {
    private var binding: FragmentManageSlotBinding? = null
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var parentActivity: DashboardActivity
    lateinit var mockLocation: MockLocationImpl
    lateinit var accountViewModel: AccountViewModel
    lateinit var profileViewModel: ProfileViewModel

    lateinit var slotAdapter: SlotAdapter
    var tunnels: ObservableKeyedArrayList? = null
    var state: Tunnel.State = Tunnel.State.DOWN
    private var stateAWG: org.amnezia.awg.backend.Tunnel.State = org.amnezia.awg.backend.Tunnel.State.DOWN

    var tunnelsAWG: com.fentalia.amnezia.databinding.ObservableKeyedArrayList? = null
    var serverList = ArrayList<Any>()
    var tunnelDetail = TunnelDetail()
    val scope = CoroutineScope(GlobalScope.coroutineContext)
    private val TAG = "ManageSlotFragment"
    var navigateHomeOpenVPM = true
    var connectionDelay: Long = 4000
    private var connectVPNHelper: ConnectVPNHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentManageSlotBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDetach() {
        // Unregistered before super.onDetach() so callbacks stop before the fragment loses its
        // activity.
        connectVPNHelper?.unregisterOnDetach()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Both tunnel lists may still be null when init() and addListener() run below.
            tunnels = Application.tunnelManager.getTunnels() as ObservableKeyedArrayList
            tunnelsAWG =
                Application.tunnelManagerAWG.getTunnels() as com.fentalia.amnezia.databinding.ObservableKeyedArrayList
        }
        mockLocation = MockLocationImpl(view.context)
        init()
        addListener()
    }


    private val mConnectVPNCallback = object : ConnectVPNCallback {
        override fun callStartActivityForResult(intent: Intent, requestCode: Int) {
            this@ManageSlotFragment.startActivityForResult(intent, requestCode)
        }

        override fun openVPNEmptyError() {
            activity?.runOnUiThread {
                showProgressbar(false)
                // Checked again because the activity can be gone by the time the posted block
                // runs.
                if (activity != null) {
                    showSnackbar("Activating account", true)
                }
            }
            // Cleared outside the UI block, so it is reset even when no activity is attached.
            dashboardViewModel.openVpnProfileAdd = false
        }

        override fun prepareProfileError() {
            activity?.runOnUiThread {
                showProgressbar(false)
                if (activity != null) {
                    showSnackbar("Activating account", true)
                }
            }
        }

        override fun openVPNException() {
        }

        override fun connectVPNException() {
        }

        override fun newStatus(state: String, message: String) {
            // Status updates from other protocols are ignored, so only OpenVPN TCP and UDP drive
            // the connected flag and slot toggle here.
            if (dashboardViewModel.currentVpnProtocol != VPNProtocol.OPENVPN_TCP.value && dashboardViewModel.currentVpnProtocol != VPNProtocol.OPENVPN_UDP.value)
                return
            Log.i(TAG, "newStatus : $state|$message")
            val fragment = this@ManageSlotFragment
            requireActivity().runOnUiThread {
                if (state.contains("CONNECTED")) {
                    try {
                        // Acts only on the change to connected, so repeated CONNECTED updates
                        // don't reset the progress bar or navigate home again.
                        if (!dashboardViewModel.isOpenVPNConnected()) {
                            dashboardViewModel.setOpenVPNConnected(true)
                            showProgressbar(false)
                            navigateToHome(true)
                        }
                    } catch (e: Exception) {
                    }
                } else if (state.contains("NOPROCESS")) {
                    try {
                        // NOPROCESS counts only when a connection was recorded; otherwise it is
                        // just an idle status.
                        if (dashboardViewModel.isOpenVPNConnected()) {
                            dashboardViewModel.setOpenVPNConnected(false)
                            showProgressbar(false)
                            Thread {
                                fragment.activity?.let {
                                    // The notification service is restarted only for the "Free
                                    // VPN" package or guest mode; this check runs on the
                                    // background thread.
                                    if (dashboardViewModel.packageName != "Free VPN" && !dashboardViewModel.isGuestMode()) {
                                        return@Thread
                                    }
                                    CrashlyticsHelper.setCallingFromKey("$TAG NOPROCESS")

                                    (it as DashboardActivity).actionOnNDKService(Actions.STARTNOTIFICATION)
                                }
                            }.start()
                            // Setting navigateHomeOpenVPM to false skips navigation for one
                            // disconnect only; it is reset to true right after.
                            if (navigateHomeOpenVPM) {
                                navigateToHome(true)
                            }
                            navigateHomeOpenVPM = true
                        }
                    } catch (e: Exception) {
                    }
                } else if (state.contains("RECONNECTING|Preresolving failed")) {
                    dashboardViewModel.setOpenVPNConnected(false)
                }
                // Runs after every status, including unmatched ones, so the slot toggle always
                // mirrors the stored OpenVPN state.
                slotAdapter.setTunnelOnOff(dashboardViewModel.isOpenVPNConnected())
            }
        }

    }
}
