package com.fentalia.ui.screen.dashboard

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.databinding.FragmentManageSlotBinding
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.fragmentvpn.BaseFragment

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {
    var binding: FragmentManageSlotBinding? = null
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var profileViewModel: ProfileViewModel
    var tunnelDetail: TunnelDetail = TunnelDetail()
    var serverList = ArrayList<String>()
    lateinit var slotAdapter: SlotAdapter
    lateinit var accountViewModel: AccountViewModel
    var parentActivity: DashboardActivity? = null


    fun init() {
        parentActivity = activity as? DashboardActivity
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value){
            if (dashboardViewModel.currentVpnProtocol != VPNProtocol.AMNEZIA_WG.value) {
                initializeConnectVPNHelper()
            }
        }
        else{
            initializeConnectVPNHelper()
        }

        val dataClosetVpnServer: String = dashboardViewModel.dataClosetVpnServer
        if (!dataClosetVpnServer.isBlank()) {
            serverList.clear()
            // The setting is a comma-separated host list. Exact duplicates are dropped before
            // trimming, and each entry that is kept is trimmed.
            for (server in dataClosetVpnServer.split(",").distinct()) {
                // Guest mode, an unset protocol, WireGuard and AmneziaWG keep every host. OpenVPN
                // keeps only hosts whose name carries the matching "vpn.tcp." or "vpn.udp."
                // marker, and other hosts are discarded.
                if (dashboardViewModel.isGuestMode || dashboardViewModel.currentVpnProtocol.isEmpty() || dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value || dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
                    serverList.add(server.trim())
                } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.OPENVPN_TCP.value && server.contains("vpn.tcp.")) {
                    serverList.add(server.trim())
                } else if (dashboardViewModel.currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value && server.contains("vpn.udp.")) {
                    serverList.add(server.trim())
                }
            }
        }

        // BitTorrent mode keeps only ".bt." hosts, and normal mode drops them. For example,
        // ["a.bt.x", "b.x"] becomes ["a.bt.x"] when it is on and ["b.x"] when it is off.
        val isBitTorrent: Boolean = dashboardViewModel.isBitTorrentServerOn
        // Removals are made on a copy so that serverList is never modified while the loop below
        // iterates over it.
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

        tunnelDetail.setDNS(dashboardViewModel.currentDnsValue)
        tunnelDetail.setKill(dashboardViewModel.isKillSwitchOn)
        binding?.rvSlot?.layoutManager = LinearLayoutManager(context)
        val ipType: ArrayList<IpTypes?> = dashboardViewModel.ipType
        Helper.setRegionIspTime(
            ipType,
            dashboardViewModel.typeResult,
            requireContext()
        )
        // The adapter needs the hosting DashboardActivity, so init throws if the fragment is
        // attached to any other activity.
        slotAdapter = SlotAdapter(parentActivity!!, ipType, this)
        binding?.rvSlot?.adapter = slotAdapter
        // The slot count is shown only when the plan status equals the localized "active" string.
        if (accountViewModel.planStatus == resources.getString(R.string.active)) {
            binding?.tvSubTitle?.text = resources.getString(R.string.you_have_slots,accountViewModel.totalSlots)
        } else {
            binding?.tvSubTitle?.text = resources.getString(R.string.no_more_slot_availaible)
        }
        // Tunnel details are fetched off the main thread, and only for WireGuard and AmneziaWG.
        Thread {
           if(dashboardViewModel.currentVpnProtocol==VPNProtocol.WIREGUARD.value) {
               gettunnelDetail(false)
           }
           else if(dashboardViewModel.currentVpnProtocol==VPNProtocol.AMNEZIA_WG.value){
               getTunnelDetailAWG(false)
           }
        }.start()

            }
    fun slotUpdate() {
        val ipType: ArrayList<IpTypes?> = dashboardViewModel.ipType
        // slotUpdate can run while the fragment is detached, and requireContext would throw then.
        // The adapter is still refreshed.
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
        binding?.btnUpgradePlan?.setOnClickListener(this)
    }

    override fun slotRootClick(isWireGuardApply: Boolean, ipType: IpTypes, position: Int) {
        // While any tunnel is up, switching slots needs confirmation. Otherwise the port is only
        // saved and the user returns home.
        if (dashboardViewModel.isWireGuardConnected ||dashboardViewModel.isAwgConnected|| dashboardViewModel.isOpenVPNConnected) {
            val portTitle = ArrayList<PortTitle>()
            for (i in dashboardViewModel.portTitleGet()) {
                if (i.port == ipType.port) {
                    portTitle.add(i)
                }
            }
            // The first port title with the same port wins. Without a match, a generic title is
            // built from the port number.
            val title = if (portTitle.isNotEmpty()
            ) portTitle[0].title
            else resources.getString(R.string.slots, ipType.port)

            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme).create()
            builder.setTitle(title)
            // The disconnect wording appears only when the slot has the same country and region as
            // the current selection, outside a WireGuard-family apply.
            val currentIpTypeText: String? =
                if ((dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value || dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value)&&
                    isWireGuardApply
                ) getString(R.string.would_you_like)
                else { if (dashboardViewModel.selectedIpType.country == ipType.country){ if (dashboardViewModel.selectedIpType.region == ipType.region) getString(R.string.would_you_like_disconnect) else getString(R.string.would_you_like) } else getString(R.string.would_you_like)}

            builder.setMessage(currentIpTypeText)
            builder.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.yes)
            ) { _: DialogInterface?, _: Int ->
             if(dashboardViewModel.currentVpnProtocol!=VPNProtocol.AMNEZIA_WG.value)   connectVPNHelper.setServerName(
                    tunnelDetail,
                    ipType
                )
                dashboardViewModel.setSelectedPort(ipType.port.toString())

                // Only plain WireGuard with isWireGuardApply reconnects via connectVpnWire.
                // AmneziaWG and OpenVPN go through connectServer with the port and position.
                if (dashboardViewModel.currentVpnProtocol == VPNProtocol.WIREGUARD.value && isWireGuardApply) {
                    manageSlotChanges()
                    MainHelper.connectVpnWire(requireActivity(),dashboardViewModel)
                } else {
                    manageSlotChanges()
                    MainHelper.connectServer(
                        requireActivity(),
                        dashboardViewModel,
                        ipType.port,
                        position
                    )

                }

            }
            builder.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.no)
            ) { _: DialogInterface?, _: Int -> }
            builder.show()


        } else {
            dashboardViewModel.setSelectedPort(ipType.port.toString())
            manageSlotChanges()
            // The snackbar needs cvRoot to be bound, and the call throws if the binding is gone.
            activity?.let { Utilities.showSnackBar(binding?.cvRoot!!, resources.getString(R.string.ip_saved_successfully), it) }
            showProgressbar(false)
            navigateToHome(true)
        }
    }


}
