package com.fentalia.ui.screen.dashboard

import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.entity.vpn.DnsServer
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.databinding.ActivitySettingBinding
import com.fentalia.ui.adapter.ipsetting.PopWindowAdapter
import com.fentalia.ui.screen.account.WebViewLoadActivity
import com.fentalia.ui.screen.profile.LoadTunnelCoroutine
import com.fentalia.ui.screen.profile.TunnelDnsLoadCoroutine
import com.fentalia.ui.screen.splitting.SplittingTunnelActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.FileUtils
import com.fentalia.util.Log
import com.fentalia.util.MockLocationImpl
import com.fentalia.util.Utilities
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.activityvpn.LogViewerActivity
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.fentalia.vpn.utilvpn.ErrorMessages
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Settings tab of DashboardActivity: feature switches, DNS choice, VPN protocol, mock location and
 * system VPN settings. Most setting changes end in reconnect(), which rebuilds the WireGuard
 * tunnel from the stored values.
 */
class SettingsFragment : BaseFragment(), View.OnClickListener, PopWindowAdapter.PopItemClick {
    /**
     * Prefix for every log line this screen writes, so its entries can be filtered together.
     */
    companion object {
        private const val TAG = "SettingActivity:"
    }

    /**
     * Assigned in onCreateView and read by almost every method here, so no listener or callback
     * may run before the view exists.
     */
    private lateinit var binding: ActivitySettingBinding
    /**
     * Holds every setting this screen reads and writes; reconnect() copies from it into
     * tunnelDetail, so a value must be stored here before reconnect() is called for it to reach
     * the tunnel.
     */
    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var profileViewModel: ProfileViewModel
    /**
     * Used only for the IP-to-coordinates lookup in getIpApi().
     */
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Display names parsed by setDnsData(); a popup position is used as an index into
     * dnsValueMain.
     */
    val dnsNameMain = ArrayList<String>()
    /**
     * The tunnel manager's list; reconnect() and tunnelToggle() take every entry down, while
     * tunnelToggle(), setFirstTunnel() and getTunnelDetail() bring up or read only the entry at
     * index 0.
     */
    lateinit var tunnels: ObservableKeyedArrayList<String, ObservableTunnel>
    /**
     * Hostnames parsed from dataClosetVpnServer; reconnect() narrows them to the BitTorrent or
     * non-BitTorrent subset, and connect() compares RTT endpoints against exactly that subset.
     */
    private var serverList = ArrayList<String>()
    /**
     * Addresses parallel to dnsNameMain, taken from the part after '=' of each entry in
     * setDnsData().
     */
    private val dnsValueMain = ArrayList<String>()
    /**
     * Candidate DNS servers for smart streamer or parental control, kept as parallel lists so one
     * index pairs a name with its address.
     */
    val dnsNameList = ArrayList<String>()
    /**
     * The IPv4 addresses handed to getDnsServerRtt(); pingDns() looks the reported fastest address
     * up here to find its display name at the same index.
     */
    val dnsValueList = ArrayList<String>()
    /**
     * Created in onViewCreated with the view's context; starts and stops the fake coordinates
     * behind the mock location switch.
     */
    lateinit var mockLocation: MockLocationImpl
    /**
     * Rows of the protocol popup, refilled from the vpnProtocolList string array on every
     * setDnsData() call, so the popup has no rows until the DNS list request has first answered.
     */
    private var vpnProtocolList = ArrayList<String>()
    /**
     * One instance shared for the fragment's life: reconnect() fills its settings, connect() sets
     * its endpoint, and loadTunnel() writes all of it into the config file.
     */
    private val tunnelDetail = TunnelDetail()
    /**
     * Replaced by each showPopup() call.
     */
    lateinit var popAdapter: PopWindowAdapter
    /**
     * Holds the popup built last by showPopup(); both item-click handlers dismiss this one before
     * acting on the choice.
     */
    lateinit var popWindow: PopupWindow
    /**
     * job must be declared before scope, because the coroutineContext getter reads it while scope
     * is being initialised.
     */
    private val job = Job()
    /**
     * Used for the DNS ping in pingDns() and the config load in connect(); the tunnel state
     * changes elsewhere in this class go through lifecycleScope instead.
     */
    private val scope = CoroutineScope(coroutineContext)
    /**
     * Coordinates from the last successful IP lookup in getIpApi(), pushed by applyMockLocation().
     * Both start at 0.0, which getIpApi() treats as no location.
     */
    var latitude = 0.0
    var longitude = 0.0

