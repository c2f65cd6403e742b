/*
 * Shows the connection config for the protocol the view model reports as current. init first fills
 * a TunnelDetail from view-model values, then shows or hides the banner ad by guest mode, then
 * calls one reader for that protocol. The WireGuard and AmneziaWG readers fill a stored template
 * with that TunnelDetail. When the template is missing they request a download, check again after
 * a fixed delay, and write the filled text back. The OpenVPN readers run a suspend reader in
 * lifecycleScope. Each reader that shows the progress bar hides it again when its work ends
 * normally.
 */
package com.fentalia.ui.screen.dashboard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.R
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.ActivityConfigFileBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.Helper
import com.fentalia.util.helper.OpenVPNHelper
import kotlinx.coroutines.launch

import java.io.File

/**
 * This screen shows the config text for the currently selected protocol, filled in for the slot,
 * host and settings, from the template in the app's external "file" directory. It fetches a
 * missing template.
 */
class ConfigFileActivity : BaseActivityAnd15(), View.OnClickListener {

    val TAG = "Home_"
    /**
     * Starts empty and is filled only by initTunnelDetail. It must be filled before any reader
     * runs, because the readers pass it to replaceFileData.
     */
    var tunnelDetail = TunnelDetail()
    lateinit var binding: ActivityConfigFileBinding
    lateinit var pref: PreferenceManager
    lateinit var dashboardViewModel: DashboardViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigFileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyInsetsTo(binding.root)

