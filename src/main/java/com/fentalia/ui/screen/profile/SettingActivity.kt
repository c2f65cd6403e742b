package com.fentalia.ui.screen.profile

import account.AccountViewModel
import adapter.PopupAdapter
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collection.ObservableSortedKeyedArrayList
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.ui.screen.account.WebViewLoadActivity
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.splitting.SplittingTunnelActivity
import com.fentalia.vpn.activityvpn.BaseActivity
import com.fentalia.vpn.activityvpn.LogViewerActivity
import com.wireguard.android.backend.Tunnel
import dashboard.DashboardViewModel
import databinding.ActivitySettingBinding
import helper.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import model.ObservableTunnel
import profile.ProfileViewModel
import utils.AppLogger
import utils.FileUtils
import utils.MockLocation
import utils.ViewUtils
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Settings screen: feature switches, DNS choice, mock location and system VPN settings. Most
 * setting changes end in reconnect(), which rebuilds the tunnel from the stored values.
 */
class SettingActivity : BaseActivity(), View.OnClickListener, PopupAdapter.OnItemClickListener {
    companion object {
        private const val TAG = "SettingActivity:"
    }

    private lateinit var binding: ActivitySettingBinding
    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Display names parsed by setDnsData(); a popup position is used as an index into
     * dnsValueMain.
     */
    val dnsNameMain = ArrayList<String>()
    lateinit var tunnels: ObservableSortedKeyedArrayList<String, ObservableTunnel>
    private var serverList = ArrayList<String>()
    private val dnsValueMain = ArrayList<String>()
    /**
     * Candidate DNS servers for smart streamer or parental control, kept as parallel lists so one
     * index pairs a name with its address.
     */
    val dnsNameList = ArrayList<String>()
    val dnsValueList = ArrayList<String>()
    lateinit var mockLocation: MockLocation
    private var vpnProtocolList = ArrayList<String>()
    private val tunnelDetail = TunnelDetail()
    lateinit var popAdapter: PopupAdapter
    lateinit var popWindow: PopupWindow
    /**
     * job must be declared before scope, because the coroutineContext getter reads it while scope
     * is being initialised.
     */
    private val job = Job()
    private val scope = CoroutineScope(coroutineContext)
    var latitude = 0.0
    var longitude = 0.0

    /**
     * A getter, so each read builds job + Dispatchers.Main again; coroutines in scope run on the
     * main thread under the shared job.
     */
    val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait and TVs to landscape.
        requestedOrientation = if (!AppUtils.isTv(this)) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        binding = ActivitySettingBinding.inflate(layoutInflater)
        val view: ViewGroup = binding.root
        setContentView(view)

