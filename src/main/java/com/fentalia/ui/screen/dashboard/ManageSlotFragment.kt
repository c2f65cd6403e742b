/*
 * Lists VPN slots, each an IpTypes entry keyed by port, and connects or switches them under
 * WireGuard, AmneziaWG or OpenVPN TCP/UDP, per the view model's current protocol. init filters
 * server hostnames, fills tunnelDetail and builds the adapter and ConnectVPNHelper. A slot tap
 * reaches switchClick, which routes OpenVPN through switchClickAction and WireGuard or AmneziaWG
 * through their toggle methods or updatedConnect, where a config file is rewritten, imported and
 * its first tunnel toggled. The tunnel state is then reread, and the up or down path refreshes the
 * list, starts or stops ServerPingService and may return home. Connection flags, selected port and
 * slot live in the view model.
 */
package com.fentalia.ui.screen.dashboard

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.entity.openvpn.OpenVPNHost
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.Product
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.FragmentManageSlotBinding
import com.fentalia.service.ServerPingService
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.payment.PlanConfigureActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.CrashlyticsHelper.CrashlyticsHelperObject
import com.fentalia.util.FileUtils
import com.fentalia.util.Log
import com.fentalia.util.MockLocationImpl
import com.fentalia.util.PowerSaverHelper
import com.fentalia.util.Utilities
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.ConnectVPNCallback
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.wireguard.android.backend.Tunnel
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.amnezia.awg.backend.Tunnel.State

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {
    /**
     * Set in onCreateView and set to null in onDestroy. Code run later from plain threads,
     * coroutines and delayed handlers reaches views through safe calls, so those updates do
     * nothing once it is null. A few snackbar calls use binding?.cvRoot!! or
     * binding?.cvRootManageSlot!! and need it present.
     */
    var binding: FragmentManageSlotBinding? = null
    lateinit var dashboardViewModel: DashboardViewModel
    /**
     * Filled in init by a safe cast, so it stays null when the host is not a DashboardActivity.
     * Most uses skip their work when it is null, but init passes it with !! to SlotAdapter and
     * switchClick does the same for the network check, so both need a DashboardActivity host.
     */
    var parentActivity: DashboardActivity? = null
    /**
     * Created in onViewCreated before init runs; used only while the view model's mock-location
     * switch is on, to start updates at looked-up coordinates or to stop them when a tunnel goes
     * down.
     */
    lateinit var mockLocation: MockLocationImpl
    lateinit var accountViewModel: AccountViewModel
    lateinit var profileViewModel: ProfileViewModel

    lateinit var slotAdapter: SlotAdapter
    /**
     * Filled by a coroutine started in onViewCreated, so it can still be null when init and the
     * first taps run; every reader treats null like an empty list, and the toggle and state
     * methods only look at element 0.
     */
    var tunnels: ObservableKeyedArrayList<String, ObservableTunnel>? = null
    /**
     * Last state read by getTunnelDetail from the first WireGuard tunnel; stateAWG below plays the
     * same part for getTunnelDetailAWG.
     */
    var state: Tunnel.State = Tunnel.State.DOWN
    var stateAWG: org.amnezia.awg.backend.Tunnel.State = org.amnezia.awg.backend.Tunnel.State.DOWN

    /**
     * AmneziaWG counterpart of tunnels, filled by the same coroutine in onViewCreated and likewise
     * null until then.
     */
    var tunnelsAWG: com.fentalia.amnezia.databinding.ObservableKeyedArrayList<String, com.fentalia.amnezia.model.ObservableTunnel>? = null
    /**
     * Server hostnames kept after init's protocol and BitTorrent filters. connect passes them to
     * the round-trip measurement, and updatedConnect compares the cached measurements against them
     * to decide whether an endpoint can be picked.
     */
    var serverList = ArrayList<String>()
    /**
     * Collects every value written into a WireGuard or AmneziaWG config: DNS, kill-switch and
     * IPv6-leak flags from init, the slot's private key and addresses from connect or
     * updatedConnect, and the endpoint. One instance serves the whole fragment, so values set for
     * one slot stay until overwritten.
     */
    var tunnelDetail = TunnelDetail()
    /**
     * Built from GlobalScope's empty context, which gives it its own Job and, with no dispatcher
     * named, Dispatchers.Default; coroutines started here are not cancelled with the fragment's
     * lifecycle.
     */
    val scope = CoroutineScope(GlobalScope.coroutineContext)
    val TAG = "ManageSlotFragment"
    /**
     * Read and reset in newStatus when OpenVPN reports NOPROCESS; switchClickAction sets it to
     * false just before it connects a newly chosen slot.
     */
    var navigateHomeOpenVPN = true
    /**
     * Milliseconds switchClick waits before running switchClickAction for OpenVPN: 0 when the
     * helper's service is already bound, 4000 when binding has just been started on a plain
     * thread.
     */
    var connectionDelay: Long = 4000
    /**
     * Created in init and given mConnectVPNCallback; onDetach unregisters it. The OpenVPN branch
     * of switchClick reads isServiceBind through it with !!, so that path needs it to exist.
     */
    var connectVPNHelper: ConnectVPNHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false; the fragment manager attaches the returned root view
        // itself.
        binding = FragmentManageSlotBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onDestroy() {
        super.onDestroy()
        // From here on every binding?. access in delayed handlers and background threads becomes a
        // no-op.
        binding = null
    }

    override fun onDetach() {
        // Runs before super.onDetach, while the fragment still has the activity and context the
        // helper unregisters from.
        connectVPNHelper?.unregisterOnDetach()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init and addListener below do not wait for this coroutine, so until the tunnel managers
        // return, tunnels and tunnelsAWG may still be null, and switchClick treats that as no
        // existing tunnel.
        lifecycleScope.launch {
            tunnels = Application.tunnelManager.getTunnels()
            tunnelsAWG =
                Application.tunnelManagerAWG.getTunnels()
        }
        mockLocation = MockLocationImpl(view.context)
        init()
        addListener()
    }


    /**
     * Receives ConnectVPNHelper's results. Activity launches are redirected to this fragment so
     * their results come back through onActivityResult, the two error callbacks reset the progress
     * bar, and newStatus turns OpenVPN status strings into the connection flag, the slot switches
     * and navigation. The two exception callbacks are left empty.
     */
    private val mConnectVPNCallback = object : ConnectVPNCallback {
        override fun callStartActivityForResult(intent: Intent, requestCode: Int) {
            this@ManageSlotFragment.startActivityForResult(intent, requestCode)
        }

        // Besides the UI reset, clears isOpenVpnProfileAdd, so the next connectOpenVPN prepares a
        // new profile under PROFILE_ADD_NEW instead of starting the stored one.
        override fun openVPNEmptyError() {
            activity?.runOnUiThread {
                showProgressbar(false)
                // The activity is checked again inside the posted runnable, since the fragment can
                // detach between posting and running.
                if (activity != null) {
                    showSnackbar("Activating account", true)
                }
            }
            dashboardViewModel.isOpenVpnProfileAdd = false
        }

        // Same UI reset as openVPNEmptyError, but isOpenVpnProfileAdd keeps its value, so the next
        // attempt again starts whatever profile the flag points to.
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

        override fun newStatus(status: String, message: String) {
            // Reports are ignored whenever the current protocol is not OpenVPN TCP or UDP, so a
            // WireGuard or AmneziaWG session never drives these switches.
            if (dashboardViewModel.currentVpnProtocol != VPNProtocol.OPENVPN_TCP.value && dashboardViewModel.currentVpnProtocol != VPNProtocol.OPENVPN_UDP.value)
                return
            Log.i(TAG, "newStatus : $status|$message")
            val fragment = this@ManageSlotFragment
            // Needs the fragment attached, because requireActivity throws once it is detached. The
            // branches below match substrings of the status and test CONNECTED first.
            requireActivity().runOnUiThread {
                if (status.contains("CONNECTED")) {
                    try {
                        // The flag makes the transition act once: repeated CONNECTED reports after
                        // the first only resync the switches below, without hiding progress or
                        // navigating again.
                        if (!dashboardViewModel.isOpenVPNConnected) {
                            dashboardViewModel.isOpenVPNConnected = true
                            showProgressbar(false)
                            navigateToHome(true)
                        }
                    } catch (e: Exception) {
                    }
                } else if (status.contains("NOPROCESS")) {
                    try {
                        // Only a change from connected to stopped does anything here; a NOPROCESS
                        // that arrives while already disconnected only reaches the switch update
                        // at the end.
                        if (dashboardViewModel.isOpenVPNConnected) {
                            dashboardViewModel.isOpenVPNConnected = false
                            showProgressbar(false)
                            // On a plain thread, free-package and guest users get the NDK
                            // notification started again through the DashboardActivity host; for
                            // any other user return@Thread ends the thread at once.
                            Thread {
                                fragment.activity?.let {
                                    if (dashboardViewModel.packageName != "Free VPN" && !dashboardViewModel.isGuestMode) {
                                        return@Thread
                                    }
                                    CrashlyticsHelper.setCallingFromKey("$TAG NOPROCESS")

                                    (it as DashboardActivity).actionOnNDKService(Actions.STARTNOTIFICATION)
                                }
                            }.start()
                            // Setting navigateHomeOpenVPN to false skips navigation for one
                            // disconnect only; it is reset to true right after.
                            if (navigateHomeOpenVPN) {
                                navigateToHome(true)
                            }
                            navigateHomeOpenVPN = true
                        }
                    } catch (e: Exception) {
                    }
                } else if (status.contains("RECONNECTING|Preresolving failed")) {
                    // This reconnect status only clears the flag, with no progress change and no
                    // navigation.
                    dashboardViewModel.isOpenVPNConnected = false
                }
                // Every status that passes the protocol check ends here, so the switches match
                // isOpenVPNConnected after each report.
                slotAdapter.setTunnelOnOff(dashboardViewModel.isOpenVPNConnected)
            }
        }

    }

    /**
     * Must run before any other method, because it assigns the lateinit view models and
     * slotAdapter that everything else reads. The view models come from ViewModelProvider(this),
     * so they are scoped to this fragment.
     */
    fun init() {
        parentActivity = activity as? DashboardActivity
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]

        // The comma-separated hostnames are split, deduplicated, then trimmed, so entries that
        // differ only in surrounding spaces are both kept. For example, with OPENVPN_TCP,
        // "a.vpn.tcp.x, b.vpn.udp.y" leaves ["a.vpn.tcp.x"]. A blank string leaves serverList as
        // it was.
        val dataClosetVpnServer: String = dashboardViewModel.dataClosetVpnServer
        if (!dataClosetVpnServer.isBlank()) {
            serverList.clear()
            for (server in dataClosetVpnServer.split(",").distinct()) {
                // Guest mode, an empty protocol, WireGuard and AmneziaWG keep every host; OpenVPN
                // TCP and UDP keep only hosts containing vpn.tcp. or vpn.udp.; any other protocol
                // value keeps none.
                if (dashboardViewModel.isGuestMode || dashboardViewModel.currentVpnProtocol.isEmpty() || dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value || dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                    serverList.add(server.trim())
                } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.OPENVPN_TCP.value && server.contains("vpn.tcp.")) {
                    serverList.add(server.trim())
                } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value && server.contains("vpn.udp.")) {
                    serverList.add(server.trim())
                }
            }
        }

        // The copy in list is edited while serverList is looped over, so the list being iterated
        // is never modified. With BitTorrent on only hosts containing .bt. remain; with it off
        // those hosts are dropped: ["a.bt.x", "b.y"] becomes ["a.bt.x"] or ["b.y"]. An empty
        // serverList stays empty.
        val isBitTorrent: Boolean = dashboardViewModel.isBitTorrentServerOn
        val list = ArrayList<String>()
        list.addAll(serverList)
        if (isBitTorrent) {
            if (serverList.isNotEmpty()) {
                for (server in serverList) {
                    if (!server.contains(".bt.")) {
                        list.remove(server)
                    }
                }
            }
            serverList.clear()
            serverList.addAll(list)
            serverList = list
        }
        else {
            if (serverList.isNotEmpty()) {
                for (server in serverList) {
                    if (server.contains(".bt.")) {
                        list.remove(server)
                    }
                }
            }
            serverList.clear()
            serverList.addAll(list)
            serverList = list
        }
        for (i in serverList){
        }

        // These three settings are copied only here, so a change made in the view model while this
        // fragment lives reaches the config only after init runs again.
        tunnelDetail.dns = dashboardViewModel.currentDnsValue
        tunnelDetail.isKill = dashboardViewModel.isKillSwitchOn
        tunnelDetail.isIPv6Leak = dashboardViewModel.isIpv6LeakProtOn
        // OpenVPN slots share the current server (setServerName keeps it as the access point);
        // WireGuard and AmneziaWG replace it with the fastest host before loading a tunnel.
        tunnelDetail.endpoint = dashboardViewModel.accessPoint
        binding?.rvSlot?.layoutManager = LinearLayoutManager(context)
        val ipType: ArrayList<IpTypes> = dashboardViewModel.ipType
        // The slot list is decorated in place before the adapter receives it; slotUpdate,
        // uiTunnelDown and uiTunnelDownAWG repeat this step before each adapter update.
        Helper.setRegionIspTime(
            ipType,
            dashboardViewModel.typeResult,
            requireContext()
        )
        // The fragment is passed as the adapter's SlotClick, so row taps come back as
        // slotRootClick, edtClick and switchClick. parentActivity!! throws when the host is not a
        // DashboardActivity.
        slotAdapter = SlotAdapter(parentActivity!!, ipType, this)
        binding?.rvSlot?.adapter = slotAdapter
        // After the adapter exists: the helper reports the current OpenVPN state at once, and
        // that report updates the slot switches.
        if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value){
            if (dashboardViewModel.currentVpnProtocol != VPNProtocol.AMNEZIA_WG.value) {
                initializeConnectVPNHelper()
            }
        }
        else{
            initializeConnectVPNHelper()
        }
        // The plan status is compared with the localized R.string.active text, and only an active
        // plan shows the slot count from accountViewModel.totalSlots.
        if (accountViewModel.planStatus == resources.getString(R.string.active)) {
            binding?.tvSubTitle?.text = resources.getString(R.string.you_have_slots,accountViewModel.totalSlots)
        } else {
            binding?.tvSubTitle?.text = resources.getString(R.string.no_more_slot_availaible)
        }
        Thread {
           // Reads the state of an existing tunnel on a plain thread without navigating, so the
           // switches show a tunnel that was already running; OpenVPN gets the same from the
           // helper's status reports.
           if(dashboardViewModel.currentVpnProtocol==VPNProtocol.WIREGUARD.value) {
               getTunnelDetail(false)
           }
           else if(dashboardViewModel.currentVpnProtocol==VPNProtocol.AMNEZIA_WG.value){
               getTunnelDetailAWG(false)
           }
        }.start()

            }
    /**
     * Redecorates the view model's slot list and hands it to the adapter. Without a context the
     * decoration is skipped but the adapter is still updated. Touches the adapter, so it must run
     * on the main thread.
     */
    fun slotUpdate() {
        val ipType: ArrayList<IpTypes> = dashboardViewModel.ipType
        if (context != null) {

            Helper.setRegionIspTime(
                ipType,
                dashboardViewModel.typeResult,
                requireContext()
            )
        }
        slotAdapter.update(ipType)
    }

    fun addListener() {
        // Only this button is registered; onClick tells views apart by comparing them with the
        // binding's button.
        binding?.btnUpgradePlan?.setOnClickListener(this)
    }

    /**
     * With any of the three connections live, a dialog asks first and its Yes button runs
     * switchClick for the slot. With nothing connected the slot is only saved: the selection is
     * persisted, a snackbar confirms it, and the fragment returns home without connecting.
     */
    override fun slotRootClick(enable: Boolean, ipType: IpTypes, position: Int) {
        if (dashboardViewModel.isWireGuardConnected ||dashboardViewModel.isAwgConnected|| dashboardViewModel.isOpenVPNConnected) {
            val portTitle = ArrayList<PortTitle>()
            // The dialog title comes from the first port title whose port matches the slot; with
            // none, R.string.slots is formatted with the port. For example, port 3 with titles
            // [(3, "Work"), (3, "Home")] shows "Work".
            for (i in dashboardViewModel.portTitleGet()) {
                if (i.port == ipType.port) {
                    portTitle.add(i)
                }
            }
            val title = if (portTitle.isNotEmpty()
            ) portTitle[0].title
            else resources.getString(R.string.slots, ipType.port)

            val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme).create()
            alertDialog.setTitle(title)
            // The disconnect wording appears only when the slot has the same country and region as
            // the current selection, unless a WireGuard-family slot is being switched on.
            val currentIpTypeText: String? =
                if ((dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value || dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value)&&
                    enable
                ) getString(R.string.would_you_like)
                else { if (dashboardViewModel.selectedIpType.country == ipType.country){ if (dashboardViewModel.selectedIpType.region == ipType.region) getString(R.string.would_you_like_disconnect) else getString(R.string.would_you_like) } else getString(R.string.would_you_like)}

            alertDialog.setMessage(currentIpTypeText)
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.yes)
            ) { dialog: DialogInterface, which: Int ->
             if(dashboardViewModel.currentVpnProtocol!=VPNProtocol.AMNEZIA_WG.value)   connectVPNHelper?.setServerName(
                    tunnelDetail,
                    ipType
                )
                // Stored as text; manageSlotChanges parses it back with toInt, so it must always
                // come from a numeric port.
                dashboardViewModel.selectedPort = ipType.port.toString()

                // Both paths reconnect or disconnect through switchClick with the port and position.
                if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value && enable) {
                    manageSlotChanges()
                    slotRootClickConfirm(this, enable, ipType, position, dialog, which)
                } else {
                    manageSlotChanges()
                    slotRootClickConfirm(
                        this,
                        enable,
                        ipType,
                        position, dialog, which
                    )

                }

            }
            // The negative button only dismisses the dialog; nothing is selected or switched.
            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.no)
            ) { _: DialogInterface?, _: Int -> }
            alertDialog.show()


        } else {
            dashboardViewModel.selectedPort = ipType.port.toString()
            manageSlotChanges()
            // binding?.cvRoot!! needs the view to still exist when the tap arrives.
            activity?.let { Utilities.showSnackBar(binding?.cvRoot!!, resources.getString(R.string.ip_saved_successfully), it) }
            showProgressbar(false)
            navigateToHome(true)
        }
    }

    override fun edtClick(ipType: IpTypes, position: Int) {
        // Opens IpSettingActivity with "editSlot" set to "yes" for the selected slot and "no"
        // otherwise, plus the slot itself as "editSlotModel"; the result comes back under
        // REQUEST_SLOT_SETTING and refreshes the list.
        val intent = Intent(parentActivity, IpSettingActivity::class.java)

        if (ipType.isSelected) {
            intent.putExtra("editSlot", "yes")
        } else {
            intent.putExtra("editSlot", "no")
        }

        intent.putExtra("editSlotModel", ipType)
        startActivityForResult(intent, HomeFragment.REQUEST_SLOT_SETTING)
        parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    /************************************************ SWITCH BUTTON CLICK *********************************************************/

    override fun switchClick(enable: Boolean, ipType: IpTypes, position: Int) {

        /** Block the user when connecting is not allowed **/
        if (!accountViewModel.isConnectAllow) {
            Utilities.showSnackBar(binding?.cvRootManageSlot!!, accountViewModel.msgNotAllow)
            return
        }


        // Runs after the connect-allowed check and before the guest check below, so that check
        // reads a preference reflecting the current battery-optimization exemption.
        checkBatteryOptimizationForApp()


        /**
         * Ask to whitelist the app when power saving is off in guest mode
         **/

        if (!PreferenceManager(requireContext()).isPowerSavingEnabled &&
            dashboardViewModel.isGuestMode
        ) {
            // A guest without the exemption is sent to the system whitelisting screen and the tap
            // does nothing more; the user has to tap again afterwards.
            askForWhiteListApp()
            return
        }

        dashboardViewModel.setIsJsMapUpdated(false)

        // Without a network only a snackbar is shown; the progress bar is never turned on.
        if (Helper.isNetworkAvailable(parentActivity!!)) {
            // The progress bar is turned off later by whichever step ends the attempt: the tunnel
            // up or down UI, the OpenVPN callback or switch action, or at once for an unknown
            // protocol.
            showProgressbar(true)

            when (dashboardViewModel.currentVpnProtocol) {

                VPNProtocol.OPENVPN_TCP.value, VPNProtocol.OPENVPN_UDP.value -> {
                    // If the helper's service is bound the action is posted with no delay;
                    // otherwise binding starts on a plain thread and the action is posted 4000 ms
                    // later.
                    connectionDelay = 0L

                    if (!connectVPNHelper?.isServiceBind!!) {
                        connectionDelay = 4000

                        Thread {
                            connectVPNHelper?.bindOpenVPNConnectionService()
                        }.start()
                    }

                    // Handler(Looper.myLooper()!!) uses the calling thread's looper, so
                    // switchClick must be called on a looper thread such as the main thread, where
                    // dialog button callbacks run.
                    Handler(Looper.myLooper()!!).postDelayed(
                        { switchClickAction(ipType, this@ManageSlotFragment) },
                        connectionDelay
                    )
                }

                // For AmneziaWG a slot without a private key is not connected: an error is shown
                // and the tunnel state is reread on a plain thread, which also turns the progress
                // bar off. For a selected slot an existing tunnel is toggled in place, off if up
                // and on if down; with no tunnel the slot is connected from scratch.
                VPNProtocol.AMNEZIA_WG.value -> {
                    if (ipType.wgprivatekey.isNotEmpty()) {

                        if (ipType.isSelected) {

                            // A null tunnelsAWG, before onViewCreated's coroutine fills it, counts
                            // here as no tunnel.
                            if (tunnelsAWG?.isNotEmpty() == true) {
                                tunnelToggleAWG(ipType, false, false)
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

                            if (tunnelsAWG?.isNotEmpty() == true) {

                                // Toggle through the existing tunnel if it is up, otherwise connect directly
                                lifecycleScope.launch {
                                    if (Application.tunnelManagerAWG.getTunnelState(tunnelsAWG!![0]) == org.amnezia.awg.backend.Tunnel.State.UP) {
                                        // isServerChanged true makes tunnelToggleAWG, after
                                        // stopping the running tunnel, reconnect with this slot
                                        // 2000 ms later.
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
                    } else {
                        parentActivity?.showSnackBarError(resources.getString(R.string.connect_slot_error))
                        Thread { getTunnelDetailAWG(false) }.start()
                    }
                }

                VPNProtocol.WIREGUARD.value -> {
                    // Mirrors the AmneziaWG branch with the WireGuard tunnel list and manager; the
                    // missing-key case rereads state through switchClickTunnelDetail.
                    if (ipType.wgprivatekey.isNotEmpty()) {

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
                                        // isNeedToConnect true makes tunnelToggle reconnect with
                                        // this slot 2000 ms after stopping the running tunnel.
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
                        Thread { switchClickTunnelDetail(this@ManageSlotFragment) }.start()
                    }
                }

                else -> showProgressbar(false)
            }
        } else {
            Utilities.showSnackBar(
                binding?.cvRootManageSlot!!,
                resources.getString(R.string.network_error_msg)
            )
        }
    }

    fun connect(types: IpTypes) {
        // The timestamp is set and old measurements cleared before anything else, even when an
        // existing tunnel is then toggled instead.
        dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
        dashboardViewModel.clearServerRtt()
        // An existing tunnel for the current protocol is toggled rather than rebuilt; only when
        // none exists are the slot's key and addresses copied into tunnelDetail and a fresh
        // measurement started.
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
        dashboardViewModel.selectedPort = types.port.toString()
        // The measurement runs in the fragment-independent scope and its Deferred is not kept; the
        // selected port is stored before it starts.
        scope.async {
            dashboardViewModel.getServerRtt(
                serverList, ConnectResultHandler(
                    this@ManageSlotFragment
                )
            )
        }
    }

    /**
     * Same existing-tunnel shortcut as connect, but without resetting the timestamp or the
     * measurements, so cached results can be reused.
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
        // through ConnectResultHandler.
        if (dashboardViewModel.serverRtt != null && dashboardViewModel.serverRtt.isNotEmpty()) {
            // Keep only the measured servers that belong to the current server list
            val list = dashboardViewModel.serverRtt.filter { x ->
                serverList.any { s -> s == x.endPoint }
            }
            // The endpoint is chosen only when every hostname in serverList has a matching
            // measurement, and the first match in the view model's order wins. For example,
            // serverList [a, b] with measurements [b, c, a] filters to [b, a]; sizes match, so the
            // endpoint is b. With measurements [b, c] the filter gives [b], the sizes differ, an
            // error is shown and the tunnel state is reread.
            if (serverList.size == list.size) {
                dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
                tunnelDetail.endpoint = list[0].endPoint
                // loadTunnel and loadTunnelAWG run on the fragment-independent scope, off the main
                // thread, and post their toggles to the UI thread themselves. Nothing happens when
                // parentActivity is null.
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

                Thread {
                    if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
                        getTunnelDetail(false)
                    } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                        getTunnelDetailAWG(false)
                    }
                }.start()
            }
        } else
            connect(types)
    }

    /**
     * ipType is read only when isNeedToConnect is true; otherwise isNavigate goes to
     * getTunnelDetail. The coroutine brings the first tunnel up if it is not up, or removes every
     * tunnel if it is. Each removal runs in async with its own SupervisorJob, so it is not a child
     * of the lifecycle scope; awaitAll rethrows the first failure, which the catch reports with a
     * count of 0. tunnels must hold at least one tunnel.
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
                    val futureList = tunnels?.map { tunnel ->
                        async(SupervisorJob()) {
                            deleteWgTunnel(tunnel)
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

        // These delayed steps are posted at once and run 2000 ms later whether or not the
        // coroutine above has finished. Handler() uses the calling thread's looper, so callers
        // must be on a looper thread; loadTunnel posts its call through runOnUiThread and the main
        // looper.
        if (isNeedToConnect) {
            Handler().postDelayed({
                dashboardViewModel.selectedPort = ipType.port.toString()
                manageSlotChanges()
                updatedConnect(ipType)
            }, 2000)
        }else{
            Handler().postDelayed({
                Thread { getTunnelDetail(isNavigate) }.start()
            }, 2000)
        }
    }

    /**
     * Clears isSelected on every slot, then marks only the first slot whose port equals
     * selectedPort, stores it as the selected slot and saves the whole list. For ports [1, 2, 2]
     * and selectedPort "2", only the first port-2 slot is selected. With no match the list is
     * saved with nothing selected and the stored selected slot is left as it was. A non-numeric
     * selectedPort makes toInt throw.
     */
    fun manageSlotChanges() {
        val list = dashboardViewModel.ipType
        list.forEach { it.isSelected = false }
        val filter:MutableList<IpTypes> =  mutableListOf()

        list.forEach {
            if (it.port == dashboardViewModel.selectedPort.toInt())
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

    /**
     * The first WireGuard tunnel's state is read in a lifecycle-scope coroutine, which runs on the
     * main thread even when this is called from a plain thread. UP moves to a new thread for
     * uiTunnelUp; DOWN and every other state call uiTunnelDown there directly. With no tunnels,
     * uiTunnelDown runs on the calling thread and posts its UI work itself.
     */
    fun getTunnelDetail(isNavigate: Boolean) {
        Log.i("ZAQWSXCCDE", "getTunnelDetail: called isNavigate $isNavigate")
        if (tunnels != null && tunnels!!.isNotEmpty()) {
            lifecycleScope.launch {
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
            uiTunnelDown(isNavigate)

        }
    }

    /**
     * Three independent steps with no order between them: a UI refresh posted to the main thread,
     * a plain thread that settles the service state, and a plain thread that handles mock location
     * and navigation. isNavigate only reaches navigateToHome.
     */
    fun uiTunnelDown(isNavigate: Boolean) {
        try {
            activity?.runOnUiThread(Runnable {
                slotAdapter.setTunnelOnOff(false)
                val list = dashboardViewModel.ipType
                if (context != null) Helper.setRegionIspTime(
                    list,
                    dashboardViewModel.typeResult,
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
                    // The service is stopped only when a connection was recorded or the logout
                    // preference is set, and both are cleared; free-package and guest users then
                    // get the NDK service started. The flag is set false again below, so it ends
                    // false even when the fragment had no context.
                    if (dashboardViewModel.isWireGuardConnected || preferenceManager.isFromLogout) {
                        dashboardViewModel.isWireGuardConnected = false
                        preferenceManager.isFromLogout = false
                        CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelDown ServerPing")
                        actionOnService(Actions.STOP)
                        val fragmentActivity = activity
                        if (fragmentActivity != null) {
                            if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode) {
                                CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelDown NDK")
                                (fragmentActivity as DashboardActivity).actionOnNDKService(Actions.START)
                            }
                        }
                    }
                }
                dashboardViewModel.isWireGuardConnected = false

            } catch (e: Exception) {

            }

        }.start()

        Thread {
            // With mock location on, its updates are stopped before navigating; either way
            // navigateToHome decides whether to leave and posts its own work to the main looper.
            if (dashboardViewModel.isMockOn) {
                stopMockingLocation()
                navigateToHome(isNavigate)
            } else {
                navigateToHome(isNavigate)
            }
        }.start()
    }

    /**
     * Like uiTunnelDown, split into a posted UI refresh and two plain threads that run in no fixed
     * order: one records the connection and starts the service, the other may look up the location
     * and then navigates.
     */
    fun uiTunnelUp(isNavigate: Boolean) {
        Log.i("ZAQWSXCCDE", "uiTunnelUp: Call isNavigate $isNavigate")
        try {
            activity?.runOnUiThread(Runnable {
                onTunnelUpUi()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Thread {
            onTunnelUpConnect()
        }.start()

        Thread {
            onTunnelUpLocate(isNavigate)
        }.start()
    }


    // Refreshes the slot list and hides the progress bar once the tunnel is up.
    fun onTunnelUpUi() {
        slotUpdate()
        slotAdapter.setTunnelOnOff(true)
        showProgressbar(false)
    }

    // Starts the VPN service the first time the tunnel comes up; free and guest users
    // also get the NDK notification stopped.
    fun onTunnelUpConnect() {
        try {
            if (!dashboardViewModel.isWireGuardConnected) {
                dashboardViewModel.isWireGuardConnected = true
                CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelUp ServerPing")
                actionOnService(Actions.START)
                getActivity()?.let {
                    if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode) {
                        CrashlyticsHelper.setCallingFromKey("$TAG uiTunnelUp NDK")
                        (it as DashboardActivity).actionOnNDKService(Actions.STOPNOTIFICATION)
                    }
                }
            }
            dashboardViewModel.isWireGuardConnected = true
        } catch (e: Exception) {
        }
    }

    fun onTunnelUpLocate(isNavigate: Boolean) {
        locateIp(isNavigate)
    }

    fun locateIp(isNavigate: Boolean = false) {
        // With mock location on, the external address is looked up and, if blank, looked up once
        // more; a non-blank address goes to getIpApi, which applies its coordinates and navigates.
        // If both lookups are blank nothing further happens, so no navigation takes place. With
        // mock location off it navigates directly. Runs on the plain threads started by the
        // tunnel-up paths.
        Log.i("ZAQWSXCCDE", "locateIp: Call isNavigate $isNavigate")
        if (dashboardViewModel.isMockOn) {
            val ip = Helper.getExternalIpAddress(dashboardViewModel).toString()
            if (ip.isNotBlank()) {
                getIpApi(ip, isNavigate)
            } else {
                val ip1 = Helper.getExternalIpAddress(dashboardViewModel).toString()
                if (ip1.isNotBlank()) {
                    getIpApi(ip1, isNavigate)
                }
            }
        } else {
            navigateToHome(isNavigate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; any other result, including one for the helper's own request
        // codes, is dropped here.
        if (resultCode == Activity.RESULT_OK) {
            try {
                when (requestCode) {
                    // Profile and permission results go back to ConnectVPNHelper, which started
                    // those activities through callStartActivityForResult.
                    ConnectVPNHelper.START_PROFILE_EMBEDDED, ConnectVPNHelper.ICS_OPENVPN_PERMISSION,
                    ConnectVPNHelper.PROFILE_ADD_NEW, ConnectVPNHelper.PROFILE_ADD_NEW_EDIT ->
                        connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
                    // After the helper handles a profile started by UUID, the session start time
                    // and usage are recorded, and free-package or guest users get the NDK
                    // notification stopped.
                    ConnectVPNHelper.START_PROFILE_BYUUID -> {
                        connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
                        dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
                        dashboardViewModel.setTotalUsage()
                        if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode) {
                            getActivity()?.let {
                                CrashlyticsHelper.setCallingFromKey("$TAG START_PROFILE_BYUUID")
                                (it as DashboardActivity).actionOnNDKService(Actions.STOPNOTIFICATION)
                            }

                        }
                    }

                    // Refreshes account data only when the result carries a non-null
                    // "fromUpgradeSlot" string extra.
                    33 -> {
                        if (data != null) {
                            if (data.hasExtra("fromUpgradeSlot") && data.getStringExtra("fromUpgradeSlot") != null) {
                                refreshDataApi()
                            }
                        }
                    }

                    // A saved IP setting, signalled by a non-null "IpSettingSaved" string extra,
                    // refreshes the slot list.
                    HomeFragment.REQUEST_SLOT_SETTING -> {
                        if (data != null) {
                            if (data.hasExtra("IpSettingSaved") && data.getStringExtra("IpSettingSaved") != null) {
                                slotUpdate()
                                if (data.hasExtra("saveSettingCalled")) {
                                    val calledGet = data.getBooleanExtra("saveSettingCalled", false)
                                    if (calledGet) {
                                        dashboardViewModel.isWireGuardConnected
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the handling above hides the progress bar; requireActivity
                // needs the fragment attached here.
                requireActivity().runOnUiThread {
                    showProgressbar(false)
                }
                e.printStackTrace()
            }

        }
    }

    override fun onClick(view: View?) {
        // Views are matched by equality with the binding's button; the dialog opens only while
        // parentActivity is set.
        when(view)
        {
            binding?.btnUpgradePlan -> {
                if (parentActivity != null) {
                    showUpgradePlanDialog()
                }
            }
        }
    }

        /**
         * Shows a non-cancelable dialog from the dialog_upgrade_slots layout, returning early when
         * the fragment is not added or has no DashboardActivity host. Each button handler
         * dismisses the dialog before acting. Exceptions while building the dialog are printed and
         * otherwise ignored.
         */
        fun showUpgradePlanDialog() {
            try {
                if (!isAdded) return
                val active = parentActivity
                if (active == null) return

                val dialog = MaterialAlertDialogBuilder(active)
                    .setView(R.layout.dialog_upgrade_slots)
                    .setCancelable(false)
                    .show()

                dialog.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.findViewById<Button>(R.id.btnVisitWebsite)?.setOnClickListener {
                    dialog.dismiss()
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        // Opens the upgrade URL stored in preferences with ACTION_VIEW; a failure,
                        // such as no app able to handle it, is only printed.
                        i.data = Uri.parse(PreferenceManager(requireContext()).upgradeUrl)
                        startActivity(i)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }

                dialog.findViewById<Button>(R.id.btnManageSlots)?.setOnClickListener {
                    dialog.dismiss()
                    // An inactive plan goes to PlanActivity; an active one goes to
                    // PlanConfigureActivity with the product name looked up from the profile's
                    // package name. When that lookup gives null, planName is the text "null",
                    // since toString is called on a null value.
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
                        val planName = skuString?.productName.toString()

                        val intent = Intent(active, PlanConfigureActivity::class.java)
                        intent.putExtra("planName", planName)
                        startActivity(intent)
                    }
                    active.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)

                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
    }

    /**
     * Progress is shown on InProgress and hidden on either outcome; success refreshes the slot
     * list and failure shows the message on cvRoot if the view still exists.
     */
    private fun refreshDataApi(){
        accountViewModel.refreshDataVolleyApi {
            when (it) {
                is APIResult.Success -> {
                    slotUpdate()
                    showProgressbar(false)
                }

                is APIResult.Failure -> {
                    showProgressbar(false)
                    binding?.cvRoot?.let { view -> Utilities.showSnackBar(view, it.message.toString()) }
                }
                APIResult.InProgress -> {
                    showProgressbar(true)
                }
            }
        }
    }


    /**
     * Rewrites FileConstant.WG_CONFIG under the external "file" directory with the values in
     * tunnelDetail, imports it, then toggles the tunnel. A missing file is downloaded first. An
     * empty or blank file, no activity or no content resolver all end in the same fallback.
     */
    fun loadTunnel(context: Context) {
        // Both file branches end alike: the config is written, imported on the activity's
        // lifecycle scope, and the toggle is posted 1000 ms later through the UI thread without
        // waiting for the import to finish.
        val file =
            File(context.getExternalFilesDir("file"), FileConstant.WG_CONFIG)
        if (file.exists()) {
            val config =
                Helper.readFile(context, "file", FileConstant.WG_CONFIG)

            if (config.isNotBlank()) {
                // The view model's access point is set to the chosen endpoint before the file is
                // rewritten, so it matches the endpoint written into the config.
                dashboardViewModel.accessPoint = tunnelDetail.endpoint
                val newConfig = Helper.replaceFileData(
                    requireContext(),
                    config,
                    tunnelDetail
                )

                Helper.write(context, "file", FileConstant.WG_CONFIG, newConfig)

                Helper.readFile(context, "file", FileConstant.WG_CONFIG)
                activity?.let { fragmentActivity ->
                    val contentResolver = context.contentResolver
                    contentResolver?.let {
                        val uri = FileUtils.getUri(
                            File(
                                context.getExternalFilesDir("file"),
                                FileConstant.WG_CONFIG
                            )
                        )
                        fragmentActivity.lifecycleScope.launch {
                            LoadTunnelImportAction(contentResolver, uri).invoke(this)
                        }

                        parentActivity?.runOnUiThread {
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    // A blank IpTypes is enough here: with isNeedToConnect false
                                    // tunnelToggle never reads it, and isNavigate true makes the
                                    // state reread lead home. If parentActivity is null, no toggle
                                    // is posted.
                                    tunnelToggle(IpTypes(), false, true)
                                },
                                1_000
                            )
                        }
                    } ?: run {
                        // getTunnelDetail runs on a plain new thread, while the snackbar is shown
                        // from the calling thread.
                        Thread {
                            getTunnelDetail(false)
                        }.start()
                        showSnackbar(resources.getString(R.string.error_msg), true)
                    }

                } ?: run {
                    Thread {
                        getTunnelDetail(false)
                    }.start()
                    showSnackbar(resources.getString(R.string.error_msg), true)
                }

            } else {
                Thread {
                    getTunnelDetail(false)
                }.start()
                showSnackbar(resources.getString(R.string.error_msg), true)
            }

        } else {
            Helper.downloadConfigFile(
                requireContext(),
                VPNProtocol.WIREGUARD.value
            )

            // The download runs in the background, so the file is created here and filled from
            // the stored template (or the built-in one) through replaceFileData.
            if (file.exists() || file.createNewFile()) {
                // The stored template, run through replaceFileData, becomes the config; it is then
                // passed through replaceFileData a second time below before being written.
                val config =
                    Helper.replaceFileData(context, PreferenceManager(context).defaultFileData, tunnelDetail)

                // A blank result takes the same error-and-reread fallback as every other failure
                // in this method.
                if (config.isNotBlank()) {
                    dashboardViewModel.accessPoint = tunnelDetail.endpoint
                    val newConfig = Helper.replaceFileData(
                        requireContext(),
                        config,
                        tunnelDetail
                    )

                    Helper.write(context, "file", FileConstant.WG_CONFIG, newConfig)

                    Helper.readFile(context, "file", FileConstant.WG_CONFIG)
                    activity?.let { fragmentActivity ->
                        val contentResolver = fragmentActivity.contentResolver
                        contentResolver?.let {
                            val uri = FileUtils.getUri(
                                File(
                                    context.getExternalFilesDir("file"),
                                    FileConstant.WG_CONFIG
                                )
                            )
                            fragmentActivity.lifecycleScope.launch {
                                LoadTunnelSecondImportAction(contentResolver, uri).invoke(this)
                            }

                            parentActivity?.runOnUiThread {
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        tunnelToggle(IpTypes(), false, true)
                                    },
                                    1_000
                                )
                            }
                        } ?: run {
                            Thread {
                                getTunnelDetail(false)
                            }.start()
                            showSnackbar(resources.getString(R.string.error_msg), true)
                        }

                    } ?: run {
                        Thread {
                            getTunnelDetail(false)
                        }.start()
                        showSnackbar(resources.getString(R.string.error_msg), true)
                    }

                } else {
                    Thread {
                        getTunnelDetail(false)
                    }.start()
                    showSnackbar(resources.getString(R.string.error_msg), true)
                }

            } else {
                Thread {
                    getTunnelDetail(false)
                }.start()
                showSnackbar(resources.getString(R.string.error_msg), true)
            }
        }
    }

    // Without the activity variant the snackbar is shown on the root view only.
    fun showSnackbar(message: String, isSimple: Boolean) {
        binding?.let { currentBinding ->
            if (isSimple) {
                Utilities.showSnackBar(currentBinding.cvRoot, message)
            } else {
                parentActivity?.let {
                    Utilities.showSnackBar(currentBinding.cvRoot, message, it)
                }
            }
        }
    }

    /**
     * Records the service name, action and call site for crash reports, then stops
     * ServerPingService on STOP, or starts it with the action name as the intent action for any
     * other value, using startForegroundService on API 26 and later. Nothing happens without a
     * parentActivity, and exceptions are only printed. Called from plain threads in the tunnel up
     * and down paths.
     */
    private fun actionOnService(action: Actions) {
        CrashlyticsHelper.setServiceKey("ServerPingService")
        CrashlyticsHelper.setStatusKey(action.name)
        parentActivity?.let {
            try {
                if (action != Actions.STOP) {
                    val intent = Intent(it, ServerPingService::class.java)
                    intent.action = action.name
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CrashlyticsHelper.setMessageKey("$TAG startForegroundService")
                        it.startForegroundService(intent)
                    } else {
                        CrashlyticsHelper.setMessageKey("$TAG startService")
                        it.startService(intent)
                    }
                } else {
                    CrashlyticsHelper.setMessageKey("$TAG stopService")
                    it.stopService(Intent(it, ServerPingService::class.java))
                }
            } catch (th: Exception) {
                th.printStackTrace()
                Unit
            }
        }
    }


    override fun onResume() {
        super.onResume()
    }

    private fun applyLocation(latitude: Double, longitude: Double) {
        // Starts mock location updates at the coordinates getIpApi returned.
        mockLocation.startMockLocationUpdates(
            latitude,
            longitude
        )
    }

    private fun stopMockingLocation() {
        mockLocation.stopMockLocationUpdates()
    }

    fun getIpApi(ip: String, navigate: Boolean) {
        // An empty address is ignored. On success the data is cast to CurrentLatLong, its
        // coordinates are applied only if mock location is still on, and then the fragment
        // navigates; a failure shows the message and does not navigate; InProgress does nothing.
        if (ip.isNotEmpty()) {
            accountViewModel.getIpApi(ip) { result ->
                when (result) {
                    is APIResult.Success -> {

                        if (dashboardViewModel.isMockOn) {
                            applyLocation(
                                (result.data as CurrentLatLong).latitude,
                                (result.data as CurrentLatLong).longitude
                            )
                        }
                        navigateToHome(navigate)
                    }

                    is APIResult.Failure -> {
                        showSnackbar(
                            "${result.message}",
                            true
                        )
                    }

                    is APIResult.InProgress -> {

                    }
                }
            }
        }
    }

    private fun initializeConnectVPNHelper() {
        // Creates the helper with the fragment's context and lifecycle scope; init calls it during
        // onViewCreated, when the context is present.
        connectVPNHelper = ConnectVPNHelper(context, lifecycleScope)
            .setResultCallback(mConnectVPNCallback)
    }

    private fun connectOpenVPN() {

        // With a profile already added, the helper starts it and the progress bar is hidden;
        // otherwise a new profile is prepared under PROFILE_ADD_NEW, and progress is left to the
        // callback and onActivityResult.
        if (dashboardViewModel.isOpenVpnProfileAdd) {
            connectVPNHelper?.startOpenVPN()
            requireActivity().runOnUiThread {
                showProgressbar(false)

            }
        } else {
            connectVPNHelper?.prepareStartProfile(ConnectVPNHelper.PROFILE_ADD_NEW)
        }
    }

    fun showProgressbar(show: Boolean) {
        // Callable from any thread: the change is posted to the UI thread, and only while the
        // fragment is added. While shown, the window's not-touchable flag blocks input, so every
        // path that shows it must hide it again.
        if (isAdded && activity != null) {
            activity?.runOnUiThread {
                if (show) {
                    binding?.progressBar?.visibility = View.VISIBLE
                    parentActivity?.window?.let { Utilities.setNotTouchFlag(it) }
                } else {
                    binding?.progressBar?.visibility = View.GONE
                    parentActivity?.window?.let { Utilities.clearNotTouchFlag(it) }
                }

            }
        }
    }

    private fun checkBatteryOptimizationForApp() {
        // Exemption from battery optimization sets isPowerSavingEnabled true; without it the
        // preference is set false only when the stored OpenVPN flag is off, so it keeps its value
        // while OpenVPN is recorded as connected.
        val pm: PowerManager =
            requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        if (pm.isIgnoringBatteryOptimizations(requireContext().packageName)) {
            PreferenceManager(requireContext()).isPowerSavingEnabled = true
        } else if (!PreferenceManager(requireContext()).isOpenVPNConnected) {
            PreferenceManager(requireContext()).isPowerSavingEnabled = false
        }
    }

    private fun askForWhiteListApp() {
        try {
            PreferenceManager(requireContext()).isPowerSavingEnabled
            // The whitelisting screen opens 200 ms later on the main looper; a null intent from
            // PowerSaverHelper opens nothing, and failures are printed.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    val intent =
                        PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(
                            requireContext()
                        )
                    if (intent != null) {
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 200)
        } catch (e: Exception) {
        }
    }


    /**
     * Mirrors tunnelToggle for AmneziaWG: the first tunnel is brought up, or every tunnel removed
     * if it is up. isServerChanged true reconnects with ipType 2000 ms later; otherwise the state
     * is reread and isFreeExpired is passed on as the navigation flag. loadTunnelAWG calls it with
     * a blank IpTypes, false and true, so that reread ends in navigation home. tunnelsAWG must
     * hold a tunnel.
     */
    fun tunnelToggleAWG(ipType: IpTypes, isServerChanged:Boolean, isFreeExpired: Boolean) {

        dashboardViewModel.setUpdateNotification(true)
        lifecycleScope.launch {
            val state = Application.tunnelManagerAWG.getTunnelState(tunnelsAWG!![0])
            if (state != State.UP) {
                setTunnelStateAWG(tunnelsAWG!![0], true)
            } else {
                // Tunnel is up: stop every AWG tunnel together and report how many finished
                try {
                    val futures = tunnelsAWG?.map { tunnel ->
                        async(SupervisorJob()) {
                            deleteAwgTunnel(tunnel)
                        }
                    }
                    parentActivity?.let {
                        AWGHelper.onTunnelDeletionFinished(it,
                            futures?.awaitAll()?.size!!, null)
                    }
                } catch (e: Throwable) {
                    parentActivity?.let { AWGHelper.onTunnelDeletionFinished(it, 0, e) }
                }

            }

        }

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
        // The flag reaches navigateToHome unchanged through uiTunnelUpAWG or uiTunnelDownAWG. UP
        // is handled on a new thread; DOWN, any other state and a missing or empty list take the
        // down path.
        if (tunnelsAWG != null && tunnelsAWG?.isNotEmpty() == true) {
            lifecycleScope.launch {
                stateAWG = Application.tunnelManagerAWG.getTunnelState(tunnelsAWG!![0])
                when (stateAWG) {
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


    /**
     * Same three-part shape as uiTunnelDown, with the AmneziaWG flag and AWGHelper's decoration;
     * isFreeExpired only decides whether to navigate home.
     */
    fun uiTunnelDownAWG(isFreeExpired: Boolean) {
        try {
            activity?.runOnUiThread {
                slotAdapter.setTunnelOnOff(false)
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
                    // The service is stopped only if an AmneziaWG connection was recorded or the
                    // logout preference is set; the flag is cleared again after the block, so it
                    // ends false even without a context.
                    if (dashboardViewModel.isAwgConnected || pref.isFromLogout) {
                        dashboardViewModel.isAwgConnected = false
                        pref.isFromLogout = false
                        CrashlyticsHelperObject.callingFromKey = "$TAG uiTunnelDown ServerPing"
                        actionOnService(Actions.STOP)
                        activity?.let {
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
                dashboardViewModel.isAwgConnected = false
            } catch (e: Exception) {
            }
        }.start()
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
        // Same split as uiTunnelUp: a posted UI refresh and two plain threads in no fixed order,
        // one recording the connection and one handling location and navigation.
        Log.i(TAG, "uiTunnelUpAWG: Call ")
        try {
            activity?.runOnUiThread {
                slotUpdate()
                slotAdapter.setTunnelOnOff(true)
                showProgressbar(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Thread {
            onTunnelUpAWG()
        }.start()
        Thread {
            onTunnelUpLocateIpAWG(isFreeExpired)
        }.start()

    }

  

    fun navigateToHome(isNavigate: Boolean) {
        // This only proceeds when navigation is asked for and the fragment is still attached.
        if (!isNavigate || !isAdded) return

        // Progress stays visible and touches stay blocked for the snack_show_duration integer
        // resource, in milliseconds, before the switch to HomeFragment.
        showProgressbar(true)
        val duration = if (isAdded) {
            resources.getInteger(R.integer.snack_show_duration).toLong()
        } else {
            3000L
        }

        // isAdded is checked again when the delayed step runs, since the fragment may be removed
        // meanwhile; a host other than DashboardActivity only gets the progress bar hidden.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) {
                showProgressbar(false)
                val activity = activity
                if (activity is DashboardActivity) {
                    activity.replaceFragmentReverse(HomeFragment(), false, "star_vpn")
                }
            }
        }, duration)
    }

    /**
     * Tunnel selection changes and state responses from the base class are ignored here.
     */
    override fun onSelectedTunnelChanged(
        oldTunnel: ObservableTunnel?,
        newTunnel: ObservableTunnel?
    ) {
    }

    override fun onSelectedTunnelChangedAWG(
        oldTunnel: com.fentalia.amnezia.model.ObservableTunnel?,
        newTunnel: com.fentalia.amnezia.model.ObservableTunnel?
    ) {
    }

    override fun response(state: Tunnel.State) {
    }

    override fun responseAWG(state: org.amnezia.awg.backend.Tunnel.State) {
    }

    /**
     * Saves nothing for this fragment.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Load configuration file for specific VPN host and start VPN tunnel.
     *
     * @param context Context object
     */
    fun loadTunnelAWG(context: Context) {
        // Does nothing when the fragment has no activity. The existing-file branch needs a
        // non-empty config, the new-file branch a non-blank one built from the stored AmneziaWG
        // template; unlike loadTunnel, the import actions also receive this fragment.
        val file = File(context.getExternalFilesDir("file"), FileConstant.AWG_CONFIG)
        val activity = activity
        if (activity != null) {
            if (file.exists()) {
                var config =
                    AWGHelper.readFile(activity, "file", FileConstant.AWG_CONFIG)

                if (config.isNotEmpty()) {
                    // The access point is updated before writing, so the view model matches the
                    // endpoint in the file.
                    dashboardViewModel.accessPoint = tunnelDetail.endpoint
                    config = AWGHelper.replaceFileData(requireContext(), config, tunnelDetail)

                    AWGHelper.write(
                        activity,
                        "file",
                        FileConstant.AWG_CONFIG,
                        config
                    )
                    AWGHelper.readFile(
                        activity,
                        "file",
                        FileConstant.AWG_CONFIG
                    )
                    // The activity is read again before the import; if it is gone or has no
                    // content resolver, the error snackbar and a state reread follow instead.
                    val activity1 = this.activity
                    if (activity1 != null) {
                        val contentResolver = activity1.contentResolver
                        if (activity1.contentResolver != null) {
                            val uri = FileUtils.getUri(file)
                            // This catches only exceptions thrown while starting the coroutine;
                            // anything thrown inside LoadTunnelAwgImportAction is not handled here.
                            try {
                                activity1.lifecycleScope.launch {
                                    LoadTunnelAwgImportAction(
                                        contentResolver,
                                        uri,
                                        this@ManageSlotFragment
                                    ).invoke(this)
                                }
                            } catch (e: Exception) {
                                showSnackbar("" + e, true)
                                Thread {
                                    getTunnelDetailAWG(false)
                                }.start()
                            }
                            // The toggle is posted 1000 ms later whether or not the import
                            // coroutine has finished; a blank IpTypes is enough because
                            // tunnelToggleAWG reads it only when isServerChanged is true.
                            activity1.runOnUiThread {
                                Handler().postDelayed({
                                    tunnelToggleAWG(IpTypes(), false, true)
                                }, 1000)
                            }
                        } else {
                            showSnackbar(getString(R.string.error_msg), true)
                            Thread {
                                getTunnelDetailAWG(false)
                            }.start()
                        }
                    } else {
                        showSnackbar(getString(R.string.error_msg), true)
                        Thread {
                            getTunnelDetailAWG(false)
                        }.start()
                    }
                } else {
                    showSnackbar(getString(R.string.error_msg), true)
                    Thread {
                        getTunnelDetailAWG(false)
                    }.start()
                }
            } else {
                // When no config is on disk, a fresh one is requested in the background; the file
                // is created here and filled from the stored template (or the built-in one).
                Helper.downloadConfigFile(requireContext(), VPNProtocol.AMNEZIA_WG.value)
                if (file.exists() || file.createNewFile()) {
                    var config = AWGHelper.replaceFileData(
                        activity,
                        PreferenceManager(activity).awgDefaultFileData,
                        tunnelDetail
                    )

                    if (config.isNotBlank()) {
                        dashboardViewModel.accessPoint = tunnelDetail.endpoint
                        config = AWGHelper.replaceFileData(requireContext(), config, tunnelDetail)

                        AWGHelper.write(
                            activity,
                            "file",
                            FileConstant.AWG_CONFIG,
                            config
                        )

                        AWGHelper.readFile(
                            activity,
                            "file",
                            FileConstant.AWG_CONFIG
                        )
                        val activity1 = this.activity
                        if (activity1 != null) {
                            val contentResolver = activity1.contentResolver
                            if (activity1.contentResolver != null) {
                                val uri = FileUtils.getUri(file)
                                activity1.lifecycleScope.launch {
                                    LoadTunnelAwgSecondImportAction(
                                        contentResolver,
                                        uri,
                                        this@ManageSlotFragment
                                    ).invoke(this)
                                }
                                activity1.runOnUiThread {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        tunnelToggleAWG(IpTypes(), false, true)
                                    }, 1000)
                                }
                            } else {
                                showSnackbar(getString(R.string.error_msg), true)
                                Thread {
                                    getTunnelDetailAWG(false)
                                }.start()
                            }
                        } else {
                            showSnackbar(getString(R.string.error_msg), true)
                            Thread {
                                getTunnelDetailAWG(false)
                            }.start()
                        }
                    } else {
                        showSnackbar(getString(R.string.error_msg), true)
                        Thread {
                            getTunnelDetailAWG(false)
                        }.start()
                    }
                } else {
                    val error = getString(R.string.error_msg)
                    showSnackbar(error, true)
                    Thread {
                        getTunnelDetailAWG(false)
                    }.start()
                }
            }
        }
    }

    // Marks the AWG tunnel as connected; on the first call it also starts the VPN service
    // and, for free or guest users, stops the NDK notification.
    private fun onTunnelUpAWG() {
        try {
            if (!dashboardViewModel.isAwgConnected) {
                dashboardViewModel.isAwgConnected = true
                CrashlyticsHelper.CrashlyticsHelperObject.setCallingFromKey("$TAG uiTunnelUpAWG ServerPing")
                actionOnService(Actions.START)
                val activity = activity
                if (activity != null) {
                    if (dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode) {
                        CrashlyticsHelper.CrashlyticsHelperObject.setCallingFromKey("$TAG uiTunnelUp NDK")
                        (activity as DashboardActivity).actionOnNDKService(Actions.STOPNOTIFICATION)
                    }
                }
            }
            dashboardViewModel.isAwgConnected = true
        } catch (ex: Exception) {
        }
    }

    /**
     * Delegates to locateIp, as onTunnelUpLocate does for WireGuard.
     */
    private fun onTunnelUpLocateIpAWG(isNavigate: Boolean) {
        locateIp(isNavigate)
    }

    companion object {

        /**
         * Used by the slot dialog's Yes button: runs switchClick for the slot and dismisses the
         * dialog only after it returns.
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


        // Same slot selected again: toggles the OpenVPN connection; otherwise switches to the new slot and reconnects.
        fun switchClickAction(
            types: IpTypes, fragment: ManageSlotFragment,
        ) {
            // A slot counts as the same only when it is selected and its country and region equal
            // the stored selected slot's; a selected slot with the same country but another region
            // takes the switch branch below.
            if (types.isSelected && (fragment.dashboardViewModel.selectedIpType.country == types.country) && (fragment.dashboardViewModel.selectedIpType.region == types.region)) {
                if (fragment.dashboardViewModel.isOpenVPNConnected) {
                    // Disconnects only when the helper has a service, and the progress bar is
                    // hidden only in that case.
                    if (fragment.connectVPNHelper?.mService != null) {
                        fragment.connectVPNHelper?.mService!!.disconnect()
                        fragment.requireActivity().runOnUiThread { // UI thread work here
                            fragment.showProgressbar(false)
                        }
                    }
                } else {
                    fragment.connectOpenVPN()
                }
            } else {
                // The new slot is saved and shown, the stored profile is forgotten so
                // connectOpenVPN prepares a fresh one, and an OpenVPNHost built from the selected
                // slot and current access point is stored. An existing connection is disconnected
                // first when the helper has a service.
                fragment.dashboardViewModel.selectedPort = types.port.toString()
                fragment.manageSlotChanges()
                fragment.slotUpdate()
                fragment.dashboardViewModel.isOpenVpnProfileAdd = false
                fragment.dashboardViewModel.openVPNUuid = ""
                val openVPNHost = OpenVPNHost()
                openVPNHost.country = fragment.dashboardViewModel.selectedIpType.country
                openVPNHost.countryName = fragment.dashboardViewModel.selectedIpType.countryName
                openVPNHost.region = fragment.dashboardViewModel.selectedIpType.region
                openVPNHost.regionName = fragment.dashboardViewModel.selectedIpType.regionName
                openVPNHost.endPoint = fragment.dashboardViewModel.accessPoint
                fragment.dashboardViewModel.insertSelectedFreeHost(openVPNHost)
                if (fragment.dashboardViewModel.isOpenVPNConnected) {
                    if (fragment.connectVPNHelper?.mService != null) {
                        fragment.connectVPNHelper?.mService!!.disconnect()
                    }
                }
                fragment.navigateHomeOpenVPN = false
                fragment.connectOpenVPN()
            }
        }

        /**
         * Rereads the WireGuard tunnel state without navigating; switchClick calls it on a plain
         * thread when a slot has no private key.
         */
        fun switchClickTunnelDetail(
            fragment: ManageSlotFragment,
        ) {
            fragment.getTunnelDetail(false)
        }
    }
}