        // Runs after setContentView because init touches binding views and sets the text.
        init()
    }

    fun init() {
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        pref = PreferenceManager(this)
        // Runs before the protocol dispatch below, so the readers see the host, key, DNS and flag
        // values.
        initTunnelDetail()

        if (dashboardViewModel.isGuestMode){
            try {
                val adRequest = AdRequest.Builder().build()
                binding.adView.loadAd(adRequest)
                // The ad view becomes visible only once a load succeeds. On failure it keeps
                // whatever visibility the layout gives it.
                binding.adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        binding.adView.visibility = View.VISIBLE
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }else{
            binding.adView.visibility = View.GONE
        }

        // If the value matches none of the four protocols, no reader runs, no progress bar appears
        // and tvConfig keeps its layout text.
        val currentVpnProtocol = dashboardViewModel.currentVpnProtocol
        if (currentVpnProtocol == VPNProtocol.WIREGUARD.value) {
            readFileWireguard()
        } else if (currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
            readFileAmneziaWG()
        } else if (currentVpnProtocol == VPNProtocol.OPENVPN_TCP.value) {
            readFileTcpOpen()
        } else if (currentVpnProtocol == VPNProtocol.OPENVPN_UDP.value) {
            readFileUDPOpen()
        }

        binding.ivBack.setOnClickListener(this)
    }

    fun initTunnelDetail() {
        // The host last connected to, or the guest's chosen one. Before a connect over this
        // protocol it is the protocol's first server, as a guest's start picks the first free host.
        val servers = dashboardViewModel.serverList
        // Non-guests only. For example, with serverList [a, b] and accessPoint c, accessPoint
        // becomes a. An empty list leaves it as it is.
        if (!dashboardViewModel.isGuestMode && servers.isNotEmpty() && dashboardViewModel.accessPoint !in servers) {
            dashboardViewModel.accessPoint = servers[0]
        }
        tunnelDetail.endpoint = dashboardViewModel.accessPoint
        tunnelDetail.privateKey = dashboardViewModel.selectedIpType.wgprivatekey
        tunnelDetail.dns = dashboardViewModel.currentDnsValue
        tunnelDetail.isIPv6Leak = dashboardViewModel.isIpv6LeakProtOn
        tunnelDetail.isKill = dashboardViewModel.isKillSwitchOn
        tunnelDetail.isRebootAllow = dashboardViewModel.isRebootOn
        tunnelDetail.isSmartStreamerUser = dashboardViewModel.isSmartStreamerOn
        tunnelDetail.wgAddressV4 = dashboardViewModel.selectedIpType.wgipv4
        tunnelDetail.wgAddressV6 = dashboardViewModel.selectedIpType.wgipv6

        // For any other protocol the awg addresses keep whatever TunnelDetail holds by default.
        if (dashboardViewModel.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) {
            tunnelDetail.awgAddressV4 = dashboardViewModel.selectedIpType.awgipv4
            tunnelDetail.awgAddressV6 = dashboardViewModel.selectedIpType.awgipv6
        }
    }

    fun readFileWireguard() {
        val fileName = FileConstant.WG_CONFIG
        val path = getExternalFilesDir("file")
        val file = File(path, fileName)

        // When the file exists, the filled text is only shown and the stored file is left as read.
        if (file.exists()){
            val fileData = Helper.readFile(context = this, "file", fileName = fileName)
            if (!fileData.isNullOrBlank()){
                binding.tvConfig.text = Helper.replaceFileData(this, fileData, tunnelDetail)
            }
        }else{
            Helper.downloadConfigFile(this@ConfigFileActivity, VPNProtocol.WIREGUARD.value)
            showProgressBar()
            // Give the download time to finish before reading the file again
            Handler(Looper.getMainLooper()).postDelayed({
                if (file.exists()){
                    val fileData = Helper.readFile(context = this, "file", fileName = fileName)
                    if (!fileData.isNullOrBlank()) {
                        // The output of replaceFileData, built from tunnelDetail, is written back
                        // under the same name and shown.
                        val replacedData = Helper.replaceFileData(this, fileData, tunnelDetail)
                        // Writing the filled text over the template means a later visit takes the
                        // first branch and fills the already-filled text again.
                        Helper.write(this, "file", fileName, replacedData)
                        if (!fileData.isNullOrBlank()){
                            binding.tvConfig.text = replacedData
                        }
                    }
                    hideProgressBar()

                }else{
                    hideProgressBar()
                }
            }, 10000)
        }
    }

    fun readFileAmneziaWG() {
        val fileName = FileConstant.AWG_CONFIG
        val path = getExternalFilesDir("file")
        val file = File(path, fileName)

        if (file.exists()){
            // Reading, filling and writing use AWGHelper here, while the missing-file fetch below
            // still goes through Helper.downloadConfigFile with the AmneziaWG protocol value.
            val fileData = AWGHelper.readFile(context = this, "file", fileName = fileName)
            if (!fileData.isNullOrBlank()){
                binding.tvConfig.text = AWGHelper.replaceFileData(this, fileData, tunnelDetail)
            }

        }else{
            Helper.downloadConfigFile(this@ConfigFileActivity, VPNProtocol.AMNEZIA_WG.value)
            showProgressBar()
            // Give the download time to finish before reading the file again
            Handler(Looper.getMainLooper()).postDelayed({
                if (file.exists()){
                    val fileData = AWGHelper.readFile(context = this, "file", fileName = fileName)
                    if (!fileData.isNullOrBlank()) {
                        val replacedData = AWGHelper.replaceFileData(this, fileData, tunnelDetail)
                        AWGHelper.write(this, "file", fileName, replacedData)
                        if (!fileData.isNullOrBlank()){
                            binding.tvConfig.text = replacedData
                        }
                    }
                    hideProgressBar()

                }else{
                    hideProgressBar()
                }
            }, 10000)
        }
    }

    /**
     * The OpenVPN readers of a connect: the guest's or the account's file, fetched when missing,
     * filled in for the host, DNS and IPv6 settings.
     */
    fun readFileTcpOpen() = readFileOpen { OpenVPNHelper.readTCPFileData(this) }

    fun readFileUDPOpen() = readFileOpen { OpenVPNHelper.readUDPFileData(this) }

    /**
     * The progress bar is shown before the coroutine starts, so touches are blocked while read
     * suspends. Because the coroutine runs in lifecycleScope, it is cancelled when the activity is
     * destroyed.
     */
    private fun readFileOpen(read: suspend () -> String) {
        showProgressBar()
        lifecycleScope.launch {
            val fileData = read()
            // A blank result leaves tvConfig unchanged, but the progress bar is still hidden on
            // the next line.
            if (fileData.isNotBlank()) {
                binding.tvConfig.text = fileData
            }
            hideProgressBar()
        }
    }

    private fun showProgressBar() {
        // Paired with hideProgressBar, which reverses both the visibility and the window flag.
        binding.progressBar.visibility = View.VISIBLE
        Utilities.setNotTouchFlag(window)
    }

    private fun hideProgressBar() {
        binding.progressBar.visibility = View.GONE
        Utilities.clearNotTouchFlag(window)
    }

    override fun onClick(v: View?) {
        // Only ivBack is registered with this listener in init.
        if (v == binding.ivBack) {
            onBackPressedClick()
        }
    }
    fun onBackPressedClick() {
        finish()
        // Called right after finish so the given enter and exit animations apply to this
        // activity's closing transition.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