    /**
     * A getter, so each read builds job + Dispatchers.Main again; coroutines in scope run on the
     * main thread under the shared job.
     */
    val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = ActivitySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //the system VPN settings are not offered on TV
        if (isTv()) {
            binding.cvKillSwitchNative.visibility = View.GONE
        } else {
            binding.cvKillSwitchNative.visibility = View.VISIBLE
        }
        // init() runs before setListener(), so the stored flags are written to the switches before
        // any change listener exists; the other way round, each assignment would fire its listener
        // and call reconnect().
        init()
        setListener()
        mockLocation = MockLocationImpl(view.context)
        try {
            // tunnels is assigned asynchronously. Any read of it before this coroutine has run
            // throws, because it is lateinit.
            lifecycleScope.launch {
                tunnels = Application.getTunnelManager().getTunnels()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the mode the device currently runs in from the UI mode service, so the native kill
     * switch row is hidden whenever the app runs in television mode.
     */
    private fun isTv(): Boolean =
        (requireContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
                Configuration.UI_MODE_TYPE_TELEVISION

    fun init() {
        // Scoped to the activity, so the state is shared with the dashboard's other tabs.
        dashboardViewModel = ViewModelProvider(requireActivity())[DashboardViewModel::class.java]
        profileViewModel = ViewModelProvider(requireActivity())[ProfileViewModel::class.java]
        accountViewModel = ViewModelProvider(requireActivity())[AccountViewModel::class.java]

        val servers = dashboardViewModel.dataClosetVpnServer
        // A blank list leaves the previous serverList in place. Example: "a.x, b.x,a.x" becomes
        // ["a.x", "b.x"].
        if (!servers.isBlank()) {
            serverList.clear()
            for (server in servers.split(",").distinct().toMutableList()) {
                serverList.add(server.trim())
            }
        }
        // Starts the DNS list request; the popup lists and the current DNS label are filled only
        // when it answers, in setDnsData().
        loadDnsList()
        registerForContextMenu(binding.tvCurrentDns)

        // Each switch is set from its stored flag and its background is updated right after,
        // because setSwitchBackground() reads isChecked to choose the drawable.
        binding.switchSmartStr.isChecked = dashboardViewModel.isSmartStreamerOn
        setSwitchBackground(binding.switchSmartStr)
        binding.switchParentalControl.isChecked = dashboardViewModel.isParentalControlOn
        setSwitchBackground(binding.switchParentalControl)
        binding.switchBitTorrent.isChecked = dashboardViewModel.isBitTorrentServerOn
        setSwitchBackground(binding.switchBitTorrent)
        binding.switchReconnect.isChecked = dashboardViewModel.isRebootOn
        setSwitchBackground(binding.switchReconnect)
        binding.switchIpv6.isChecked = dashboardViewModel.isIpv6LeakProtOn
        setSwitchBackground(binding.switchIpv6)
        // The override note is shown while the IPv6 choice is the user's own; unticking it hands
        // the choice back to the slot's setting at the next refresh.
        showIpv6Override(dashboardViewModel.isIpv6LeakProOverride)
        binding.switchMockLocation.isChecked = dashboardViewModel.isMockOn
        setSwitchBackground(binding.switchMockLocation)
        // An empty stored protocol leaves the label with the text it already has.
        if (dashboardViewModel.currentVpnProtocol.isNotEmpty()) {
            binding.tvCurrentVpnProto.text = dashboardViewModel.currentVpnProtocol
        }

        // Guests get a banner, shown once it has loaded.
        if (dashboardViewModel.isGuestMode) {
            val adRequest = AdRequest.Builder().build()
            binding.adView.loadAd(adRequest)
            // The listener is attached after loadAd(); only onAdLoaded makes the view visible, so
            // a load that never succeeds leaves its visibility unchanged.
            binding.adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.adView.visibility = View.VISIBLE
                }
            }
        } else {
            binding.adView.visibility = View.GONE
        }
    }

    /**
     * The checkbox and its note are shown and hidden together, so a user can clear the override
     * through the checkbox but can set it only by toggling the IPv6 switch.
     */
    private fun showIpv6Override(isOverride: Boolean) {
        binding.checkBox.isChecked = isOverride
        binding.checkBox.visibility = if (isOverride) View.VISIBLE else View.GONE
        binding.tvOverride.visibility = if (isOverride) View.VISIBLE else View.GONE
    }

    fun setListener() {
        // Registered with viewLifecycleOwner, so the callback is removed when this fragment's view
        // is destroyed and back presses then return to the activity's own handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()
            }
        })

        // All these rows share onClick(), which tells them apart by comparing the clicked view
        // with each binding field.
        binding.ivBack.setOnClickListener(this)
        binding.tvCurrentDns.setOnClickListener(this)
        binding.cvChooseDns.setOnClickListener(this)
        binding.cvLogFile.setOnClickListener(this)
        binding.switchMockLocation.setOnClickListener(this)
        binding.cvKillSwitchNative.setOnClickListener(this)
        binding.ivKillSwitchInfo.setOnClickListener(this)
        binding.cvsplitTunnel.setOnClickListener(this)
        binding.cvConfigFile.setOnClickListener(this)
        binding.cvVpnProtocol.setOnClickListener(this)
        binding.ivTroubleDnsInfo.setOnClickListener(this)
        binding.tvTroubleDns.setOnClickListener(this)

        // Assigning isChecked inside this listener calls it again when the value changes.
        // Unchecking here therefore re-enters with isChecked false.
        binding.switchSmartStr.setOnCheckedChangeListener { _, isChecked ->
            //smart streamer and parental control can not be active together
            if (dashboardViewModel.isParentalControlOn) {
                // This reset re-enters the listener with isChecked false, and that pass takes this
                // same branch again because the parental flag is still stored as on.
                binding.switchSmartStr.isChecked = false
                setSwitchBackground(binding.switchSmartStr)
                Utilities.showSnackBar(
                    binding.cvRootSetting,
                    resources.getString(R.string.error_disable_parental_control)
                )
            } else {
                if (isChecked) {
                    // The smart streamer flag is not stored yet. pingDns() stores it only after a
                    // fastest DNS is reported, and cancelling the dialog unchecks the switch.
                    showSmartDialog()
                } else {
                    // The flag is stored before reconnect(), so tunnelDetail.isSmartStreamerUser
                    // is false in the rebuilt config.
                    dashboardViewModel.isSmartStreamerOn = false
                    // Leaving the mode falls back to Google DNS. The value holds two
                    // comma-separated addresses.
                    dashboardViewModel.currentDnsServer = "Google"
                    dashboardViewModel.currentDnsValue = "8.8.8.8,8.8.4.4"
                    binding.tvCurrentDns.text = "Google"
                    reconnect()
                }
                setSwitchBackground(binding.switchSmartStr)
            }
        }

        binding.switchParentalControl.setOnCheckedChangeListener { _, isChecked ->
            if (dashboardViewModel.isSmartStreamerOn) {
                binding.switchParentalControl.isChecked = false
                setSwitchBackground(binding.switchParentalControl)
                Utilities.showSnackBar(
                    binding.cvRootSetting,
                    resources.getString(R.string.error_disable_smart_str)
                )
            } else {
                if (isChecked) {
                    // The parental flag is stored only in pingDns(), once the server list has
                    // loaded and a fastest DNS is known.
                    loadParentalDnsServers()
                } else {
                    dashboardViewModel.isParentalControlOn = false
                    dashboardViewModel.currentDnsServer = "Google"
                    dashboardViewModel.currentDnsValue = "8.8.8.8,8.8.4.4"
                    binding.tvCurrentDns.text = "Google"
                    reconnect()
                }
                setSwitchBackground(binding.switchParentalControl)
            }
        }

        // The flag is stored before reconnect() because reconnect() reads it to keep either the
        // hostnames containing ".bt." or all the others.
        binding.switchBitTorrent.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.isBitTorrentServerOn = isChecked
            setSwitchBackground(binding.switchBitTorrent)
            reconnect()
        }

        binding.switchIpv6.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.isIpv6LeakProtOn = isChecked
            // Marked as the user's own choice, so a slot refresh does not overwrite it.
            dashboardViewModel.isIpv6LeakProOverride = true
            showIpv6Override(true)
            setSwitchBackground(binding.switchIpv6)
            reconnect()
        }

        // The stored flag ends up in tunnelDetail.isRebootAllow when reconnect() copies the
        // settings.
        binding.switchReconnect.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.isRebootOn = isChecked
            setSwitchBackground(binding.switchReconnect)
            reconnect()
        }

        // Only the override flag and its visibility change here; the IPv6 value and the tunnel
        // stay as they are, so no reconnect() follows.
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.isIpv6LeakProOverride = isChecked
            showIpv6Override(isChecked)
        }

        binding.switchMockLocation.setOnCheckedChangeListener { _, isChecked ->
            binding.progressBar.visibility = View.VISIBLE
            // The progress and touch block set here are lifted by enableMockLocation() or
            // resetMockLocation(), which the permission, app-op and lookup paths end in.
            Utilities.setNotTouchFlag(requireActivity().window)
            if (isChecked) {
                setSwitchBackground(binding.switchMockLocation)
                // Request code 105 is matched in onRequestPermissionsResult.
                checkPermission("android.permission.ACCESS_FINE_LOCATION", 105)
            } else {
                stopMockLocation()
            }
        }
    }

    /**
     * Branches are tested in order; the final else covers the rows that start an activity, and
     * returns early for the native kill switch row and for any view not matched.
     */
    override fun onClick(view: View?) {
        if (view == binding.ivBack) {
            onBack()
        } else if (view == binding.tvCurrentDns || view == binding.cvChooseDns) {
            //dns can not be changed manually while smart streamer or parental control is on
            if (!dashboardViewModel.isSmartStreamerOn) {
                if (!dashboardViewModel.isParentalControlOn) {
                    // The rows are dnsNameMain and the itemClick default is this fragment, so a
                    // choice arrives in the DNS popItemClick() below.
                    showPopup(dnsNameMain).showAsDropDown(
                        binding.tvCurrentDns,
                        -resources.getDimensionPixelSize(R.dimen.setting_popup_margin),
                        0,
                        Gravity.START
                    )
                }
            }
        } else if (view == binding.cvVpnProtocol) {
            // The protocol decides what the dashboard brings down on disconnect, so it is changed
            // only while no VPN is connected; the next connect uses it.
            if (dashboardViewModel.isWireGuardConnected || dashboardViewModel.isAwgConnected || dashboardViewModel.isOpenVPNConnected) {
                Toast.makeText(requireContext(), resources.getString(R.string.disconnect_vpn), Toast.LENGTH_SHORT).show()
            } else {
                showPopup(vpnProtocolList, protocolItemClick).showAsDropDown(
                    binding.tvCurrentVpnProto,
                    -resources.getDimensionPixelSize(R.dimen.setting_popup_margin),
                    0,
                    Gravity.START
                )
            }
        } else if (view == binding.ivTroubleDnsInfo || view == binding.tvTroubleDns) {
            // A plain information dialog; OK only dismisses it and no setting changes.
            val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme).create()
            dialog.setTitle(getString(R.string.troubleshoot))
            dialog.setMessage(getString(R.string.trrouble_pop_up_msg))
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialog.show()
        } else {
            // Every branch that reaches startActivity() below assigns intent exactly once; the
            // branches that do not assign it return first.
            val intent: Intent
            if (view == binding.ivKillSwitchInfo) {
                intent = Intent(requireContext(), WebViewLoadActivity::class.java)
                intent.putExtra("webViewLoad", "killSwitchInfo")
            } else if (view == binding.cvLogFile) {
                intent = Intent(requireContext(), LogViewerActivity::class.java)
            } else if (view == binding.cvConfigFile) {
                intent = Intent(requireContext(), ConfigFileActivity::class.java)
            } else if (view == binding.cvsplitTunnel) {
                // The plan check compares against a localised string resource, so both values must
                // come from the same locale. A guest is on the free plan too.
                if (dashboardViewModel.isGuestMode || dashboardViewModel.packageName == resources.getString(R.string.free_vpn)) {
                    showSnackbar(resources.getString(R.string.this_feature_not_availaible), true)
                    return
                }
                intent = Intent(requireContext(), SplittingTunnelActivity::class.java)
            } else {
                if (view == binding.cvKillSwitchNative) {
                    showKillSwitchDialog()
                }
                // System settings open without the custom transition. Views not handled above do
                // nothing.
                return
            }
            startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        }
    }

    /**
     * Explains the system's block-connections setting. Going on stores the kill switch, so the
     * next WireGuard config routes all traffic (a connected tunnel is rebuilt now), and opens the
     * system VPN settings.
     */
    private fun showKillSwitchDialog() {
        // Both findViewById results are asserted non-null, so dialog_kill_switch_native must
        // contain tvCancel and tvOk.
        val dialog = Dialog(requireContext(), R.style.DialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_kill_switch_native, null)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)!!
        val tvOk = view.findViewById<TextView>(R.id.tvOk)!!
        dialog.setContentView(view)
        dialog.show()
        tvCancel.setOnClickListener { dialog.dismiss() }
        tvOk.setOnClickListener {
            dialog.dismiss()
            // reconnect() runs only when the kill switch was off, so accepting the dialog again
            // does not rebuild the tunnel; this screen never turns the kill switch off.
            if (!dashboardViewModel.isKillSwitchOn) {
                dashboardViewModel.isKillSwitchOn = true
                reconnect()
            }
            val vpnIntent: Intent
            // From API 24 the VPN_SETTINGS action is used. Older releases use the legacy
            // action and need FLAG_ACTIVITY_NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                vpnIntent = Intent("android.settings.VPN_SETTINGS")
            } else {
                vpnIntent = Intent("android.net.vpn.SETTINGS")
                vpnIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Opened right after reconnect() has started, so the tunnel rebuild and the delayed
            // connect() go on while the system screen is in front.
            startActivity(vpnIntent)
        }
    }

    fun onBack() {
        // The settings tab closes the dashboard, as the other tabs do.
        requireActivity().finish()
        // The transition is set directly after finish() so it applies to closing the activity.
        requireActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    fun loadDnsList() {
        // Success and Failure both fall through to setDnsData(). InProgress and any other state
        // return before it.
        dashboardViewModel.getDnsList {
            if (it is APIResult.Success) {
                binding.progressBar.visibility = View.GONE
                Utilities.clearNotTouchFlag(requireActivity().window)
            } else {
                if (it !is APIResult.Failure) {
                    if (it == APIResult.InProgress) {
                        binding.progressBar.visibility = View.VISIBLE
                        Utilities.setNotTouchFlag(requireActivity().window)
                    }
                    return@getDnsList
                }
                Utilities.showSnackBar(binding.cvRootSetting, it.message.toString())
                binding.progressBar.visibility = View.GONE
                Utilities.clearNotTouchFlag(requireActivity().window)
            }
            setDnsData()
        }
    }

    /**
     * Rebuilds the DNS popup lists from dataDnsServer, refreshes the protocol rows and sets the
     * DNS label; called when the DNS list answers and again after a failed smart or parental
     * request.
     */
    fun setDnsData() {
        //entries come as "name=value" separated by spaces, '#' stands for a space in the name
        val list = dashboardViewModel.dataDnsServer.split(" ")
        // Both lists are rebuilt together, so a popup position stays a valid index into
        // dnsValueMain.
        dnsNameMain.clear()
        dnsValueMain.clear()
        if (list.isNotEmpty()) {
            for (i in 0 until list.size) {
                val item = list[i].split("=")
                // An empty dataDnsServer splits into a single empty entry, which has no '=' and is
                // skipped. For "A#B=x=y" the name is "A B" and the value "x", because text after a
                // second '=' is dropped.
                if (item.size > 1) {
                    dnsNameMain.add(item[0].replace("#", " "))
                    dnsValueMain.add(item[1])
                }
            }
        }
        // Loaded here rather than in init(), so it is refreshed every time the DNS data is
        // applied.
        val stringArray = resources.getStringArray(R.array.vpnProtocolList)
        vpnProtocolList = ArrayList(stringArray.toList())

        if (dashboardViewModel.currentDnsServer.isNotEmpty()) {
            // Stored names may still use '#' for a space.
            binding.tvCurrentDns.text = dashboardViewModel.currentDnsServer.replace("#", " ")
        } else {
            if (dashboardViewModel.dataDnsServer.isEmpty()) {
                return
            }
            // This only displays the first parsed entry; nothing is saved until the user picks
            // one.
            binding.tvCurrentDns.text = dnsNameMain[0]
        }
    }

    /**
     * Builds a new popup on each call, holding a RecyclerView of the given rows, and stores it in
     * popWindow for the click handler; the caller positions and shows it.
     */
    fun showPopup(list: ArrayList<String>, itemClick: PopWindowAdapter.PopItemClick = this): PopupWindow {
        popWindow = PopupWindow(requireContext())
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.draw_back_popup_window))
        val view = RecyclerView(requireContext())
        view.layoutManager = LinearLayoutManager(requireContext())
        view.overScrollMode = View.OVER_SCROLL_NEVER
        popAdapter = PopWindowAdapter(requireContext(), list, itemClick)
        view.adapter = popAdapter
        // Focusable lets a tap outside the popup or the back key dismiss it.
        popWindow.isFocusable = true
        // The width comes from a dimension resource while the height wraps the list, so a longer
        // list makes a taller popup.
        popWindow.width = resources.getDimensionPixelSize(R.dimen.popup_window_width)
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.contentView = view
        return popWindow
    }

    /**
     * The protocol popup's rows: the choice is stored for the next connect.
     */
    private val protocolItemClick = object : PopWindowAdapter.PopItemClick {
        // position is not needed here; the row text itself is stored as the protocol and shown on
        // the label.
        override fun popItemClick(item: String, position: Int) {
            popWindow.dismiss()
            // A stored OpenVPN profile is for the old protocol: the next connect builds a new one.
            if (item != dashboardViewModel.currentVpnProtocol) {
                dashboardViewModel.isOpenVpnProfileAdd = false
                dashboardViewModel.openVPNUuid = ""
            }
            dashboardViewModel.currentVpnProtocol = item
            binding.tvCurrentVpnProto.text = item
        }
    }

    /**
     * Both branches store the name, the value and the updated mark, send the value to the server
     * and reconnect, in the same order; they differ only in the confirmation step.
     */
    override fun popItemClick(dnsName: String, position: Int) {
        popWindow.dismiss()
        // Local DNS needs confirmation first. Cancel leaves the stored DNS unchanged.
        if (dnsName == resources.getString(R.string.local_dns)) {
            val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme).create()
            dialog.setTitle(getString(R.string.smart_title))
            dialog.setMessage(getString(R.string.local_dns_warning))
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialogInterface, _ ->
                dashboardViewModel.currentDnsServer = dnsName.trim()
                // position is the row in the popup, built from dnsNameMain, and is used directly
                // as an index into dnsValueMain.
                dashboardViewModel.currentDnsValue = dnsValueMain[position]
                binding.tvCurrentDns.text = dnsName.trim()
                dashboardViewModel.setDnsUpdated(true)
                // The callback is empty, so the outcome of the server update is not checked and
                // reconnect() goes ahead either way.
                dashboardViewModel.updateDNSApi(dnsValueMain[position], "0") {}
                reconnect()
                dialogInterface.dismiss()
            }
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialog.show()
        } else {
            dashboardViewModel.currentDnsServer = dnsName.trim()
            dashboardViewModel.currentDnsValue = dnsValueMain[position]
            binding.tvCurrentDns.text = dnsName.trim()
            dashboardViewModel.setDnsUpdated(true)
            // The slot's DNS on the server follows the choice, so the next refresh keeps it.
            dashboardViewModel.updateDNSApi(dnsValueMain[position], "0") {}
            reconnect()
        }
    }

    fun showSmartDialog() {
        val dialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme).create()
        dialog.setTitle(getString(R.string.smart_title))
        dialog.setMessage(getString(R.string.smart_subtitle))
        // OK hands over to getSmartDnsServerApi(), which fetches the candidates and, through
        // pingDns(), turns the mode on once the fastest server is known.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialogInterface, _ ->
            dialogInterface.dismiss()
            getSmartDnsServerApi()
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, _ ->
            requireActivity().runOnUiThread {
                // Unchecking re-enters the smart streamer listener with isChecked false. That
                // stores Google DNS and calls reconnect().
                binding.switchSmartStr.isChecked = false
                setSwitchBackground(binding.switchSmartStr)
            }
        }
        dialog.show()
    }

    /**
     * isError picks the Utilities overload: errors use the two-argument form, other messages also
     * pass the activity.
     */
    fun showSnackbar(message: String, isError: Boolean) {
        if (isError) {
            Utilities.showSnackBar(binding.cvRootSetting, message)
        } else {
            Utilities.showSnackBar(binding.cvRootSetting, message, requireActivity())
        }
    }

    fun loadParentalDnsServers() {
        dashboardViewModel.getSecureDnsServerApi {
            if (it is APIResult.Success) {
                dnsNameList.clear()
                dnsValueList.clear()
                // Index i in dnsValueList always pairs with index i in dnsNameList.
                for (server in (it.data as ArrayList<*>).filterIsInstance<DnsServer>()) {
                    dnsValueList.add(server.addressV4)
                    dnsNameList.add(server.name)
                }
                // true makes pingDns() store the result as the parental DNS and set the parental
                // flag rather than the smart streamer one.
                pingDns(true)
            } else if (it is APIResult.Failure) {
                Utilities.showSnackBar(binding.cvRootSetting, it.message.toString())
                binding.progressBar.visibility = View.GONE
                Utilities.clearNotTouchFlag(requireActivity().window)
                // Restores the DNS label from the stored value, which this failed attempt has not
                // changed.
                setDnsData()
                // Without a list the mode is not on: unchecking re-enters the listener, as a
                // cancelled smart streamer dialog does.
                binding.switchParentalControl.isChecked = false
            } else if (it == APIResult.InProgress) {
                binding.progressBar.visibility = View.VISIBLE
                Utilities.setNotTouchFlag(requireActivity().window)
            }
        }
    }

    fun getSmartDnsServerApi() {
        dashboardViewModel.getSmartDnsServer {
            if (it is APIResult.Success) {
                dnsNameList.clear()
                dnsValueList.clear()
                //entries come as "name=value" separated by commas
                for (item in it.data.toString().split(",")) {
                    // For "A=x,B=y" the lists become ["A", "B"] and ["x", "y"], paired by index.
                    val list = item.split("=")
                    dnsNameList.add(list[0])
                    dnsValueList.add(list[1])
                }
                pingDns()
            } else if (it is APIResult.Failure) {
                Utilities.showSnackBar(binding.cvRootSetting, it.message.toString())
                binding.progressBar.visibility = View.GONE
                Utilities.clearNotTouchFlag(requireActivity().window)
                setDnsData()
                // Unchecking re-enters the smart streamer listener with isChecked false, which
                // stores Google DNS and calls reconnect(), as a cancelled dialog does.
                binding.switchSmartStr.isChecked = false
            } else if (it == APIResult.InProgress) {
                binding.progressBar.visibility = View.VISIBLE
                Utilities.setNotTouchFlag(requireActivity().window)
            }
        }
    }

    /**
     * With no candidates nothing is measured and neither mode flag is stored, although the switch
     * that started the request stays checked.
     */
    private fun pingDns(isParentalControl: Boolean = false) {
        if (dnsValueList.isNotEmpty()) {
            // This runs on the main dispatcher of scope. The Deferred is not awaited. The pings
            // answer on other threads; only the final ranking ("fastest,second") is used.
            scope.async {
                dashboardViewModel.getDnsServerRtt(dnsValueList) { result ->
                    if (result !is APIResult.Success) return@getDnsServerRtt
                    val fastestDns = result.data.toString().split(",")[0]
                    activity?.runOnUiThread {
                        // If the reported address is not in the candidate list, the address itself
                        // is shown and stored as the name.
                        val position = dnsValueList.indexOf(fastestDns)
                        val dnsName = if (position >= 0) dnsNameList[position] else fastestDns
                        // The mode's own value is kept too, so a refresh restores this DNS.
                        if (isParentalControl) {
                            dashboardViewModel.isParentalControlOn = true
                            dashboardViewModel.secureDnsValue = fastestDns
                        } else {
                            dashboardViewModel.isSmartStreamerOn = true
                            dashboardViewModel.smartDnsValue = fastestDns
                        }
                        dashboardViewModel.currentDnsServer = dnsName
                        dashboardViewModel.currentDnsValue = fastestDns
                        binding.tvCurrentDns.text = dnsName
                        reconnect()
                    }
                }
            }
        }
    }

    /**
     * silent only skips showing the progress bar; getTunnelDetail() still hides it at the end of
     * every path.
     */
    fun reconnect(silent: Boolean = false) {
        val servers = dashboardViewModel.dataClosetVpnServer
        if (!servers.isBlank()) {
            serverList.clear()
            for (server in servers.split(",").distinct().toMutableList()) {
                serverList.add(server.trim())
            }
        }
        val isBitTorrent = dashboardViewModel.isBitTorrentServerOn

        //keep only the servers matching the bit torrent setting
        val list = ArrayList<String>()
        // Removal works on a copy because removing from serverList while iterating it would throw.
        // Example: ["us.bt.x", "us.x"] keeps only "us.bt.x" with BitTorrent on and only "us.x"
        // with it off.
        list.addAll(serverList)
        if (isBitTorrent) {
            if (serverList.isNotEmpty()) {
                for (each in serverList) {
                    if (!each.contains(".bt.")) {
                        list.remove(each)
                    }
                }
            }
            serverList.clear()
            serverList.addAll(list)
            // connect() matches RTT entries against this filtered list.
            serverList = list
        } else {
            if (serverList.isNotEmpty()) {
                for (each in serverList) {
                    if (each.contains(".bt.")) {
                        list.remove(each)
                    }
                }
            }
            serverList.clear()
            serverList.addAll(list)
            serverList = list
        }
        Log.i(TAG, "init: serverList size : " + serverList.size)
        for (server in serverList) {
            Log.i(TAG, "init: serverList : $server")
        }
        Log.i(TAG, "init: " + dashboardViewModel.currentDnsServer)

        // These values are written into the config file by loadTunnel(), which connect() reaches
        // after the delay.
        tunnelDetail.privateKey = dashboardViewModel.selectedIpType.wgprivatekey
        tunnelDetail.wgAddressV4 = dashboardViewModel.selectedIpType.wgipv4
        tunnelDetail.wgAddressV6 = dashboardViewModel.selectedIpType.wgipv6
        tunnelDetail.dns = dashboardViewModel.currentDnsValue
        tunnelDetail.isIPv6Leak = dashboardViewModel.isIpv6LeakProtOn
        tunnelDetail.isKill = dashboardViewModel.isKillSwitchOn
        tunnelDetail.isRebootAllow = dashboardViewModel.isRebootOn
        tunnelDetail.isSmartStreamerUser = dashboardViewModel.isSmartStreamerOn

        // runOnUiThread runs the block at once when already on the main thread, so the progress
        // appears before the tunnels are taken down.
        requireActivity().runOnUiThread {
            if (!silent) {
                binding.progressBar.visibility = View.VISIBLE
                Utilities.setNotTouchFlag(requireActivity().window)
            }
        }
        // connect() is posted 2000 ms later on the main looper. The delay is fixed and does not
        // wait for the DOWN calls to finish. Only a WireGuard tunnel is rebuilt here; AmneziaWG and
        // OpenVPN read the stored values when they next connect.
        if (dashboardViewModel.isWireGuardConnected) {
            //bring the running tunnels down, then connect again
            lifecycleScope.launch {
                try {
                    // Each DOWN call gets its own SupervisorJob as parent, so one failing call
                    // does not cancel the others; awaitAll() still rethrows the first failure,
                    // which the catch logs.
                    val results = tunnels.map { tunnel ->
                        async(SupervisorJob()) {
                            Application.getTunnelManager().setTunnelState(tunnel, Tunnel.State.DOWN)
                        }
                    }.awaitAll()
                    Log.i(TAG, "reconnect: tunnels down : " + results.size)
                } catch (e: Throwable) {
                    Log.e(TAG, "reconnect: " + ErrorMessages[e])
                }
            }
            Handler(Looper.getMainLooper()).postDelayed({ connect() }, 2000L)
        } else {
            // While disconnected, settings are only stored; this just clears the progress.
            getTunnelDetail()
        }
    }

    fun connect() {
        // A config is built from the RTT list, so the tunnel comes back with the stored settings.
        // Without RTT results the existing tunnel is toggled as it is.
        if (!dashboardViewModel.serverRtt.isNullOrEmpty()) {
            val list = dashboardViewModel.serverRtt
            Log.i(TAG, "connect list : " + list.size)
            // Keeps the RTT entries whose endpoint is still in the filtered serverList.
            val serverRttList = list.filter { rtt -> serverList.any { it == rtt.endPoint } }
            Log.i(TAG, "connect: serverRttList : " + serverRttList.size)
            Log.i(TAG, " connect serverList size " + serverList.size + " ")
            // A config is built only when the filtered RTT list has as many entries as serverList.
            // Its first entry becomes the endpoint.
            if (serverList.isNotEmpty() && serverList.size == serverRttList.size) {
                Log.i(TAG, "connect: ")
                Log.i(TAG, "connect status: sucess")
                // The order of serverRttList follows serverRtt, so the endpoint is the first
                // measured server that the BitTorrent filter still allows.
                tunnelDetail.endpoint = serverRttList[0].endPoint
                Log.i(TAG, "getServerRtt: hotsname " + serverRttList[0].endPoint)
                // loadTunnel() suspends, so it runs in scope on the main dispatcher, and an
                // exception thrown by it falls back to clearing the progress.
                scope.launch {
                    try {
                        loadTunnel(requireContext())
                    } catch (e: Exception) {
                        // getTunnelDetail() can run on a plain thread because its UI work goes
                        // through runOnUiThread and lifecycleScope.
                        Thread {
                            Log.i(TAG, "init: getTunnelDetail 1")
                            getTunnelDetail()
                        }.start()
                    }
                }
                Log.i(TAG, "serverRttList size == ServerList ")
            } else if (serverList.isNotEmpty()) {
                Log.i(TAG, "serverRttList size != ServerList ")
                // The server list changed (BitTorrent), so it is measured first; the ranking is
                // stored and connect() runs again with it.
                dashboardViewModel.getServerRtt(serverList) { result ->
                    if (result is APIResult.Success) {
                        activity?.runOnUiThread { connect() }
                    }
                }
            } else {
                // No server matches the BitTorrent setting.
                showSnackbar(resources.getString(R.string.error_msg), true)
                getTunnelDetail()
            }
        } else if (!tunnels.isNullOrEmpty()) {
            Log.i(TAG, "connect tunnel toggle called ")
            tunnelToggle()
        } else {
            getTunnelDetail()
        }
    }

    /**
     * getTunnelState and setTunnelState suspend, so the state check and the change run inside
     * lifecycleScope; an empty tunnel list does nothing and leaves any progress showing.
     */
    fun tunnelToggle() {
        if (!tunnels.isNullOrEmpty()) {
            Log.i(TAG, "tunnel toggle called ")
            lifecycleScope.launch {
                val state = Application.getTunnelManager().getTunnelState(tunnels[0])
                Log.i(TAG, "tunnel toggle state : $state")
                // If the first tunnel is not UP, only that tunnel is enabled. If it is UP, every
                // tunnel is taken down.
                if (state != Tunnel.State.UP) {
                    setTunnelState(tunnels[0], true)
                    getTunnelDetail()
                } else {
                    try {
                        val results = tunnels.map { tunnel ->
                            async(SupervisorJob()) {
                                Application.getTunnelManager().setTunnelState(tunnel, Tunnel.State.DOWN)
                            }
                        }.awaitAll()
                        Log.i(TAG, "tunnelToggle: tunnels down : " + results.size)
                    } catch (e: Throwable) {
                        Log.e(TAG, "tunnelToggle: " + ErrorMessages[e])
                    }
                }
            }
        }
    }

    /**
     * Brings only the first tunnel up and then clears the progress, without the state check
     * tunnelToggle() makes first.
     */
    fun setFirstTunnel() {
        if (!tunnels.isNullOrEmpty()) {
            setTunnelState(tunnels[0], true)
            getTunnelDetail()
        }
    }

    private fun getTunnelDetail() {
        // Every reconnect path ends here, and this is what hides the progress and restores touch.
        val activity = activity ?: return
        activity.runOnUiThread {
            binding.progressBar.visibility = View.GONE
            Utilities.clearNotTouchFlag(activity.window)
        }
        if (!tunnels.isNullOrEmpty()) {
            activity.lifecycleScope.launch {
                val state = Application.getTunnelManager().getTunnelState(tunnels[0])
                Log.i(TAG, "getTunnelDetail: $state")
                // The state of the first tunnel is only read and logged; all three branches are
                // empty, so nothing here changes the tunnel.
                when (state) {
                    Tunnel.State.DOWN -> {}
                    Tunnel.State.UP -> {}
                    else -> {}
                }
            }
        }
    }

    private suspend fun loadTunnel(context: Context) {
        // The config lives at <external files>/file/wg_vpn.conf. It is downloaded when missing
        // and rewritten from tunnelDetail before each import.
        val externalFilesDir = context.getExternalFilesDir("file")
        val file = File(externalFilesDir, FileConstant.WG_CONFIG)
        // thread is started unconditionally at the end. Every branch that does not return must
        // therefore assign it.
        val thread: Thread
        if (file.exists()) {
            val config = Helper.readFile(context, "file", FileConstant.WG_CONFIG)
            if (!config.isBlank()) {
                // The endpoint is stored before the file is rewritten with it.
                dashboardViewModel.accessPoint = tunnelDetail.endpoint
                val newConfig = Helper.replaceFileData(context, config, tunnelDetail)
                Helper.write(context, "file", FileConstant.WG_CONFIG, newConfig)
                Helper.readFile(context, "file", FileConstant.WG_CONFIG)
                val resolver = context.contentResolver
                if (context.contentResolver != null) {
                    // The uri points at the file just rewritten from tunnelDetail, so the import
                    // reads the new settings.
                    val uri = FileUtils.getUri(File(context.getExternalFilesDir("file"), FileConstant.WG_CONFIG))
                    lifecycleScope.launch {
                        try {
                            // The import replaces the tunnel of the same name; its message brings
                            // the first tunnel up a second later (TunnelToggleHandler).
                            LoadTunnelCoroutine(resolver, uri, this@SettingsFragment).load()
                        } catch (e: Exception) {
                            showSnackbar("" + e, true)
                            Thread {
                                Log.i(TAG, "loadTunnel: getTunnelDetail 1")
                                getTunnelDetail()
                            }.start()
                        }
                    }
                    // The return skips the fallback thread; the progress is cleared once
                    // TunnelReloadTask has brought the tunnel up (setFirstTunnel), or by the catch.
                    return
                }
                showSnackbar(resources.getString(R.string.error_msg), true)
                Log.i(TAG, "loadTunnel: getTunnelDetail 7")
                thread = Thread {
                    Log.i(TAG, "loadTunnel: getTunnelDetail 1")
                    getTunnelDetail()
                }
            } else {
                showSnackbar(resources.getString(R.string.error_msg), true)
                Log.i(TAG, "loadTunnel: getTunnelDetail 9")
                thread = Thread {
                    Log.i(TAG, "loadTunnel: getTunnelDetail 1")
                    getTunnelDetail()
                }
            }
        } else {
            // Waits for the download, so the file can be read right after.
            Helper.downloadConfigFile(context, VPNProtocol.WIREGUARD.value)?.join()
            if (file.exists()) {
                val config = Helper.readFile(context, "file", FileConstant.WG_CONFIG)
                if (!config.isBlank()) {
                    dashboardViewModel.accessPoint = tunnelDetail.endpoint
                    val newConfig = Helper.replaceFileData(context, config, tunnelDetail)
                    Helper.write(context, "file", FileConstant.WG_CONFIG, newConfig)
                    Helper.readFile(context, "file", FileConstant.WG_CONFIG)
                    val resolver = context.contentResolver
                    if (context.contentResolver != null) {
                        val uri = FileUtils.getUri(File(context.getExternalFilesDir("file"), FileConstant.WG_CONFIG))
                        lifecycleScope.launch {
                            // After a first download the config goes through
                            // TunnelDnsLoadCoroutine and then tunnelToggle(), rather than the
                            // import used when the file already existed.
                            TunnelDnsLoadCoroutine(resolver, uri).load()
                            tunnelToggle()
                        }
                        return
                    }
                    showSnackbar(resources.getString(R.string.error_msg), true)
                    Log.i(TAG, "loadTunnel: getTunnelDetail 10")
                    thread = Thread {
                        Log.i(TAG, "loadTunnel: getTunnelDetail 1")
                        getTunnelDetail()
                    }
                } else {
                    showSnackbar(resources.getString(R.string.error_msg), true)
                    Log.i(TAG, "loadTunnel: getTunnelDetail 12")
                    thread = Thread {
                        Log.i(TAG, "loadTunnel: getTunnelDetail 1")
                        getTunnelDetail()
                    }
                }
            } else {
                showSnackbar(resources.getString(R.string.error_msg), true)
                Log.i(TAG, "loadTunnel: getTunnelDetail 13")
                thread = Thread {
                    Log.i(TAG, "loadTunnel: getTunnelDetail 1")
                    getTunnelDetail()
                }
            }
        }
        // Every failure branch above ends here after its error snackbar, so the progress and touch
        // block are cleared even when no tunnel was loaded.
        thread.start()
    }

    fun uiTunnelUp() {
        // The current IP address is resolved to coordinates, which are then pushed as the mock
        // location. The address lookup is a network call, so it runs off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val ip = Helper.getExternalIpAddress(dashboardViewModel).toString()
            withContext(Dispatchers.Main) {
                getIpApi(ip)
            }
        }
    }

    /**
     * Success with non-zero coordinates applies them; a failure, a zero coordinate or an empty ip
     * resets the switch, so each finished lookup clears the progress one way or the other.
     */
    fun getIpApi(ip: String) {
        if (ip.isNotEmpty()) {
            accountViewModel.getIpLocation(ip) {
                if (it is APIResult.Success) {
                    latitude = (it.data as CurrentLatLong).latitude
                    longitude = (it.data as CurrentLatLong).longitude
                    // A latitude or longitude of exactly 0.0 counts as no location. A point on the
                    // equator is rejected too.
                    if (latitude != 0.0 && longitude != 0.0) {
                        applyMockLocation()
                    } else {
                        Utilities.showSnackBar(
                            binding.cvRootSetting,
                            resources.getString(R.string.error_msg)
                        )
                        resetMockLocation()
                    }
                } else if (it is APIResult.Failure) {
                    Utilities.showSnackBar(binding.cvRootSetting, it.message.toString())
                    resetMockLocation()
                }
            }
        } else {
            showSnackbar(resources.getString(R.string.error_msg), true)
            resetMockLocation()
        }
    }

    /**
     * The updates start before the flag is stored; enableMockLocation() then records the flag and
     * clears the progress.
     */
    private fun applyMockLocation() {
        mockLocation.startMockLocationUpdates(latitude, longitude)
        enableMockLocation()
    }

    /**
     * A granted permission goes straight to startMockLocation(); a denied one is requested and
     * continues in onRequestPermissionsResult() under the same request code.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(arrayOf(permission), requestCode)
        } else {
            startMockLocation()
        }
    }

    /**
     * Reached from checkPermission(), from the permission result and from the return from
     * developer settings; each time the app-op is checked again before any coordinates are pushed.
     */
    fun startMockLocation() {
        // The mock location provider only works when this app is allowed the mock location app op.
        if (!isMockLocationEnabled()) {
            //this app has to be chosen as mock location app in the developer options
            val dialog = Dialog(requireContext(), R.style.DialogTheme)
            val view = layoutInflater.inflate(R.layout.dialog_mock_permission, null)
            val tvSetting = view.findViewById<TextView>(R.id.tvSetting)!!
            val tvInstruction = view.findViewById<TextView>(R.id.tvInstruction)!!
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            tvSetting.setOnClickListener {
                dialog.dismiss()
                val intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                // A null result means no activity handles the developer settings action on this
                // device, so only a hint is shown and no screen opens.
                if (intent.resolveActivity(requireContext().packageManager) == null) {
                    Toast.makeText(
                        requireContext(),
                        resources.getString(R.string.turn_on_developer),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Request code 45 brings the user back through onActivityResult, which checks
                    // again.
                    startActivityForResult(intent, 45)
                }
            }
            tvInstruction.setOnClickListener {
                val intent = Intent(requireContext(), WebViewLoadActivity::class.java)
                intent.putExtra("webViewLoad", "mockInstruction")
                startActivity(intent)
                requireActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                dialog.dismiss()
            }
            // The switch is reset while the dialog shows. This also re-enters the switch listener,
            // which calls mockLocation.stopMockLocationUpdates().
            resetMockLocation()
        } else {
            binding.progressBar.visibility = View.VISIBLE
            Utilities.setNotTouchFlag(requireActivity().window)
            // When disconnected, only the flag is stored; no coordinates are pushed.
            if (dashboardViewModel.isWireGuardConnected || dashboardViewModel.isAwgConnected || dashboardViewModel.isOpenVPNConnected) {
                uiTunnelUp()
            } else {
                enableMockLocation()
            }
        }
    }

    /**
     * Stops the fake updates before resetting the switch, flag and progress.
     */
    fun stopMockLocation() {
        mockLocation.stopMockLocationUpdates()
        resetMockLocation()
    }

    fun resetMockLocation() {
        // Changing isChecked re-enters the switch listener, so a reset also runs
        // stopMockLocation().
        binding.switchMockLocation.isChecked = false
        dashboardViewModel.isMockOn = false
        setSwitchBackground(binding.switchMockLocation)
        binding.progressBar.visibility = View.GONE
        Utilities.clearNotTouchFlag(requireActivity().window)
    }

    fun enableMockLocation() {
        dashboardViewModel.isMockOn = true
        // The switch is normally already checked here. If it is not, this assignment re-enters the
        // listener and checkPermission() runs again.
        binding.switchMockLocation.isChecked = true
        setSwitchBackground(binding.switchMockLocation)
        Utilities.clearNotTouchFlag(requireActivity().window)
        binding.progressBar.visibility = View.GONE
    }

    fun isMockLocationEnabled(): Boolean {
        var isEnabled = false
        try {
            // From API 23 the mock location app op decides; older releases read the legacy secure
            // setting, where only the value "0" counts as off, so a missing setting counts as on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val opsManager = requireContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // The package name must belong to this uid, otherwise checkOp throws and the catch
                // returns false.
                if (opsManager.checkOp("android:mock_location", android.os.Process.myUid(), "com.fentalia")
                    != AppOpsManager.MODE_ALLOWED
                ) {
                    return isEnabled
                }
            } else if (Settings.Secure.getString(requireContext().contentResolver, "mock_location") == "0") {
                return isEnabled
            }
            // Reached only when neither check returned early; any exception on the way leaves
            // isEnabled false.
            isEnabled = true
        } catch (e: Exception) {
        }
        return isEnabled
    }

    private fun setSwitchBackground(switch: Switch) {
        // The background does not follow the checked state by itself, so call this after every
        // isChecked change.
        switch.setBackgroundResource(
            if (switch.isChecked) R.drawable.draw_back_switch_active
            else R.drawable.draw_back_switch_unactive
        )
    }

    /**
     * Tunnel selection and state callbacks from BaseFragment are not used by this screen, so these
     * bodies stay empty.
     */
    override fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?) {}

    override fun onSelectedTunnelChangedAWG(
        oldTunnel: com.fentalia.amnezia.model.ObservableTunnel?,
        newTunnel: com.fentalia.amnezia.model.ObservableTunnel?
    ) {
    }

    override fun response(state: Tunnel.State) {}
    override fun responseAWG(state: org.amnezia.awg.backend.Tunnel.State) {}

    override fun onDestroy() {
        // The DNS pings and connects launched in scope end with the screen.
        job.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 45 is the request code used for the developer settings screen.
        if (requestCode == 45) {
            // startMockLocation() runs whatever resultCode is, because it checks the app op again
            // instead of trusting the result.
            startMockLocation()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only 105, the mock location switch's request, is handled here; other codes get only the
        // default handling.
        if (requestCode == 105) {
            // An empty result, such as a cancelled request, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startMockLocation()
            } else {
                resetMockLocation()
            }
        }
    }
}
