package com.fentalia.ui.screen.dashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.FragmentFentaLiaBinding
import com.fentalia.service.ServerPingService
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper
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
import com.fentalia.vpn.utilvpn.TunnelImporter
import com.google.android.gms.ads.AdRequest
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.util.Locale
import kotlin.reflect.KMutableProperty0

/**
 * The Home tab: one switch that connects and disconnects the current protocol's tunnel for the
 * selected slot, the connection status (text, lock icon, timer), the selected slot's location and
 * IP type, the public IP address and its place on the map.
 *
 * WireGuard and AmneziaWG connect like ManageSlotFragment: the servers are pinged (fastest first,
 * DashboardViewModel.getServerRtt), the downloaded config is filled in for the fastest one,
 * imported as a tunnel and brought up; switching off deletes the tunnel, so the next connect
 * imports the then selected slot again. OpenVPN goes through ConnectVPNHelper.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {
    var binding: FragmentFentaLiaBinding? = null
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var accountViewModel: AccountViewModel
    var parentActivity: DashboardActivity? = null
    lateinit var mockLocation: MockLocationImpl

    var tunnels: ObservableKeyedArrayList<String, ObservableTunnel>? = null
    var tunnelsAWG: com.fentalia.amnezia.databinding.ObservableKeyedArrayList<String, com.fentalia.amnezia.model.ObservableTunnel>? =
        null
    var state: Tunnel.State = Tunnel.State.DOWN
    var stateAWG: org.amnezia.awg.backend.Tunnel.State = org.amnezia.awg.backend.Tunnel.State.DOWN

    /** The servers of the current protocol (see buildServerList); getServerRtt ranks them. */
    var serverList = ArrayList<String>()
    var tunnelDetail = TunnelDetail()
    val scope = CoroutineScope(GlobalScope.coroutineContext)

    /** Retries of the IP location lookup made so far (GetAddressFromIpResultHandler). */
    var getAddressFromIPCall = 0
    var connectVPNHelper: ConnectVPNHelper? = null
    val TAG = "Home_"

    private val mConnectVPNCallback = object : ConnectVPNCallback {
        override fun callStartActivityForResult(vpnIntent: Intent, requestCode: Int) {
            this@HomeFragment.startActivityForResult(vpnIntent, requestCode)
        }

        override fun openVPNEmptyError() {
            showProgressbar(false)
            showSnackbar(getStringSafe(R.string.error_msg), true)
            dashboardViewModel.isOpenVpnProfileAdd = false
        }

        override fun prepareProfileError() {
            showProgressbar(false)
            showSnackbar(getStringSafe(R.string.error_msg), true)
        }

        override fun openVPNException() {
            showProgressbar(false)
        }

        override fun connectVPNException() {
            showProgressbar(false)
            showSnackbar(getStringSafe(R.string.error_msg), true)
        }

        override fun newStatus(status: String, message: String) {
            // Only the OpenVPN protocols are driven by these reports.
            if (!isOpenVPNProtocol()) return
            Log.i(TAG, "newStatus : $status|$message")
            activity?.runOnUiThread {
                if (status.contains("CONNECTED")) {
                    // Acts on the change to connected only; the timer starts from here.
                    if (!dashboardViewModel.isOpenVPNConnected) {
                        dashboardViewModel.isOpenVPNConnected = true
                        dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
                        if (isFreeOrGuest()) {
                            CrashlyticsHelper.setCallingFromKey("$TAG CONNECTED NDK")
                            parentActivity?.actionOnNDKService(Actions.STOPNOTIFICATION)
                        }
                    }
                    openVPNUi(true)
                } else if (status.contains("NOPROCESS")) {
                    if (dashboardViewModel.isOpenVPNConnected) {
                        dashboardViewModel.isOpenVPNConnected = false
                        if (isFreeOrGuest()) {
                            CrashlyticsHelper.setCallingFromKey("$TAG NOPROCESS NDK")
                            parentActivity?.actionOnNDKService(Actions.STARTNOTIFICATION)
                        }
                    }
                    openVPNUi(false)
                } else if (status.contains("RECONNECTING|Preresolving failed")) {
                    dashboardViewModel.isOpenVPNConnected = false
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFentaLiaBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as? DashboardActivity
        dashboardViewModel = ViewModelProvider(requireActivity())[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(requireActivity())[AccountViewModel::class.java]
        mockLocation = MockLocationImpl(view.context)
        init()
        addListener()

        lifecycleScope.launch {
            tunnels = Application.tunnelManager.getTunnels()
            tunnelsAWG = Application.tunnelManagerAWG.getTunnels()
            // The status shown follows the tunnel of the current protocol.
            refreshTunnelState()
        }
    }

    /** The card shows the slot or host the next connect uses, as the screens opened from here left it. */
    override fun onResume() {
        super.onResume()
        setSlotDetail()
    }

    override fun onDestroyView() {
        binding?.cmTimer?.stop()
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        connectVPNHelper?.unregisterOnDetach()
        super.onDetach()
    }

    fun init() {
        if (isOpenVPNProtocol()) {
            initializeConnectVPNHelper()
        }
        buildServerList()
        // Without a stored host list (the start fetches it), it is fetched here.
        if (dashboardViewModel.dataClosetVpnServer.isBlank()) {
            dashboardViewModel.closetVpnGetApi {
                if (it is APIResult.Success) {
                    buildServerList()
                }
            }
        }

        tunnelDetail.dns = dashboardViewModel.currentDnsValue
        tunnelDetail.isKill = dashboardViewModel.isKillSwitchOn
        tunnelDetail.isIPv6Leak = dashboardViewModel.isIpv6LeakProtOn
        tunnelDetail.isRebootAllow = dashboardViewModel.isRebootOn
        tunnelDetail.isSmartStreamerUser = dashboardViewModel.isSmartStreamerOn

        binding?.wvMap?.settings?.javaScriptEnabled = true
        binding?.wvMap?.loadUrl(MAP_URL)

        setStatusUi(isProtocolConnected())

        if (dashboardViewModel.isGuestMode) {
            loadBanner()
        }
    }

    private fun addListener() {
        binding?.ivSwitch?.setOnClickListener(this)
        binding?.IvUsage?.setOnClickListener(this)
        binding?.cvServer?.setOnClickListener(this)
        binding?.cvIpType?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding?.ivSwitch -> switchClick()
            binding?.IvUsage -> {
                startActivity(Intent(requireActivity(), UsageActivity::class.java))
                activity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            binding?.cvServer, binding?.cvIpType -> openSlotSettings()
        }
    }

    /** The current protocol's servers (DashboardViewModel.serverList). */
    fun buildServerList() {
        serverList = dashboardViewModel.serverList
    }

    /**
     * Shows the selected slot: country name and flag, "region | ISP" (or "region | time
     * interval") and the IP type. Guests have no slot: their selected free server is shown.
     */
    fun setSlotDetail() {
        val context = context ?: return
        if (dashboardViewModel.isGuestMode) {
            val host = dashboardViewModel.selectedFreeHost
            binding?.apply {
                tvType.text = getString(R.string.free_vpn)
                tvCountryName.text = host.countryName
                setFlag(context, host.country)
                tvRegionIsp.text = host.regionName
            }
            return
        }
        val item = dashboardViewModel.selectedIpType
        if (item.ipType.isEmpty()) return
        binding?.apply {
            tvType.text = if (item.ipTypeDisplay.isNotEmpty()) item.ipTypeDisplay else item.ipType

            tvCountryName.text = Utilities.getCountry(
                item.country,
                ArrayList(context.resources.getStringArray(R.array.CountryCodes).toList())
            )
            if (tvCountryName.text.isEmpty()) {
                Helper.setRegionIspTimeSingle(item, dashboardViewModel.typeResult, context)
                tvCountryName.text = item.countryName
            }

            setFlag(context, item.country)

            tvRegionIsp.text = if (item.isp.isNotEmpty()) {
                "${item.regionName} | ${item.ispName}"
            } else {
                "${item.regionName} | ${item.tiName}"
            }
        }
    }

    /**
     * The country's flag; a country code without a flag drawable shows the default flag.
     */
    private fun setFlag(context: Context, countryCode: String) {
        val ivCountry = binding?.ivCountry ?: return
        val imageResource = context.resources.getIdentifier(
            "@drawable/" + countryCode.lowercase(Locale.ROOT),
            null,
            context.packageName
        )
        ivCountry.setImageResource(imageResource)
        if (ivCountry.drawable == null) {
            ivCountry.setImageResource(R.drawable.img_country_default)
        }
    }

    /**
     * Status text, lock icon, switch image and timer for a connected or disconnected tunnel. The
     * timer counts from vpnTimeStamp, the time the connection was started.
     */
    fun setStatusUi(isConnected: Boolean) {
        val binding = binding ?: return
        if (isConnected) {
            binding.tvStatus.text = getString(R.string.vpn_connected)
            binding.ivLock.visibility = View.VISIBLE
            binding.ivLockOpen.visibility = View.GONE
            binding.ivSwitch.tag = "on"
            binding.ivSwitch.setImageResource(R.drawable.img_switch_on)
            val startedAt = dashboardViewModel.vpnTimeStamp.toLongOrNull() ?: System.currentTimeMillis()
            binding.cmTimer.base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startedAt)
            binding.cmTimer.visibility = View.VISIBLE
            binding.cmTimer.start()
        } else {
            binding.tvStatus.text = getString(R.string.vpn_disconnected)
            binding.ivLock.visibility = View.GONE
            binding.ivLockOpen.visibility = View.VISIBLE
            binding.ivSwitch.tag = "off"
            binding.ivSwitch.setImageResource(R.drawable.img_switch_off)
            binding.cmTimer.stop()
            binding.cmTimer.base = SystemClock.elapsedRealtime()
            binding.cmTimer.visibility = View.INVISIBLE
        }
    }

    /************************************************ SWITCH *********************************************************/

    /**
     * Connects the selected slot with the current protocol, or disconnects when its tunnel is up.
     */
    fun switchClick() {
        val context = context ?: return
        when (dashboardViewModel.currentVpnProtocol) {
            VPNProtocol.OPENVPN_TCP.value, VPNProtocol.OPENVPN_UDP.value -> {
                if (dashboardViewModel.isOpenVPNConnected) {
                    showProgressbar(true)
                    disconnectOpenVPN()
                } else if (canConnect(context)) {
                    showProgressbar(true)
                    // The service is bound alongside, for a later disconnect.
                    if (connectVPNHelper == null) initializeConnectVPNHelper()
                    if (connectVPNHelper?.isServiceBind != true) {
                        Thread { connectVPNHelper?.bindOpenVPNConnectionService() }.start()
                    }
                    connectOpenVPNFastest()
                }
            }

            VPNProtocol.AMNEZIA_WG.value -> {
                lifecycleScope.launch {
                    val list = tunnelsAWG
                    if (list != null && list.isNotEmpty() &&
                        Application.tunnelManagerAWG.getTunnelState(list[0]) == org.amnezia.awg.backend.Tunnel.State.UP
                    ) {
                        showProgressbar(true)
                        tunnelToggleAWG()
                    } else if (canConnect(context)) {
                        connectWireGuardFamily()
                    }
                }
            }

            VPNProtocol.WIREGUARD.value -> {
                lifecycleScope.launch {
                    val list = tunnels
                    if (list != null && list.isNotEmpty() &&
                        Application.tunnelManager.getTunnelState(list[0]) == Tunnel.State.UP
                    ) {
                        showProgressbar(true)
                        tunnelToggle()
                    } else if (canConnect(context)) {
                        connectWireGuardFamily()
                    }
                }
            }

            else -> showSnackbar(getString(R.string.error_msg), true)
        }
    }

    /**
     * The checks before a connect: the account may connect, a guest has the app whitelisted from
     * battery optimisation (else the whitelist prompt opens), and the network is up.
     */
    private fun canConnect(context: Context): Boolean {
        if (!accountViewModel.isConnectAllow) {
            showSnackbar(accountViewModel.msgNotAllow, true)
            return false
        }
        checkBatteryOptimizationForApp(context)
        if (!PreferenceManager(context).isPowerSavingEnabled && dashboardViewModel.isGuestMode) {
            askForWhiteListApp()
            return false
        }
        if (!Helper.isNetworkAvailable(context)) {
            showSnackbar(getString(R.string.network_error_msg), true)
            return false
        }
        return true
    }

    /**
     * WireGuard / AmneziaWG connect of the selected slot: keys and addresses from the slot, then
     * the servers are pinged and ConnectResultHandler / ConnectAwgResultHandler load the tunnel
     * for the fastest one.
     */
    private fun connectWireGuardFamily() {
        val slot = dashboardViewModel.selectedIpType
        if (slot.wgprivatekey.isEmpty()) {
            showSnackbar(getString(R.string.connect_slot_error), true)
            return
        }
        showProgressbar(true)
        dashboardViewModel.setIsJsMapUpdated(false)
        tunnelDetail.privateKey = slot.wgprivatekey
        tunnelDetail.wgAddressV4 = slot.wgipv4
        tunnelDetail.wgAddressV6 = slot.wgipv6
        tunnelDetail.awgAddressV4 = slot.awgipv4
        tunnelDetail.awgAddressV6 = slot.awgipv6
        dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
        dashboardViewModel.clearServerRtt()
        if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
            dashboardViewModel.getServerRtt(serverList, ConnectAwgResultHandler(this))
        } else {
            dashboardViewModel.getServerRtt(serverList, ConnectResultHandler(this))
        }
    }

    /************************************************ WIREGUARD *********************************************************/

    /**
     * Fills the WireGuard config for tunnelDetail (the downloaded template, else the built-in one),
     * writes it to the config file, imports it as the tunnel and brings it up. A missing template
     * is downloaded first.
     */
    fun loadTunnel(context: Context) {
        val fragmentActivity = activity
        if (fragmentActivity == null) {
            Thread { getTunnelDetail() }.start()
            return
        }
        fragmentActivity.lifecycleScope.launch {
            try {
                val file = File(context.getExternalFilesDir("file"), FileConstant.WG_CONFIG)
                if (!file.exists()) {
                    Helper.downloadConfigFile(context, VPNProtocol.WIREGUARD.value)?.join()
                }
                dashboardViewModel.accessPoint = tunnelDetail.endpoint
                val config = Helper.replaceFileData(
                    context,
                    Helper.readFile(context, "file", FileConstant.WG_CONFIG),
                    tunnelDetail
                )
                file.writeText(config)
                // Tunnels left from an earlier slot go first, so the imported one is tunnels[0].
                Application.tunnelManager.getTunnels().toList().forEach { it.deleteAsync() }
                TunnelImporter.importTunnel(fragmentActivity.contentResolver, FileUtils.getUri(file)) {
                    Log.i(TAG, "loadTunnel importTunnel $it")
                }
                tunnelToggle()
            } catch (e: Exception) {
                showSnackbar(getStringSafe(R.string.error_msg), true)
                getTunnelDetail()
            }
        }
    }

    /**
     * Brings the WireGuard tunnel up when it is down; when it is up, takes it down by deleting the
     * tunnels. The status follows (response / getTunnelDetail).
     */
    fun tunnelToggle() {
        dashboardViewModel.setUpdateNotification(true)
        val fragmentActivity = activity ?: return
        fragmentActivity.lifecycleScope.launch {
            val list = tunnels ?: Application.tunnelManager.getTunnels()
            if (list.isEmpty()) {
                showSnackbar(getStringSafe(R.string.error_msg), true)
                getTunnelDetail()
            } else if (Application.tunnelManager.getTunnelState(list[0]) != Tunnel.State.UP) {
                setTunnelState(list[0], true)
            } else {
                try {
                    val futureList = list.toList().map { tunnel ->
                        async(SupervisorJob()) { tunnel.deleteAsync() }
                    }
                    Helper.onTunnelDeletionFinished(fragmentActivity, futureList.awaitAll().size, null)
                } catch (e: Throwable) {
                    Helper.onTunnelDeletionFinished(fragmentActivity, 0, e)
                }
                getTunnelDetail()
            }
        }
    }

    /**
     * Reads the WireGuard tunnel's state and shows it.
     */
    fun getTunnelDetail() {
        val list = tunnels ?: Application.tunnelManager.getTunnels()
        if (list.isNotEmpty()) {
            val fragmentActivity = activity ?: return
            fragmentActivity.lifecycleScope.launch {
                state = Application.tunnelManager.getTunnelState(list[0])
                if (state == Tunnel.State.UP) uiTunnelUp() else uiTunnelDown()
            }
        } else {
            uiTunnelDown()
        }
    }

    fun uiTunnelUp() = uiTunnelUp(dashboardViewModel::isWireGuardConnected, "uiTunnelUp")

    fun uiTunnelDown() = uiTunnelDown(dashboardViewModel::isWireGuardConnected, "uiTunnelDown")

    /** The shown state of a tunnel that came up; [connected] is its protocol's flag, [from] names the caller in crash keys. */
    private fun uiTunnelUp(connected: KMutableProperty0<Boolean>, from: String) {
        activity?.runOnUiThread {
            setStatusUi(true)
            showProgressbar(false)
        }
        Thread {
            // The service starts once per connection: the flag is set first.
            if (!connected.get()) {
                connected.set(true)
                CrashlyticsHelper.setCallingFromKey("$TAG $from ServerPing")
                actionOnService(Actions.START)
                if (isFreeOrGuest()) {
                    CrashlyticsHelper.setCallingFromKey("$TAG $from NDK")
                    parentActivity?.actionOnNDKService(Actions.STOPNOTIFICATION)
                }
            }
            locateIp(true)
        }.start()
    }

    private fun uiTunnelDown(connected: KMutableProperty0<Boolean>, from: String) {
        activity?.runOnUiThread {
            setStatusUi(false)
            showProgressbar(false)
        }
        Thread {
            val context = context
            if (context != null) {
                val preferenceManager = PreferenceManager(context)
                // Both flags are cleared first, so a repeated call does not stop the service again.
                if (connected.get() || preferenceManager.isFromLogout) {
                    connected.set(false)
                    preferenceManager.isFromLogout = false
                    CrashlyticsHelper.setCallingFromKey("$TAG $from ServerPing")
                    actionOnService(Actions.STOP)
                    if (isFreeOrGuest()) {
                        CrashlyticsHelper.setCallingFromKey("$TAG $from NDK")
                        parentActivity?.actionOnNDKService(Actions.START)
                    }
                }
            }
            connected.set(false)
            if (dashboardViewModel.isMockOn) {
                stopMockingLocation()
            }
            locateIp(false)
        }.start()
    }

    /************************************************ AMNEZIAWG *********************************************************/

    /**
     * AmneziaWG counterpart of loadTunnel.
     */
    fun loadTunnelAWG(context: Context) {
        val fragmentActivity = activity
        if (fragmentActivity == null) {
            Thread { getTunnelDetailAWG() }.start()
            return
        }
        fragmentActivity.lifecycleScope.launch {
            try {
                val file = File(context.getExternalFilesDir("file"), FileConstant.AWG_CONFIG)
                if (!file.exists()) {
                    Helper.downloadConfigFile(context, VPNProtocol.AMNEZIA_WG.value)?.join()
                }
                dashboardViewModel.accessPoint = tunnelDetail.endpoint
                val config = AWGHelper.replaceFileData(
                    context,
                    AWGHelper.readFile(context, "file", FileConstant.AWG_CONFIG),
                    tunnelDetail
                )
                file.writeText(config)
                Application.tunnelManagerAWG.getTunnels().toList().forEach { it.deleteAsync() }
                com.fentalia.amnezia.util.TunnelImporter.importTunnel(
                    fragmentActivity.contentResolver,
                    FileUtils.getUri(file)
                ) {
                    Log.i(TAG, "loadTunnelAWG importTunnel $it")
                }
                tunnelToggleAWG()
            } catch (e: Exception) {
                showSnackbar(getStringSafe(R.string.error_msg), true)
                getTunnelDetailAWG()
            }
        }
    }

    /**
     * AmneziaWG counterpart of tunnelToggle.
     */
    fun tunnelToggleAWG() {
        dashboardViewModel.setUpdateNotification(true)
        val fragmentActivity = activity ?: return
        fragmentActivity.lifecycleScope.launch {
            val list = tunnelsAWG ?: Application.tunnelManagerAWG.getTunnels()
            if (list.isEmpty()) {
                showSnackbar(getStringSafe(R.string.error_msg), true)
                getTunnelDetailAWG()
            } else if (Application.tunnelManagerAWG.getTunnelState(list[0]) != org.amnezia.awg.backend.Tunnel.State.UP) {
                setTunnelStateAWG(list[0], true)
            } else {
                try {
                    val futureList = list.toList().map { tunnel ->
                        async(SupervisorJob()) { tunnel.deleteAsync() }
                    }
                    AWGHelper.onTunnelDeletionFinished(fragmentActivity, futureList.awaitAll().size, null)
                } catch (e: Throwable) {
                    AWGHelper.onTunnelDeletionFinished(fragmentActivity, 0, e)
                }
                getTunnelDetailAWG()
            }
        }
    }

    fun getTunnelDetailAWG() {
        val list = tunnelsAWG ?: Application.tunnelManagerAWG.getTunnels()
        if (list.isNotEmpty()) {
            val fragmentActivity = activity ?: return
            fragmentActivity.lifecycleScope.launch {
                stateAWG = Application.tunnelManagerAWG.getTunnelState(list[0])
                if (stateAWG == org.amnezia.awg.backend.Tunnel.State.UP) uiTunnelUpAWG() else uiTunnelDownAWG()
            }
        } else {
            uiTunnelDownAWG()
        }
    }

    fun uiTunnelUpAWG() = uiTunnelUp(dashboardViewModel::isAwgConnected, "uiTunnelUpAWG")

    fun uiTunnelDownAWG() = uiTunnelDown(dashboardViewModel::isAwgConnected, "uiTunnelDownAWG")

    /************************************************ OPENVPN *********************************************************/

    private fun initializeConnectVPNHelper() {
        connectVPNHelper = ConnectVPNHelper(context, lifecycleScope)
            .setResultCallback(mConnectVPNCallback)
    }

    /**
     * Runs action once the OpenVPN service is bound: at once when it is, else 4 s after binding
     * starts.
     */
    private fun withOpenVPNService(action: () -> Unit) {
        if (connectVPNHelper == null) initializeConnectVPNHelper()
        var connectionDelay = 0L
        if (connectVPNHelper?.isServiceBind != true) {
            connectionDelay = 4000
            Thread {
                connectVPNHelper?.bindOpenVPNConnectionService()
            }.start()
        }
        Handler(Looper.getMainLooper()).postDelayed({ action() }, connectionDelay)
    }

    /**
     * Ends the OpenVPN connection; the status report NOPROCESS then shows it down.
     */
    fun disconnectOpenVPN() {
        withOpenVPNService {
            val service = connectVPNHelper?.mService
            if (service != null) {
                service.disconnect()
            } else {
                showProgressbar(false)
            }
        }
    }

    /**
     * Pings the OpenVPN servers and connects the selected slot to the fastest one. A guest
     * connects to the free server chosen in the guest IP settings.
     */
    private fun connectOpenVPNFastest() {
        dashboardViewModel.setIsJsMapUpdated(false)
        if (dashboardViewModel.isGuestMode) {
            val host = dashboardViewModel.selectedFreeHost.endPoint
            tunnelDetail.endpoint = if (host.isNotEmpty()) host else dashboardViewModel.accessPoint
            connectVPNHelper?.setServerName(tunnelDetail, dashboardViewModel.selectedIpType)
            connectOpenVPN()
            return
        }
        dashboardViewModel.clearServerRtt()
        dashboardViewModel.getServerRtt(serverList) { result ->
            when (result) {
                is APIResult.Success -> {
                    val serverRtt = dashboardViewModel.serverRtt
                    if (serverRtt.isNotEmpty()) {
                        tunnelDetail.endpoint = serverRtt[0].endPoint
                        dashboardViewModel.accessPoint = tunnelDetail.endpoint
                        connectVPNHelper?.setServerName(tunnelDetail, dashboardViewModel.selectedIpType)
                        connectOpenVPN()
                    } else {
                        showProgressbar(false)
                        showSnackbar(getStringSafe(R.string.error_msg), true)
                    }
                }

                is APIResult.Failure -> {
                    showProgressbar(false)
                    showSnackbar(getStringSafe(R.string.error_msg), true)
                }

                APIResult.InProgress -> {
                }
            }
        }
    }

    /**
     * Starts the stored profile, or makes one first (request 8).
     */
    private fun connectOpenVPN() {
        if (dashboardViewModel.isOpenVpnProfileAdd) {
            connectVPNHelper?.startOpenVPN()
        } else {
            connectVPNHelper?.prepareStartProfile(8)
        }
    }

    private fun openVPNUi(isConnected: Boolean) {
        setStatusUi(isConnected)
        showProgressbar(false)
        Thread { locateIp(isConnected) }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2, 7, 8, 9 -> connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
                3 -> {
                    connectVPNHelper?.onActivityResult(requestCode, resultCode, data)
                    dashboardViewModel.vpnTimeStamp = System.currentTimeMillis().toString()
                    dashboardViewModel.setTotalUsage()
                    if (isFreeOrGuest()) {
                        CrashlyticsHelper.setCallingFromKey("$TAG START_PROFILE_BYUUID")
                        parentActivity?.actionOnNDKService(Actions.STOPNOTIFICATION)
                    }
                }
            }
        } else if (requestCode in listOf(2, 3, 7, 8, 9)) {
            // The VPN permission was refused: the connect ends here.
            showProgressbar(false)
        }
    }

    /************************************************ OTHER *********************************************************/

    /**
     * Shows the current protocol's tunnel state.
     */
    private fun refreshTunnelState() {
        when (dashboardViewModel.currentVpnProtocol) {
            VPNProtocol.WIREGUARD.value -> getTunnelDetail()
            VPNProtocol.AMNEZIA_WG.value -> getTunnelDetailAWG()
            else -> {
                val isConnected = dashboardViewModel.isOpenVPNConnected
                setStatusUi(isConnected)
                Thread { locateIp(isConnected) }.start()
            }
        }
    }

    /**
     * Shows the public IP address and looks up its place for the map. Runs off the main thread.
     */
    fun locateIp(isActive: Boolean) {
        val ip = Helper.getExternalIpAddress(dashboardViewModel)
        activity?.runOnUiThread {
            if (ip.isNotBlank()) binding?.tvIpAddress?.text = ip
        }
        getAddressFromIPCall = 0
        getAddressFromIP(ip, isActive, true)
    }

    fun getAddressFromIP(ip: String, isActive: Boolean, updateCountry: Boolean) {
        if (ip.isBlank()) return
        activity?.runOnUiThread {
            accountViewModel.getIpApi(ip, GetAddressFromIpResultHandler(updateCountry, this, ip, isActive))
        }
    }

    /** Marks the country on the map (JavaScript of the page in wvMap). */
    fun jsMapCountry(countryCode: String) {
        activity?.runOnUiThread {
            binding?.wvMap?.evaluateJavascript("setCountry(${JSONObject.quote(countryCode)})", null)
        }
        dashboardViewModel.setIsJsMapUpdated(true)
    }

    /** Puts the location's tooltip on the map and keeps the location. */
    fun jsMapToolTip(latLong: CurrentLatLong) {
        dashboardViewModel.currentLatLong = latLong
        val script = "setToolTip(${latLong.latitude}, ${latLong.longitude}, " +
                "${JSONObject.quote(latLong.ip)}, ${JSONObject.quote(latLong.cityName)}, " +
                "${JSONObject.quote(latLong.countryName)}, ${JSONObject.quote(latLong.isp)})"
        activity?.runOnUiThread {
            binding?.wvMap?.evaluateJavascript(script, null)
        }
    }

    fun applyLocation(latitude: Double, longitude: Double) {
        mockLocation.startMockLocationUpdates(latitude, longitude)
    }

    private fun stopMockingLocation() {
        mockLocation.stopMockLocationUpdates()
    }

    fun loadBanner() {
        loadBannerAds(AdRequest.Builder().build())
    }

    /**
     * The server and IP-type cards open the slot's settings: the guest IP settings for guests, the
     * selected slot's IP settings otherwise.
     */
    private fun openSlotSettings() {
        val fragmentActivity = activity ?: return
        if (dashboardViewModel.isGuestMode) {
            if (!Helper.isNetworkAvailable(fragmentActivity)) {
                showSnackbar(getString(R.string.network_error_msg), true)
                return
            }
            startActivityForResult(Intent(fragmentActivity, GuestIpSettingActivity::class.java), REQUEST_SLOT_SETTING)
        } else {
            val ipType = dashboardViewModel.selectedIpType
            val intent = Intent(fragmentActivity, IpSettingActivity::class.java)
            intent.putExtra("editSlot", if (ipType.isSelected) "yes" else "no")
            intent.putExtra("editSlotModel", ipType)
            startActivityForResult(intent, REQUEST_SLOT_SETTING)
        }
        fragmentActivity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    /** Shown on the main thread; callers may be on any thread. */
    fun showSnackbar(message: String, isSimple: Boolean) {
        activity?.runOnUiThread {
            val fragmentActivity = activity ?: return@runOnUiThread
            binding?.let { currentBinding ->
                if (isSimple) {
                    Utilities.showSnackBar(currentBinding.root, message)
                } else {
                    Utilities.showSnackBar(currentBinding.root, message, fragmentActivity)
                }
            }
        }
    }

    fun showProgressbar(show: Boolean) {
        activity?.runOnUiThread {
            binding?.progressBar?.visibility = if (show) View.VISIBLE else View.GONE
            binding?.ClConnectCheck?.visibility = if (show) View.VISIBLE else View.GONE
            binding?.ivSwitch?.isEnabled = !show
        }
    }

    /**
     * STOP stops ServerPingService; any other action starts it with the action's name.
     */
    private fun actionOnService(action: Actions) {
        CrashlyticsHelper.setServiceKey("ServerPingService")
        CrashlyticsHelper.setStatusKey(action.name)
        val context = context ?: return
        try {
            if (action != Actions.STOP) {
                val intent = Intent(context, ServerPingService::class.java)
                intent.action = action.name
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CrashlyticsHelper.setMessageKey("$TAG startForegroundService")
                    context.startForegroundService(intent)
                } else {
                    CrashlyticsHelper.setMessageKey("$TAG startService")
                    context.startService(intent)
                }
            } else {
                CrashlyticsHelper.setMessageKey("$TAG stopService")
                context.stopService(Intent(context, ServerPingService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkBatteryOptimizationForApp(context: Context) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (pm.isIgnoringBatteryOptimizations(context.packageName)) {
            PreferenceManager(context).isPowerSavingEnabled = true
        }
    }

    private fun askForWhiteListApp() {
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                val context = context ?: return@postDelayed
                PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(context)?.let {
                    startActivity(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 200)
    }

    private fun isOpenVPNProtocol(): Boolean =
        dashboardViewModel.currentVpnProtocol == VPNProtocol.OPENVPN_TCP.value ||
                dashboardViewModel.currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value

    private fun isProtocolConnected(): Boolean = when (dashboardViewModel.currentVpnProtocol) {
        VPNProtocol.WIREGUARD.value -> dashboardViewModel.isWireGuardConnected
        VPNProtocol.AMNEZIA_WG.value -> dashboardViewModel.isAwgConnected
        else -> dashboardViewModel.isOpenVPNConnected
    }

    private fun isFreeOrGuest(): Boolean =
        dashboardViewModel.packageName == "Free VPN" || dashboardViewModel.isGuestMode

    /** Resources of a detached fragment throw; callbacks may arrive after the detach. */
    private fun getStringSafe(resId: Int): String = context?.getString(resId) ?: ""

    override fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?) {
    }

    override fun onSelectedTunnelChangedAWG(
        oldTunnel: com.fentalia.amnezia.model.ObservableTunnel?,
        newTunnel: com.fentalia.amnezia.model.ObservableTunnel?
    ) {
    }

    /** The WireGuard tunnel was set up or down (also after the VPN permission dialog). */
    override fun response(state: Tunnel.State) {
        getTunnelDetail()
    }

    override fun responseAWG(state: org.amnezia.awg.backend.Tunnel.State) {
        getTunnelDetailAWG()
    }

    companion object {
        /** The map page shown in wvMap; jsMapCountry / jsMapToolTip call its functions. */
        const val MAP_URL = "file:///android_asset/map.html"

        const val REQUEST_SLOT_SETTING = 288
    }
}
