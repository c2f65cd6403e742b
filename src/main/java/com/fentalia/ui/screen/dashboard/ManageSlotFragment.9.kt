package com.fentalia.ui.screen.dashboard

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fentalia.R
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.ui.adapter.dashboard.SlotAdapter
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.FileUtils
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.wireguard.android.backend.Tunnel
import java.io.File
import kotlinx.coroutines.launch

class ManageSlotFragment : BaseFragment(), SlotAdapter.SlotClick, View.OnClickListener {

    @JvmField
    val TAG: String = ManageSlotFragment::class.java.simpleName
    /**
     * This must be assigned before loadTunnelAWG or onTunnelUpAWG runs; otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dashboardViewModel: DashboardViewModel

    fun navigateToHome(fromSpeedTest: Boolean) {
        // This only proceeds for speed-test returns while the fragment is still attached.
        if (!fromSpeedTest || !isAdded) return

        showProgressbar(true)
        val duration = if (isAdded) {
            resources.getInteger(R.integer.snack_show_duration).toLong()
        } else {
            3000L
        }

        // The delay can outlive the fragment, so isAdded is checked again before the UI is
        // touched.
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
     * The tunnel selection and state callbacks are left empty, so this screen does not react to
     * tunnel changes.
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

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * loadTunnelAWG reads its endpoint and config values from this, so it must be filled in first.
     */
    @JvmField
    var tunnelDetail: TunnelDetail = TunnelDetail()

    /**
     * Load configuration file for specific VPN host and start VPN tunnel.
     *
     * @param context Context object
     */
    fun loadTunnelAWG(context: Context) {
        // The file lives in the "file" subdirectory of the app's external files dir, which is the
        // same location AWGHelper reads and writes by the directory name "file".
        val file = File(context.getExternalFilesDir("file"), "awg_fentalia.conf")
        val activity = activity
        if (activity != null) {
            if (file.exists()) {
                var config =
                    AWGHelper.readFile(activity, "file", "awg_fentalia.conf" + "")

                if (config.isNotEmpty()) {
                    // The access point is taken from tunnelDetail before the config is rewritten,
                    // so both reflect the same endpoint.
                    dashboardViewModel.accessPoint = tunnelDetail.endpoint
                    // The rewritten config is written back to the same file, so the URI passed to
                    // the loader points at the updated content.
                    config = AWGHelper.replaceFileData(requireContext(), config, tunnelDetail)

                    AWGHelper.write(
                        activity,
                        "file",
                        "awg_fentalia.conf" + "",
                        config + ""
                    )
                    AWGHelper.readFile(
                        activity,
                        "file",
                        "awg_fentalia.conf" + ""
                    )
                    val activity1 = this.activity
                    if (activity1 != null) {
                        val contentResolver = activity1.contentResolver
                        if (activity1.contentResolver != null) {
                            val uri1 = FileUtils.getUri(file)
                            // This catches only exceptions thrown while starting the coroutine;
                            // anything thrown inside loadTunnelAwgSetup is not handled here.
                            try {
                                activity1.lifecycleScope.launch {
                                    loadTunnelAwgSetup(
                                        contentResolver,
                                        uri1,
                                        this@ManageSlotFragment
                                    )
                                }
                            } catch (e: Exception) {
                                showSnackbar("" + e, true)
                                // Every failure path refetches tunnel details on a new background
                                // thread.
                                Thread {
                                    getTunnelDetailAWG(false)
                                }.start()
                            }
                            // The toggle is posted one second later whether or not the setup
                            // coroutine has finished, and it also runs after the catch branch
                            // above.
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
                // When no config is on disk, a fresh one is requested, and the file is checked
                // again right after this call returns.
                Helper.downloadConfigFile(requireContext(), VPNProtocol.AMNEZIA_WG.value)
                if (file.exists()) {
                    var config = AWGHelper.readFile(
                        activity,
                        "file",
                        "awg_fentalia.conf" + ""
                    )

                    // This branch rejects whitespace-only content as well as empty content, unlike
                    // the isNotEmpty check for an existing file.
                    if (config.isNotBlank()) {
                        dashboardViewModel.accessPoint = tunnelDetail.endpoint
                        config = AWGHelper.replaceFileData(requireContext(), config, tunnelDetail)

                        AWGHelper.write(
                            activity,
                            "file",
                            "awg_fentalia.conf" + "",
                            config + ""
                        )

                        AWGHelper.readFile(
                            activity,
                            "file",
                            "awg_fentalia.conf" + ""
                        )
                        val activity1 = this.activity
                        if (activity1 != null) {
                            val contentResolver = activity1.contentResolver
                            if (activity1.contentResolver != null) {
                                val uri1 = FileUtils.getUri(file)
                                activity1.lifecycleScope.launch {
                                    // Unlike the existing-file branch, this path starts
                                    // loadTunnelAwgExisting and posts no delayed tunnel toggle.
                                    loadTunnelAwgExisting(
                                        contentResolver,
                                        uri1,
                                        this@ManageSlotFragment
                                    )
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
            // The flag makes the service start and the notification stop happen only on the first
            // up event until the flag is cleared elsewhere.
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

    private fun onTunnelUpLocateIpAWG(z: Boolean) {
        locateIp(z)
    }
}