        //the system VPN settings are not offered on TV
        if (AppUtils.isTv(this)) {
            binding.clVpnSetting.visibility = View.GONE
        } else {
            binding.clVpnSetting.visibility = View.VISIBLE
        }
        init()
        setListener()
        mockLocation = MockLocation(view.context)
        try {
            // tunnels is assigned asynchronously. Any read of it before this coroutine has run
            // throws, because it is lateinit.
            lifecycleScope.launch {
                tunnels = Application.getTunnelManager().getTunnels()
            }
        } catch (e: Exception) {
        }
    }

    fun init() {
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]

        val servers = dashboardViewModel.getServerList()
        // A blank list leaves the previous serverList in place. Example: "a.x, b.x,a.x" becomes
        // ["a.x", "b.x"].
        if (!servers.isBlank()) {
            serverList.clear()
            for (server in servers.split(",").distinct().toMutableList()) {
                serverList.add(server.trim())
            }
        }
        loadDnsList()
        registerForContextMenu(binding.tvDns)

        binding.switchSmartStr.isChecked = dashboardViewModel.isSmartStreamer()
        setSwitchBackground(binding.switchSmartStr)
        binding.switchParentalControl.isChecked = dashboardViewModel.isParentalControl()
        setSwitchBackground(binding.switchParentalControl)
        binding.switchBitTorrent.isChecked = dashboardViewModel.isBitTorrent()
        setSwitchBackground(binding.switchBitTorrent)
        binding.switchReconnect.isChecked = dashboardViewModel.isRebootAllow()
        setSwitchBackground(binding.switchReconnect)
        binding.switchIpv6.isChecked = dashboardViewModel.isIpv6Leak()
        setSwitchBackground(binding.switchIpv6)
        binding.switchMockLocation.isChecked = dashboardViewModel.isMockLocation()
        setSwitchBackground(binding.switchMockLocation)
    }

    fun setListener() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()
            }
        })

        binding.ivBack.setOnClickListener(this)
        binding.tvDns.setOnClickListener(this)
        binding.clLog.setOnClickListener(this)
        binding.switchMockLocation.setOnClickListener(this)
        binding.clVpnSetting.setOnClickListener(this)
        binding.ivKillSwitchInfo.setOnClickListener(this)
        binding.clSplitTunnel.setOnClickListener(this)

        // Assigning isChecked inside this listener calls it again when the value changes.
        // Unchecking here therefore re-enters with isChecked false.
        binding.switchSmartStr.setOnCheckedChangeListener { _, isChecked ->
            //smart streamer and parental control can not be active together
            if (dashboardViewModel.isParentalControl()) {
                binding.switchSmartStr.isChecked = false
                setSwitchBackground(binding.switchSmartStr)
                ViewUtils.showErrorSnackBar(
                    binding.cvRootSetting,
                    resources.getString(R.string.error_disable_parental_control)
                )
            } else {
                if (isChecked) {
                    // The smart streamer flag is not stored yet. pingDns() stores it only after a
                    // fastest DNS is reported, and cancelling the dialog unchecks the switch.
                    showSmartDialog()
                } else {
                    dashboardViewModel.setSmartStreamer(false)
                    // Leaving the mode falls back to Google DNS. The value holds two
                    // comma-separated addresses.
                    dashboardViewModel.setDnsName("Google")
                    dashboardViewModel.setDnsValue("8.8.8.8,8.8.4.4")
                    binding.tvDns.text = "Google"
                    reconnect()
                }
                setSwitchBackground(binding.switchSmartStr)
            }
        }

        binding.switchParentalControl.setOnCheckedChangeListener { _, isChecked ->
            if (dashboardViewModel.isSmartStreamer()) {
                binding.switchParentalControl.isChecked = false
                setSwitchBackground(binding.switchParentalControl)
                ViewUtils.showErrorSnackBar(
                    binding.cvRootSetting,
                    resources.getString(R.string.error_disable_smart_str)
                )
            } else {
                if (isChecked) {
                    // The parental flag is stored only in pingDns(), once the server list has
                    // loaded and a fastest DNS is known.
                    loadParentalDnsServers()
                } else {
                    dashboardViewModel.setParentalControl(false)
                    dashboardViewModel.setDnsName("Google")
                    dashboardViewModel.setDnsValue("8.8.8.8,8.8.4.4")
                    binding.tvDns.text = "Google"
                    reconnect()
                }
                setSwitchBackground(binding.switchParentalControl)
            }
        }

        binding.switchBitTorrent.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.setBitTorrent(isChecked)
            setSwitchBackground(binding.switchBitTorrent)
            reconnect()
        }

        binding.switchIpv6.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.setIpv6Leak(isChecked)
            setSwitchBackground(binding.switchIpv6)
            reconnect()
        }

        binding.switchReconnect.setOnCheckedChangeListener { _, isChecked ->
            dashboardViewModel.setRebootAllow(isChecked)
            setSwitchBackground(binding.switchReconnect)
            reconnect()
        }

        binding.switchMockLocation.setOnCheckedChangeListener { _, isChecked ->
            binding.progressBar.visibility = View.VISIBLE
            ViewUtils.disableTouch(window)
            if (isChecked) {
                setSwitchBackground(binding.switchMockLocation)
                // Request code 105 is matched in onRequestPermissionsResult.
                checkPermission("android.permission.ACCESS_FINE_LOCATION", 105)
            } else {
                stopMockLocation()
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == binding.ivBack) {
            onBack()
        } else if (view == binding.tvDns) {
            //dns can not be changed manually while smart streamer or parental control is on
            if (!dashboardViewModel.isSmartStreamer()) {
                if (!dashboardViewModel.isParentalControl()) {
                    showPopup(dnsNameMain).showAsDropDown(
                        view,
                        -resources.getDimensionPixelSize(R.dimen.setting_popup_margin),
                        0,
                        Gravity.START
                    )
                }
            }
        } else {
            val intent: Intent
            if (view == binding.ivKillSwitchInfo) {
                intent = Intent(this, WebViewLoadActivity::class.java)
                intent.putExtra("webViewLoad", "killSwitchInfo")
            } else if (view == binding.clLog) {
                intent = Intent(this, LogViewerActivity::class.java)
            } else if (view == binding.clSplitTunnel) {
                // The plan check compares against a localised string resource, so both values must
                // come from the same locale.
                if (dashboardViewModel.getPlanName() == resources.getString(R.string.free_vpn)) {
                    showSnackbar(resources.getString(R.string.this_feature_not_availaible), true)
                    return
                }
                intent = Intent(this, SplittingTunnelActivity::class.java)
            } else {
                if (view == binding.clVpnSetting) {
                    val vpnIntent: Intent
                    // From API 24 the VPN_SETTINGS action is used. Older releases use the legacy
                    // action and need FLAG_ACTIVITY_NEW_TASK.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        vpnIntent = Intent("android.settings.VPN_SETTINGS")
                    } else {
                        vpnIntent = Intent("android.net.vpn.SETTINGS")
                        vpnIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(vpnIntent)
                }
                // System settings open without the custom transition. Views not handled above do
                // nothing.
                return
            }
            startActivity(intent)
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        }
    }

    fun onBack() {
        // When opened from home, the dashboard is brought forward with CLEAR_TOP, which removes
        // the activities stacked above it.
        if (intent.hasExtra("settingFromHome")) {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    fun loadDnsList() {
        // Success and Failure both fall through to setDnsData(). InProgress and any other state
        // return before it.
        dashboardViewModel.getDnsList {
            if (it is APIResult.Success) {
                binding.progressBar.visibility = View.GONE
                ViewUtils.enableTouch(window)
            } else {
                if (it !is APIResult.Failure) {
                    if (it == APIResult.InProgress) {
                        binding.progressBar.visibility = View.VISIBLE
                        ViewUtils.disableTouch(window)
                    }
                    return@getDnsList
                }
                ViewUtils.showErrorSnackBar(binding.cvRootSetting, it.message.toString())
                binding.progressBar.visibility = View.GONE
                ViewUtils.enableTouch(window)
            }
            setDnsData()
        }
    }

    fun setDnsData() {
        //entries come as "name=value" separated by spaces, '#' stands for a space in the name
        val list = dashboardViewModel.getDnsData().split(" ")
        dnsNameMain.clear()
        if (list.isNotEmpty()) {
            for (i in 0 until list.size) {
                val item = list[i].split("=")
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

        if (dashboardViewModel.getDnsName().isNotEmpty()) {
            // Stored names may still use '#' for a space.
            binding.tvDns.text = dashboardViewModel.getDnsName().replace("#", " ")
        } else {
            if (dashboardViewModel.getDnsData().isEmpty()) {
                return
            }
            // This only displays the first parsed entry; nothing is saved until the user picks
            // one.
            binding.tvDns.text = dnsNameMain[0]
        }
    }

    fun showPopup(list: ArrayList<String>): PopupWindow {
        popWindow = PopupWindow(this)
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.draw_back_popup_window))
        val view = RecyclerView(this)
        view.layoutManager = LinearLayoutManager(this)
        view.overScrollMode = View.OVER_SCROLL_NEVER
        popAdapter = PopupAdapter(this, list, this)
        view.adapter = popAdapter
        // Focusable lets a tap outside the popup or the back key dismiss it.
        popWindow.isFocusable = true
        popWindow.width = resources.getDimensionPixelSize(R.dimen.popup_window_width)
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.contentView = view
        return popWindow
    }

    override fun onItemClick(dnsName: String, position: Int) {
        popWindow.dismiss()
        // Local DNS needs confirmation first. Cancel leaves the stored DNS unchanged.
        if (dnsName == resources.getString(R.string.local_dns)) {
            val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
            dialog.setTitle(getString(R.string.smart_title))
            dialog.setMessage(getString(R.string.local_dns_warning))
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialogInterface, _ ->
                dashboardViewModel.setDnsName(dnsName.trim())
                // position is the row in the popup, built from dnsNameMain, and is used directly
                // as an index into dnsValueMain.
                dashboardViewModel.setDnsValue(dnsValueMain[position])
                binding.tvDns.text = dnsName.trim()
                dashboardViewModel.setDnsSelected(true)
                reconnect()
                dialogInterface.dismiss()
            }
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialog.show()
        } else {
            dashboardViewModel.setDnsName(dnsName.trim())
            dashboardViewModel.setDnsValue(dnsValueMain[position])
            binding.tvDns.text = dnsName.trim()
            dashboardViewModel.setDnsSelected(true)
            reconnect()
        }
    }

    fun showSmartDialog() {
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        dialog.setTitle(getString(R.string.smart_title))
        dialog.setMessage(getString(R.string.smart_subtitle))
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialogInterface, _ ->
            dialogInterface.dismiss()
            getSmartDnsServerApi()
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, _ ->
            runOnUiThread {
                // Unchecking re-enters the smart streamer listener with isChecked false. That
                // stores Google DNS and calls reconnect().
                binding.switchSmartStr.isChecked = false
                setSwitchBackground(binding.switchSmartStr)
            }
        }
        dialog.show()
    }

    fun showSnackbar(message: String, isError: Boolean) {
        if (isError) {
            ViewUtils.showErrorSnackBar(binding.cvRootSetting, message)
        } else {
            ViewUtils.showSnackBar(binding.cvRootSetting, message, this)
        }
    }

    fun loadParentalDnsServers() {
        dashboardViewModel.getDnsServers {
            if (it is APIResult.Success) {
                dnsNameList.clear()
                dnsValueList.clear()
                // Index i in dnsValueList always pairs with index i in dnsNameList.
                for (server in it.data) {
                    dnsValueList.add(server.addressV4)
                    dnsNameList.add(server.name)
                }
                pingDns(true)
            } else if (it is APIResult.Failure) {
                ViewUtils.showErrorSnackBar(binding.cvRootSetting, it.message.toString())
                binding.progressBar.visibility = View.GONE
                ViewUtils.enableTouch(window)
                setDnsData()
            } else if (it == APIResult.InProgress) {
                binding.progressBar.visibility = View.VISIBLE
                ViewUtils.disableTouch(window)
            }
        }
    }

    fun getSmartDnsServerApi() {
        dashboardViewModel.getSmartDnsServers {
            if (it is APIResult.Success) {
                //entries come as "name=value" separated by commas
                for (item in it.data.split(",")) {
                    val list = item.split("=")
                    dnsNameList.add(list[0])
                    dnsValueList.add(list[1])
                }
                pingDns()
            } else if (it is APIResult.Failure) {
                ViewUtils.showErrorSnackBar(binding.cvRootSetting, it.message.toString())
                binding.progressBar.visibility = View.GONE
                ViewUtils.enableTouch(window)
                setDnsData()
            } else if (it == APIResult.InProgress) {
                binding.progressBar.visibility = View.VISIBLE
                ViewUtils.disableTouch(window)
            }
        }
    }

    private fun pingDns(isParentalControl: Boolean = false) {
        if (dnsValueList.isNotEmpty()) {
            // This runs on the main dispatcher of scope. The Deferred is not awaited.
            scope.async {
                dashboardViewModel.pingDnsServers(dnsValueList) { fastestDns ->
                    runOnUiThread {
                        // If the reported address is not in the candidate list, the address itself
                        // is shown and stored as the name.
                        val position = dnsValueList.indexOf(fastestDns)
                        val dnsName = if (position >= 0) dnsNameList[position] else fastestDns
                        if (isParentalControl) {
                            dashboardViewModel.setParentalControl(true)
                        } else {
                            dashboardViewModel.setSmartStreamer(true)
                        }
                        dashboardViewModel.setDnsName(dnsName)
                        dashboardViewModel.setDnsValue(fastestDns)
                        binding.tvDns.text = dnsName
                        reconnect()
                    }
                }
            }
        }
    }

    fun reconnect(silent: Boolean = false) {
        val servers = dashboardViewModel.getServerList()
        if (!servers.isBlank()) {
            serverList.clear()
            for (server in servers.split(",").distinct().toMutableList()) {
                serverList.add(server.trim())
            }
        }
        val isBitTorrent = dashboardViewModel.isBitTorrent()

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
        AppLogger.log(TAG, "init: serverList size : " + serverList.size)
        for (server in serverList) {
            AppLogger.log(TAG, "init: serverList : $server")
        }
        AppLogger.log(TAG, "init: " + dashboardViewModel.getDnsName())

        // These values are written into the config file by loadTunnel(), which connect() reaches
        // after the delay.
        tunnelDetail.privateKey = dashboardViewModel.getVpnDetail().wgprivatekey
        tunnelDetail.addressV4 = dashboardViewModel.getVpnDetail().wgipv4
        tunnelDetail.addressV6 = dashboardViewModel.getVpnDetail().wgipv6
        tunnelDetail.DNS = dashboardViewModel.getDnsValue()
        tunnelDetail.IPv6Leak = dashboardViewModel.isIpv6Leak()
        tunnelDetail.kill = dashboardViewModel.isKillSwitch()
        tunnelDetail.rebootAllow = dashboardViewModel.isRebootAllow()
        tunnelDetail.smartStreamerUser = dashboardViewModel.isSmartStreamer()

        runOnUiThread {
            if (!silent) {
                binding.progressBar.visibility = View.VISIBLE
                ViewUtils.disableTouch(window)
            }
        }
        // connect() is posted 2000 ms later on the main looper. The delay is fixed and does not
        // wait for the DOWN calls to finish.
        if (dashboardViewModel.isConnected()) {
            //bring the running tunnels down, then connect again
            lifecycleScope.launch {
                try {
                    val results = tunnels.map { tunnel ->
                        async(SupervisorJob()) {
                            Application.getTunnelManager().setTunnelState(tunnel, Tunnel.State.DOWN)
                        }
                    }.awaitAll()
                    AppUtils.showToggleResult(this@SettingActivity, results.size, null)
                } catch (e: Throwable) {
                    AppUtils.showToggleResult(this@SettingActivity, 0, e)
                }
            }
            Handler(Looper.getMainLooper()).postDelayed({ connect() }, 2000L)
        } else {
            // While disconnected, settings are only stored; this just clears the progress.
            getTunnelDetail()
        }
    }

    fun connect() {
        // An existing tunnel is toggled. Otherwise a config is built from the RTT list.
        if (!tunnels.isNullOrEmpty()) {
            AppLogger.log(TAG, "connect tunnel toggle called ")
            tunnelToggle()
        } else if (!dashboardViewModel.getServerRttList().isNullOrEmpty()) {
            val list = dashboardViewModel.getServerRttList()
            AppLogger.log(TAG, "connect list : " + list.size)
            // Keeps the RTT entries whose endpoint is still in the filtered serverList.
            val serverRttList = list.filter { rtt -> serverList.any { it == rtt.endPoint } }
            AppLogger.log(TAG, "connect: serverRttList : " + serverRttList.size)
            AppLogger.log(TAG, " connect serverList size " + serverList.size + " ")
            // A config is built only when the filtered RTT list has as many entries as serverList.
            // Its first entry becomes the endpoint.
            if (serverList.size == serverRttList.size) {
                AppLogger.log(TAG, "connect: ")
                AppLogger.log(TAG, "connect status: sucess")
                tunnelDetail.endpoint = serverRttList[0].endPoint
                AppLogger.log(TAG, "getServerRtt: hotsname " + serverRttList[0].endPoint)
                scope.launch {
                    try {
                        loadTunnel(this@SettingActivity)
                    } catch (e: Exception) {
                        // getTunnelDetail() can run on a plain thread because its UI work goes
                        // through runOnUiThread and lifecycleScope.
                        Thread {
                            AppLogger.log(TAG, "init: getTunnelDetail 1")
                            getTunnelDetail()
                        }.start()
                    }
                }
                AppLogger.log(TAG, "serverRttList size == ServerList ")
            } else {
                AppLogger.log(TAG, "serverRttList size != ServerList ")
                AppLogger.log(TAG, "init: getTunnelDetail 2")
                Thread {
                    AppLogger.log(TAG, "init: getTunnelDetail 1")
                    getTunnelDetail()
                }.start()
            }
        }
    }

    fun tunnelToggle() {
        if (!tunnels.isNullOrEmpty()) {
            AppLogger.log(TAG, "tunnel toggle called ")
            lifecycleScope.launch {
                val state = Application.getTunnelManager().getTunnelState(tunnels[0])
                AppLogger.log(TAG, "tunnel toggle state : $state")
                // If the first tunnel is not UP, only that tunnel is enabled. If it is UP, every
                // tunnel is taken down.
                if (state != Tunnel.State.UP) {
                    setTunnelEnabled(tunnels[0], true)
                } else {
                    try {
                        val results = tunnels.map { tunnel ->
                            async(SupervisorJob()) {
                                Application.getTunnelManager().setTunnelState(tunnel, Tunnel.State.DOWN)
                            }
                        }.awaitAll()
                        AppUtils.showToggleResult(this@SettingActivity, results.size, null)
                    } catch (e: Throwable) {
                        AppUtils.showToggleResult(this@SettingActivity, 0, e)
                    }
                }
            }
        }
    }

    fun setFirstTunnel() {
        if (!tunnels.isNullOrEmpty()) {
            setTunnelEnabled(tunnels[0], true)
            getTunnelDetail()
        }
    }

    private fun getTunnelDetail() {
        // Every reconnect path ends here, and this is what hides the progress and restores touch.
        runOnUiThread {
            binding.progressBar.visibility = View.GONE
            ViewUtils.enableTouch(window)
        }
        if (!tunnels.isNullOrEmpty()) {
            lifecycleScope.launch {
                val state = Application.getTunnelManager().getTunnelState(tunnels[0])
                AppLogger.log(TAG, "getTunnelDetail: $state")
                when (state) {
                    Tunnel.State.DOWN -> {}
                    Tunnel.State.UP -> {}
                    else -> {}
                }
            }
        }
    }

    private fun loadTunnel(context: Context) {
        // The config lives at <external files>/file/wg_fentalia.conf. It is created when missing
        // and rewritten from tunnelDetail before each import.
        val externalFilesDir = context.getExternalFilesDir("file")
        val file = File(externalFilesDir, "wg_fentalia.conf")
        // thread is started unconditionally at the end. Every branch that does not return must
        // therefore assign it.
        val thread: Thread
        if (file.exists()) {
            val config = AppUtils.readFile(this, "file", "wg_fentalia.conf")
            if (!config.isBlank()) {
                // The endpoint is stored before the file is rewritten with it.
                dashboardViewModel.setEndpoint(tunnelDetail.endpoint)
                val newConfig = AppUtils.updateConfig(this, config, tunnelDetail)
                AppUtils.writeFile(this, "file", "wg_fentalia.conf", "$newConfig")
                AppUtils.readFile(this, "file", "wg_fentalia.conf")
                val resolver = contentResolver
                if (contentResolver != null) {
                    val uri = FileUtils.getUri(File(getExternalFilesDir("file"), "wg_fentalia.conf"))
                    try {
                        lifecycleScope.launch {
                            Application.getTunnelManager().importTunnel(resolver, uri)
                            tunnelToggle()
                        }
                        // The return skips the fallback thread, so the progress is not cleared on
                        // this path.
                        return
                    } catch (e: Exception) {
                        showSnackbar("" + e, true)
                        Thread {
                            AppLogger.log(TAG, "loadTunnel: getTunnelDetail 1")
                            getTunnelDetail()
                        }.start()
                        return
                    }
                }
                showSnackbar(resources.getString(R.string.error_msg), true)
                AppLogger.log(TAG, "loadTunnel: getTunnelDetail 7")
                thread = Thread {
                    AppLogger.log(TAG, "loadTunnel: getTunnelDetail 1")
                    getTunnelDetail()
                }
            } else {
                showSnackbar(resources.getString(R.string.error_msg), true)
                AppLogger.log(TAG, "loadTunnel: getTunnelDetail 9")
                thread = Thread {
                    AppLogger.log(TAG, "loadTunnel: getTunnelDetail 1")
                    getTunnelDetail()
                }
            }
        } else {
            AppUtils.createConfigFile(context)
            if (file.exists()) {
                val config = AppUtils.readFile(this, "file", "wg_fentalia.conf")
                if (!config.isBlank()) {
                    dashboardViewModel.setEndpoint(tunnelDetail.endpoint)
                    val newConfig = AppUtils.updateConfig(this, config, tunnelDetail)
                    AppUtils.writeFile(this, "file", "wg_fentalia.conf", "$newConfig")
                    AppUtils.readFile(this, "file", "wg_fentalia.conf")
                    val resolver = contentResolver
                    if (contentResolver != null) {
                        val uri = FileUtils.getUri(File(getExternalFilesDir("file"), "wg_fentalia.conf"))
                        lifecycleScope.launch {
                            Application.getTunnelManager().importTunnel(resolver, uri)
                        }
                        return
                    }
                    showSnackbar(resources.getString(R.string.error_msg), true)
                    AppLogger.log(TAG, "loadTunnel: getTunnelDetail 10")
                    thread = Thread {
                        AppLogger.log(TAG, "loadTunnel: getTunnelDetail 1")
                        getTunnelDetail()
                    }
                } else {
                    showSnackbar(resources.getString(R.string.error_msg), true)
                    AppLogger.log(TAG, "loadTunnel: getTunnelDetail 12")
                    thread = Thread {
                        AppLogger.log(TAG, "loadTunnel: getTunnelDetail 1")
                        getTunnelDetail()
                    }
                }
            } else {
                showSnackbar(resources.getString(R.string.error_msg), true)
                AppLogger.log(TAG, "loadTunnel: getTunnelDetail 13")
                thread = Thread {
                    AppLogger.log(TAG, "loadTunnel: getTunnelDetail 1")
                    getTunnelDetail()
                }
            }
        }
        thread.start()
    }

    fun uiTunnelUp() {
        // The current IP address is resolved to coordinates, which are then pushed as the mock
        // location.
        val ip = AppUtils.getIpAddress().toString()
        getIpApi(ip)
    }

    fun getIpApi(ip: String) {
        if (ip.isNotEmpty()) {
            accountViewModel.getIpLocation(ip) {
                if (it is APIResult.Success) {
                    latitude = it.data.latitude
                    longitude = it.data.longitude
                    // A latitude or longitude of exactly 0.0 counts as no location. A point on the
                    // equator is rejected too.
                    if (latitude != 0.0 && longitude != 0.0) {
                        applyMockLocation()
                    } else {
                        ViewUtils.showErrorSnackBar(
                            binding.cvRootSetting,
                            resources.getString(R.string.error_msg)
                        )
                    }
                }
            }
        }
    }

    private fun applyMockLocation() {
        mockLocation.pushLocation(latitude, longitude)
        enableMockLocation()
    }

    fun checkPermission(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        } else {
            startMockLocation()
        }
    }

    fun startMockLocation() {
        // The mock location provider only works when this app is allowed the mock location app op.
        if (!isMockLocationEnabled()) {
            //this app has to be chosen as mock location app in the developer options
            val dialog = Dialog(this, R.style.DialogTheme)
            val view = layoutInflater.inflate(R.layout.dialog_mock_permission, null)
            val tvSetting = view.findViewById<TextView>(R.id.tvSetting)
            val tvInstruction = view.findViewById<TextView>(R.id.tvInstruction)
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            tvSetting.setOnClickListener {
                dialog.dismiss()
                val intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                if (intent.resolveActivity(packageManager) == null) {
                    Toast.makeText(
                        this,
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
                val intent = Intent(this, WebViewLoadActivity::class.java)
                intent.putExtra("webViewLoad", "mockInstruction")
                startActivity(intent)
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                dialog.dismiss()
            }
            // The switch is reset while the dialog shows. This also re-enters the switch listener,
            // which calls mockLocation.shutdown().
            resetMockLocation()
        } else {
            binding.progressBar.visibility = View.VISIBLE
            ViewUtils.disableTouch(window)
            // When disconnected, only the flag is stored; no coordinates are pushed.
            if (dashboardViewModel.isConnected()) {
                uiTunnelUp()
            } else {
                enableMockLocation()
            }
        }
    }

    fun stopMockLocation() {
        mockLocation.shutdown()
        resetMockLocation()
    }

    fun resetMockLocation() {
        // Changing isChecked re-enters the switch listener, so a reset also runs
        // stopMockLocation().
        binding.switchMockLocation.isChecked = false
        dashboardViewModel.setMockLocation(false)
        setSwitchBackground(binding.switchMockLocation)
        binding.progressBar.visibility = View.GONE
        ViewUtils.enableTouch(window)
    }

    fun enableMockLocation() {
        dashboardViewModel.setMockLocation(true)
        // The switch is normally already checked here. If it is not, this assignment re-enters the
        // listener and checkPermission() runs again.
        binding.switchMockLocation.isChecked = true
        setSwitchBackground(binding.switchMockLocation)
        ViewUtils.enableTouch(window)
        binding.progressBar.visibility = View.GONE
    }

    fun isMockLocationEnabled(): Boolean {
        var isEnabled = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val opsManager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // The package name must belong to this uid, otherwise checkOp throws and the catch
                // returns false.
                if (opsManager.checkOp("android:mock_location", android.os.Process.myUid(), "com.fentalia")
                    != AppOpsManager.MODE_ALLOWED
                ) {
                    return isEnabled
                }
            } else if (Settings.Secure.getString(contentResolver, "mock_location") == "0") {
                return isEnabled
            }
            isEnabled = true
        } catch (e: Exception) {
        }
        return isEnabled
    }

    private fun setSwitchBackground(switch: Switch) {
        // The background does not follow the checked state by itself, so call this after every
        // isChecked change.
        switch.setBackgroundResource(
            if (switch.isChecked) R.drawable.draw_back_switch_select_active
            else R.drawable.draw_back_switch_select_unactive
        )
    }

    override fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 45 is the request code used for the developer settings screen.
        if (requestCode == 45) {
            startMockLocation()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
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
