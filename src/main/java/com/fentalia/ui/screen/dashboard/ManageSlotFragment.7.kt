package com.fentalia.ui.screen.dashboard

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.FragmentManageSlotBinding
import com.fentalia.service.ServerPingService
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.FileUtils
import com.fentalia.util.PowerSaverHelper
import com.fentalia.util.Utilities
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.fragmentvpn.BaseFragment
import java.io.File
import kotlinx.coroutines.launch

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {
    lateinit var accountViewModel: AccountViewModel
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var mConnectVPNCallback: MConnectVPNCallback
    val TAG: String = javaClass.simpleName
    var parentActivity: DashboardActivity? = null
    var binding: FragmentManageSlotBinding? = null

    var connectVPNHelper: ConnectVPNHelper? = null
    var tunnelsAWG: com.fentalia.amnezia.databinding.ObservableKeyedArrayList<*, *>? = null
    /**
     * Starts as an empty TunnelDetail; loadTunnel writes whatever it holds into the config, so it
     * must be filled before that call.
     */
    var tunnelDetail: TunnelDetail = TunnelDetail()


    /**
     * Rewrites wg_fentalia.conf under the external "file" directory with the values in
     * tunnelDetail, imports it, then toggles the tunnel. A missing file is downloaded first. An
     * empty or blank file, no activity or no content resolver all end in the same fallback.
     */
    fun loadTunnel(context: Context) {
        val file1 =
            File(context.getExternalFilesDir("file"), "wg_fentalia.conf")
        if (file1.exists()) {
            val replaceFileData =
                Helper.readFile(context, "file", "wg_fentalia.conf")

            if (replaceFileData.isNotBlank()) {
                // The access point is recorded from tunnelDetail.endpoint before the file is
                // rewritten with the same tunnelDetail.
                dashboardViewModel.setAccessPoint(tunnelDetail.endpoint)
                val string = Helper.replaceFileData(
                    requireContext(),
                    replaceFileData,
                    tunnelDetail
                )

                // The rewritten text replaces the whole file, so the import below reads the
                // substituted values, not the downloaded template.
                Helper.write(context, "file", "wg_fentalia.conf", "$string")

                Helper.readFile(context, "file", "wg_fentalia.conf")
                activity?.let { fragmentActivity ->
                    val contentResolver = context.contentResolver
                    contentResolver?.let {
                        val uri = FileUtils.getUri(
                            File(
                                context.getExternalFilesDir("file"),
                                "wg_fentalia.conf"
                            )
                        )
                        fragmentActivity.lifecycleScope.launch {
                            loadTunnelCopy(contentResolver, uri)
                        }

                        parentActivity?.runOnUiThread {
                            // Nothing waits for the import coroutine launched above, so only this
                            // 1,000 ms delay puts the tunnel toggle after the rewritten config is
                            // loaded.
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    tunnelToggle(IpTypes(), false, true)
                                },
                                1_000
                            )
                        }
                    } ?: run {
                        // gettunnelDetail runs on a plain new thread, while the snackbar is shown
                        // from the calling thread.
                        Thread {
                            gettunnelDetail(false)
                        }.start()
                        showSnackbar(resources.getString(R.string.error_msg), true)
                    }

                } ?: run {
                    Thread {
                        gettunnelDetail(false)
                    }.start()
                    showSnackbar(resources.getString(R.string.error_msg), true)
                }

            } else {
                Thread {
                    gettunnelDetail(false)
                }.start()
                showSnackbar(resources.getString(R.string.error_msg), true)
            }

        } else {
            Helper.downloadConfigFile(
                requireContext(),
                VPNProtocol.WIREGUARD.value
            )

            // The existence check is repeated after the download attempt; if the file still isn't
            // there, this takes the same fallback as every other failure here: refresh tunnel
            // details off the main thread and show the generic error.
            if (file1.exists()) {
                val replaceFileData =
                    Helper.readFile(context, "file", "wg_fentalia.conf")

                if (replaceFileData.isNotBlank()) {
                    dashboardViewModel.setAccessPoint(tunnelDetail.endpoint)
                    val string = Helper.replaceFileData(
                        requireContext(),
                        replaceFileData,
                        tunnelDetail
                    )

                    Helper.write(context, "file", "wg_fentalia.conf", "$string")

                    Helper.readFile(context, "file", "wg_fentalia.conf")
                    activity?.let { fragmentActivity ->
                        val contentResolver = fragmentActivity.contentResolver
                        contentResolver?.let {
                            val uri = FileUtils.getUri(
                                File(
                                    context.getExternalFilesDir("file"),
                                    "wg_fentalia.conf"
                                )
                            )
                            fragmentActivity.lifecycleScope.launch {
                                loadTunnelCopy2(contentResolver, uri)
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
                                gettunnelDetail(false)
                            }.start()
                            showSnackbar(resources.getString(R.string.error_msg), true)
                        }

                    } ?: run {
                        Thread {
                            gettunnelDetail(false)
                        }.start()
                        showSnackbar(resources.getString(R.string.error_msg), true)
                    }

                } else {
                    Thread {
                        gettunnelDetail(false)
                    }.start()
                    showSnackbar(resources.getString(R.string.error_msg), true)
                }

            } else {
                Thread {
                    gettunnelDetail(false)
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
     * Any action except STOP starts ServerPingService with the action name as the intent action.
     * STOP stops the service instead.
     */
    private fun actionOnService(action: Actions) {
        // Crashlytics keys are set before the start or stop call, so a crash report from that call
        // carries the service, action and method used.
        CrashlyticsHelper.setServiceKey("ServerPingService")
        CrashlyticsHelper.setStatusKey(action.name)
        parentActivity?.let {
            try {
                if (action != Actions.STOP) {
                    val intent = Intent(it, ServerPingService::class.java)
                    intent.action = action.name
                    // From API 26 the service is started with startForegroundService; older
                    // versions use startService.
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
        getMockLocation().startMockLocationUpdates(
            latitude,
            longitude
        )
    }

    private fun stopMockingLocation() {
        getMockLocation().stopMockLocationUpdates()
    }

    fun getIpApi(ip: String, navigate: Boolean) {
        // An empty ip does nothing: no request, no navigation, no snackbar.
        if (ip.isNotEmpty()) {
            accountViewModel.getIpApi(ip) { result ->
                when (result) {
                    is APIResult.Success -> {

                        // Mock location is applied only when mocking is on, and before navigating
                        // home.
                        if (dashboardViewModel.isMockOn()) {
                            applyLocation(
                                result.data.latitude,
                                result.data.longitude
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
        connectVPNHelper = ConnectVPNHelper(context, lifecycleScope)
            .setResultCallback(mConnectVPNCallback)
    }

    private fun connectOpenVPN() {

        // If the OpenVPN profile is already added, the connection starts straight away and the
        // progress bar is hidden; otherwise the helper prepares the profile first.
        if (dashboardViewModel.isOpenVpnProfileAdd()) {
            connectVPNHelper?.startOpenVPN()
            requireActivity().runOnUiThread {
                showProgressbar(false)

            }
        } else {
            connectVPNHelper?.prepareStartProfile(8)
        }
    }

    fun showProgressbar(show: Boolean) {
        // Skipped when the fragment is detached. While the bar is visible the window is marked not
        // touchable, so each show must be matched by a hide.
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
        val pm: PowerManager =
            requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        // Power saving is set to true whenever the app is exempt. When it isn't, the flag is only
        // cleared while OpenVPN is not connected, so a live connection keeps its previous value.
        if (pm.isIgnoringBatteryOptimizations(requireContext().packageName)) {
            PreferenceManager(requireContext()).setPowerSavingEnabled(true)
        } else if (!PreferenceManager(requireContext()).isOpenVPNConnected()) {
            PreferenceManager(requireContext()).setPowerSavingEnabled(false)
        }
    }

    private fun askForWhiteListApp() {
        try {
            PreferenceManager(requireContext()).isPowerSavingEnabled()
            // The whitelisting screen opens 200 ms later on the main looper. A null intent
            // launches nothing, and any failure is only printed.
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
}
