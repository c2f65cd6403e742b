/*
 * Runs the profile screen inside DashboardActivity and its account actions: upgrading the plan,
 * changing the password, opening settings, support and about, logging out and deleting the
 * account. init reads the activity-scoped ProfileViewModel, DashboardViewModel and
 * AccountViewModel to fill the views. When OpenVPN is up, init also builds a ConnectVPNHelper
 * whose status reports arrive in mConnectVPNCallback. Before logout or deletion, an AWG connection
 * blocks the action with a toast and WireGuard is stopped through tunnelDown. A logout with
 * OpenVPN up first waits for that VPN's disconnect in the callback. Each API call reports
 * APIResult states that toggle the progress bar and the window's no-touch flag, and successful
 * logout and deletion end in logoutRedirect.
 */
package com.fentalia.ui.screen.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.Product
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.FragmentProfileBinding
import com.fentalia.service.NDKService
import com.fentalia.service.ServerPingService
import com.fentalia.ui.screen.account.LoginActivity
import com.fentalia.ui.screen.account.WebViewLoadActivity
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.dashboard.SettingsFragment
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.CrashlyticsHelper.CrashlyticsHelperObject
import com.fentalia.util.Log
import com.fentalia.util.Utilities
import com.fentalia.util.helper.ConnectVPNCallback
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.databindingvpn.ObservableKeyedArrayList
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import java.util.Locale

/**
 * The fragment is its own View.OnClickListener, so one onClick dispatches on which bound view was
 * tapped; the BaseFragment tunnel callbacks are overridden near the end.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set to null in onDestroyView, so view accesses made through binding?. after the view is
     * destroyed are skipped rather than touching stale views.
     */
    var binding: FragmentProfileBinding? = null
    lateinit var profileViewModel: ProfileViewModel
    lateinit var accountViewModel: AccountViewModel
    var parentActivity: DashboardActivity? = null
    /**
     * Set by the logout dialog when OpenVPN has to go down first; the NOPROCESS branch of
     * mConnectVPNCallback reads it to resume the logout and clears it so the follow-up runs once.
     */
    var isFromLogout = false

    /**
     * Prefix for the log messages and Crashlytics message keys written in tunnelDown and
     * actionOnService.
     */
    val TAG = "Profile"

    lateinit var dashboardViewModel: DashboardViewModel
    /**
     * Stays null unless OpenVPN was marked connected when init ran.
     */
    var connectVPNHelper: ConnectVPNHelper? = null

    /**
     * Receives ConnectVPNHelper's reports once initializeConnectVPNHelper registers it; only
     * newStatus and callStartActivityForResult act here, and the other hooks are empty.
     */
    val mConnectVPNCallback: ConnectVPNCallback =
        object : ConnectVPNCallback {
            override fun connectVPNException() {}
            override fun openVPNException() {}
            override fun openVPNEmptyError() {}

            override fun newStatus(connectionState: String, logMessage: String) {
                // States are matched by substring, and the flag check hides the progress bar only
                // on the change from not connected to connected.
                if (connectionState.contains("CONNECTED")) {
                    if (!dashboardViewModel.isOpenVPNConnected) {
                        dashboardViewModel.isOpenVPNConnected = true
                        // View changes are posted to the UI thread rather than made in the status
                        // callback itself.
                        requireActivity().runOnUiThread {
                            binding?.progressBar?.visibility = View.GONE
                        }
                    }
                } else if (connectionState.contains("NOPROCESS")) {
                    if (dashboardViewModel.isOpenVPNConnected) {
                        dashboardViewModel.isOpenVPNConnected = false
                        if (dashboardViewModel.isGuestMode) {
                        }
                    }
                    requireActivity().runOnUiThread {
                        binding?.progressBar?.visibility = View.GONE
                        unbindCallback()
                        // Only a logout started from the dialog continues here; guests are cleared
                        // locally and redirected, while signed-in users go through logoutApi.
                        if (isFromLogout) {
                            isFromLogout = false
                            if (dashboardViewModel.isGuestMode) {
                                dashboardViewModel.logoutClear()
                                logoutRedirect()
                            } else {
                                logoutApi()
                            }
                        }
                    }
                }
            }

            // Lets the helper start activities for a result through this fragment, so those
            // results come back to onActivityResult.
            override fun callStartActivityForResult(intent: Intent, requestCode: Int) {
                startActivityForResult(intent, requestCode)
            }

            override fun prepareProfileError() {}
        }

    /**
     * Assigned asynchronously in onViewCreated; tunnelToggle reads tunnels[0], so it needs this
     * assigned and non-empty first.
     */
    lateinit var tunnels: ObservableKeyedArrayList<String, ObservableTunnel>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        this.binding = FragmentProfileBinding.inflate(inflater, container, false)
        return this.binding!!.root
    }

    /**
     * Undoes the statusBarSet(true) from init before the view goes away, then drops the binding.
     */
    override fun onDestroyView() {
        if (parentActivity != null) {
            parentActivity!!.statusBarSet(false)
        }
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetches the tunnel list in a coroutine, so init and addListener can run before tunnels
        // is assigned.
        lifecycleScope.launch {
            tunnels = Application.tunnelManager.getTunnels()
        }

        init()
        addListener()
    }

    private fun init() {
        // The safe cast gives null outside DashboardActivity, but the ViewModelProvider calls
        // below use !!, so this fragment must be hosted by DashboardActivity.
        parentActivity = activity as? DashboardActivity
        if (parentActivity != null) {
            parentActivity!!.statusBarSet(true)
        }
        // Activity-scoped ViewModels, so this screen shares the dashboard's state instead of
        // starting fresh.
        profileViewModel = ViewModelProvider(parentActivity!!)[ProfileViewModel::class.java]
        dashboardViewModel = ViewModelProvider(parentActivity!!)[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(parentActivity!!)[AccountViewModel::class.java]

        // Ads are requested only for guests, and the banner is made visible only once onAdLoaded
        // fires.
        if (dashboardViewModel.isGuestMode) {
            try {
                val adRequest = AdRequest.Builder().build()
                binding?.adView?.loadAd(adRequest)
                binding?.adView?.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        binding?.adView?.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            binding?.adView?.visibility = View.GONE
        }

        // Looks up the plan by its stored display name; guest mode below overwrites this label
        // with the free plan text.
        val product = Product.getSkuFromDisplayName(profileViewModel.packageName)
        val planName = product?.productName.toString()
        binding?.tvCurrentPlan?.text = planName
        binding?.tvGmail?.text = profileViewModel.email
        binding?.tvName?.text = profileViewModel.firstName + " " + profileViewModel.lastName

        // Initials take the first letter of each name in upper case, e.g. names starting with "m"
        // and "k" give "MK"; with either name empty, the first two characters of the email are
        // used as stored.
        if (profileViewModel.firstName.isNotEmpty() && profileViewModel.lastName.isNotEmpty()) {
            binding?.let {
                it.tvRoundedProfile.text =
                    profileViewModel.firstName.substring(0, 1).uppercase(Locale.ROOT) +
                            profileViewModel.lastName.substring(0, 1).uppercase(Locale.ROOT)
            }
        } else if (profileViewModel.email.isNotEmpty()) {
            binding?.tvRoundedProfile?.text = profileViewModel.email.substring(0, 2)
        }

        // Any status other than the localized active string is shown as text, and an empty status
        // shows the no-active-plan message; guest mode below forces the label visible either way.
        if (accountViewModel.planStatus != resources.getString(R.string.active)) {
            binding?.tvPlanStatus?.visibility = View.VISIBLE
            binding?.tvPlanStatus?.text = accountViewModel.planStatus
            if (accountViewModel.planStatus.isEmpty()) {
                binding?.tvPlanStatus?.text = resources.getString(R.string.no_active_plan)
            }
        } else {
            binding?.tvPlanStatus?.visibility = View.GONE
        }

        // Guests see no name, email or initials, but the free plan label and a renewal date; the
        // delete and change-password cards are hidden, and their click handlers also send guests
        // to the login-required dialog.
        if (dashboardViewModel.isGuestMode) {
            binding?.tvRoundedProfile?.visibility = View.GONE
            binding?.tvName?.visibility = View.GONE
            binding?.tvGmail?.visibility = View.GONE
            binding?.tvPlanStatus?.visibility = View.VISIBLE
            binding?.tvRenewalDate?.visibility = View.VISIBLE
            binding?.tvRenewalDate?.text =
                (resources.getString(R.string.data_renewal_date) + " : " + dashboardViewModel.freeVpnRenewalDate)
            binding?.btnUpgradePlan?.text = getString(R.string.upgrade_plan)
            binding?.tvCurrentPlan?.text = getString(R.string.free_vpn)
            binding?.cvDeleteAccount?.visibility = View.GONE
            binding?.cvChangePassword?.visibility = View.GONE
        } else {
            binding?.cvDeleteAccount?.visibility = View.VISIBLE
            binding?.cvChangePassword?.visibility = View.VISIBLE
            binding?.tvRenewalDate?.visibility = View.GONE
        }

        // The upgrade button and showLoginReqDialog call connectVPNHelper!! under this same flag,
        // relying on the helper built here.
        if (dashboardViewModel.isOpenVPNConnected) {
            initializeConnectVPNHelper()
        }
    }

    private fun addListener() {
        // A long press on the title copies the device ID and device token to the clipboard, for
        // guests only; returning true consumes the long press in every case.
        binding?.tvTitle?.setOnLongClickListener {
            if (dashboardViewModel.isGuestMode) {
                activity?.let { activity ->
                    val deviceID = Helper.getDeviceId(activity)
                    val deviceToken = accountViewModel.deviceToken
                    val clipText = "Device ID: $deviceID \n Device Token: $deviceToken"
                    val clipboard =
                        requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("DeviceID", clipText)
                    clipboard.setPrimaryClip(clip)
                }
            }
            true
        }

        binding?.cvChangePassword?.setOnClickListener(this)
        binding?.cvSetting?.setOnClickListener(this)
        binding?.cvSupport?.setOnClickListener(this)
        binding?.cvAbout?.setOnClickListener(this)
        binding?.cvLogout?.setOnClickListener(this)
        binding?.btnUpgradePlan?.setOnClickListener(this)
        binding?.tvRoundedProfile?.setOnClickListener(this)
        binding?.cvDeleteAccount?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Dispatches by comparing the clicked view with each bound view in turn.
        if (v == binding?.btnUpgradePlan) {
            // With OpenVPN up, the service is bound if needed and after 4000 ms the VPN is
            // disconnected; a disconnect that throws, including a still-null mService, is only
            // printed and the plan screen opens anyway.
            if (dashboardViewModel.isOpenVPNConnected) {
                binding?.progressBar?.visibility = View.VISIBLE
                if (!connectVPNHelper!!.isServiceBind) {
                    connectVPNHelper!!.bindOpenVPNConnectionService()
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        connectVPNHelper!!.mService!!.disconnect()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    parentActivity?.runOnUiThread {
                        binding?.progressBar?.visibility = View.VISIBLE
                    }

                    // The fromUpgradePlan extra marks this launch; the login-required dialog opens
                    // PlanActivity without it.
                    parentActivity?.startActivity(
                        Intent(parentActivity, PlanActivity::class.java).putExtra(
                            "fromUpgradePlan",
                            "yes"
                        )
                    )
                    parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                }, 4000)
            } else {
                parentActivity?.startActivity(
                    Intent(parentActivity, PlanActivity::class.java).putExtra(
                        "fromUpgradePlan",
                        "yes"
                    )
                )
                parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
        } else if (v == binding?.cvChangePassword) {
            if (dashboardViewModel.isGuestMode) {
                showLoginReqDialog(requireActivity(), layoutInflater)
            } else {
                // Request code 199 is the one onActivityResult checks to show the message the
                // password screen returns.
                startActivityForResult(
                    Intent(activity, ChangePasswordActivity::class.java),
                    199
                )
                parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
        } else if (v == binding?.cvSetting) {
            (activity as DashboardActivity).replaceFragment(SettingsFragment(), false, "settings")
        } else if (v == binding?.cvSupport) {
            if (dashboardViewModel.isGuestMode) {
                showLoginReqDialog(requireActivity(), layoutInflater)
            } else {
                // Passes "support" under the webViewLoad key for WebViewLoadActivity to read.
                val intent = Intent(parentActivity, WebViewLoadActivity::class.java)
                intent.putExtra("webViewLoad", "support")
                startActivity(intent)
                parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
        } else if (v == binding?.cvAbout) {
            startActivity(Intent(parentActivity, AboutActivity::class.java))
            parentActivity?.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        } else if (v == binding?.tvRoundedProfile) {
            // Tapping the profile initials does nothing
        } else if (v == binding?.cvLogout) {
            val alertDialog = AlertDialog.Builder(
                activity, R.style.AlertDialogTheme
            ).create()
            alertDialog.setTitle(getString(R.string.logout_title))
            alertDialog.setMessage(getString(R.string.logout_subtitle))
            // While OpenVPN is connected it is disconnected first; the logout follows its NOPROCESS.
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, getString(R.string.yes)
            ) { dialog: DialogInterface, id: Int ->
                dialog.dismiss()

                if (dashboardViewModel.isOpenVPNConnected) {
                    Toast.makeText(
                        requireActivity(),
                        resources.getString(R.string.disconnect_vpn),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The flag is set before the disconnect call so that the NOPROCESS status,
                    // whenever it arrives, finds it set.
                    isFromLogout = true
                    connectVPNHelper?.disconnect()
                } else {
                    // Guests skip the logout API: local data is cleared and the login screen
                    // opened directly.
                    if (dashboardViewModel.isGuestMode) {
                        dashboardViewModel.logoutClear()
                        logoutRedirect()
                    } else {
                        logoutApi()
                    }
                }
            }
            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, getString(R.string.no)
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            alertDialog.show()
        } else if (v == binding?.cvDeleteAccount) {
            if (dashboardViewModel.isGuestMode) {
                showLoginReqDialog(requireActivity(), layoutInflater)
            } else {
                // The same active-plan check chooses the warning text here and, on confirm,
                // whether to cancel the plan or delete directly.
                val message =
                    if (accountViewModel.planStatus == resources.getString(R.string.active))
                        "Your active plan will be cancelled.  Are you sure you want to delete your account?"
                    else "Are you sure you want to delete your account?"
                val alertDialog = AlertDialog.Builder(
                    requireContext(),
                    R.style.AlertDialogTheme
                ).create()
                alertDialog.setTitle(getString(R.string.delete_account))
                alertDialog.setMessage(message)
                alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE, getString(R.string.yes)
                ) { dialog, _ ->
                    dialog.dismiss()
                    // An active plan goes through cancelPlanApi instead; otherwise the email shown
                    // in tvGmail is passed to the delete call.
                    if (accountViewModel.planStatus == resources.getString(R.string.active)) {
                        val reason =
                            resources.getString(R.string.cancel_plan_immediate)
                        cancelPlanApi(reason)
                    } else {
                        deleteAccountApi(binding?.tvGmail?.text.toString())
                    }
                }
                alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, getString(R.string.no)
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                alertDialog.show()
            }
        }
    }

    /**
     * Unlike deleteAccountApi and logoutApi, WireGuard is stopped before the AWG check, so it goes
     * down even when the AWG toast then returns early.
     */
    fun cancelPlanApi(reason: String) {
        if (dashboardViewModel.isWireGuardConnected) {
            tunnelDown()
        }

        if (dashboardViewModel.isAwgConnected) {
            Toast.makeText(
                requireActivity(),
                resources.getString(R.string.disconnect_vpn),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // InProgress sets the window's no-touch flag and both Failure and Success clear it, so the
        // screen takes no touches from InProgress until a result arrives.
        profileViewModel.cancelPlanApi(reason) { apiResult ->
            when (apiResult) {
                is APIResult.Failure -> {
                    binding?.progressBar?.visibility = View.GONE
                    // Failure shows the message on cvRoot, whereas deleteAccountApi and logoutApi
                    // use cvRootProfile.
                    Utilities.showSnackBar(
                        binding?.cvRoot!!,
                        apiResult.message.toString()
                    )
                    Utilities.clearNotTouchFlag(parentActivity?.window!!)
                }

                APIResult.InProgress -> {
                    binding?.progressBar?.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(parentActivity?.window!!)
                }

                is APIResult.Success -> {
                    binding?.progressBar?.visibility = View.GONE
                    Utilities.clearNotTouchFlag(parentActivity?.window!!)
                    // The plan is cancelled; the tunnels are deleted and the account deletion
                    // follows, which ends on the login screen.
                    lifecycleScope.launch {
                        cancelPlanApiTunnels(this)
                    }
                }
            }
        }
    }

    /**
     * The AWG check comes first, so nothing is torn down when the AWG toast returns early.
     */
    fun deleteAccountApi(email: String) {
        if (dashboardViewModel.isAwgConnected) {
            Toast.makeText(
                requireActivity(),
                resources.getString(R.string.disconnect_vpn),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (dashboardViewModel.isWireGuardConnected) {
            tunnelDown()
        }

        // Deletes every stored tunnel in parallel, each async under its own SupervisorJob so one
        // failure does not cancel the others; launch returns at once, so the request below is sent
        // without waiting for these deletions.
        lifecycleScope.launch {
            try {
                val futures = Application.tunnelManager.getTunnels().map { tunnel ->
                    async(SupervisorJob()) {
                        tunnel.deleteAsync()
                    }
                }
                // awaitAll yields one result per tunnel, so three stored tunnels pass a count of
                // 3; if any deletion throws, awaitAll rethrows and the catch passes 0 with the
                // error.
                Helper.onTunnelDeletionFinished(requireContext(), futures.awaitAll().size, null)
            } catch (e: Throwable) {
                Helper.onTunnelDeletionFinished(requireContext(), 0, e)
            }
        }

        // Success goes straight to logoutRedirect, with no further local clearing in this method.
        profileViewModel.deleteAccount(email) { apiResult ->
            when (apiResult) {
                is APIResult.Failure -> {
                    Utilities.clearNotTouchFlag(parentActivity?.window!!)
                    binding?.progressBar?.visibility = View.GONE
                    Utilities.showSnackBar(
                        binding?.cvRootProfile!!,
                        apiResult.message.toString()
                    )
                }

                APIResult.InProgress -> {
                    Utilities.setNotTouchFlag(parentActivity?.window!!)
                    binding?.progressBar?.visibility = View.VISIBLE
                }

                is APIResult.Success -> {
                    Utilities.clearNotTouchFlag(parentActivity?.window!!)
                    binding?.progressBar?.visibility = View.GONE
                    logoutRedirect()
                }
            }
        }
    }

    /**
     * Same order as deleteAccountApi: block on AWG, stop WireGuard, delete all tunnels, then call
     * the API.
     */
    fun logoutApi() {
        if (dashboardViewModel.isAwgConnected) {
            Toast.makeText(
                requireActivity(),
                resources.getString(R.string.disconnect_vpn),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (dashboardViewModel.isWireGuardConnected) {
            tunnelDown()
        }

        lifecycleScope.launch {
            try {
                // The same parallel tunnel deletion as in deleteAccountApi, again not awaited
                // before the logout request.
                val futures = Application.tunnelManager.getTunnels().map { tunnel ->
                    async(SupervisorJob()) {
                        tunnel.deleteAsync()
                    }
                }
                Helper.onTunnelDeletionFinished(requireContext(), futures.awaitAll().size, null)
            } catch (e: Throwable) {
                Helper.onTunnelDeletionFinished(requireContext(), 0, e)
            }
        }

        profileViewModel.logoutApi { apiResult ->
            when (apiResult) {
                is APIResult.Failure -> {
                    Utilities.clearNotTouchFlag(parentActivity?.window!!)
                    binding?.progressBar?.visibility = View.GONE
                    Utilities.showSnackBar(
                        binding?.cvRootProfile!!,
                        apiResult.message.toString()
                    )
                    parentActivity?.countDownTimer?.start()
                }

                // The activity's countDownTimer is cancelled while the request runs and restarted
                // only on Failure, so it stays stopped after a successful logout.
                APIResult.InProgress -> {
                    Utilities.setNotTouchFlag(parentActivity?.window!!)
                    binding?.progressBar?.visibility = View.VISIBLE
                    parentActivity?.countDownTimer?.cancel()
                }

                is APIResult.Success -> {
                    Utilities.clearNotTouchFlag(parentActivity?.window!!)
                    binding?.progressBar?.visibility = View.GONE
                    // Sets isServiceStarted to true in preferences before leaving for the login
                    // screen.
                    parentActivity?.let { PreferenceManager(it).isServiceStarted = true }
                    logoutRedirect()
                }
            }
        }
    }

    /**
     * Runs on the UI thread; a stored logout flag in preferences also triggers the stop even when
     * WireGuard is not marked connected, and both flags are reset so one request stops the service
     * once.
     */
    fun tunnelDown() {
        activity?.runOnUiThread {
            try {
                val sharedPreferenceManager =
                    PreferenceManager(requireContext())
                if (dashboardViewModel.isWireGuardConnected ||
                    sharedPreferenceManager.isFromLogout
                ) {
                    dashboardViewModel.isWireGuardConnected = false
                    sharedPreferenceManager.isFromLogout = false
                    CrashlyticsHelperObject.setCallingFromKey("$TAG tunnelDown")
                    actionOnService(Actions.STOP)
                }
            } catch (_: Exception) {
            }
            // Cleared again outside the try, so the flag ends false even if reading preferences or
            // stopping the service throws.
            dashboardViewModel.isWireGuardConnected = false
        }
    }

    /**
     * The service name, action and message are written to Crashlytics keys before acting; with no
     * context attached, the keys are still set and nothing else happens.
     */
    private fun actionOnService(action: Actions) {
        CrashlyticsHelperObject.setServiceKey("ServerPingService")
        CrashlyticsHelperObject.setStatusKey(action.name)

        val context = context ?: return
        // STOP stops ServerPingService directly; any other action is sent as the intent's action
        // string for the service to read.
        if (action == Actions.STOP) {
            CrashlyticsHelperObject.setMessageKey("$TAG stopService")
            context.stopService(Intent(context, ServerPingService::class.java))
        } else {
            val intent = Intent(context, ServerPingService::class.java).also {
                it.action = action.name
            }

            // From Android O, starting a service from the background requires
            // startForegroundService, so older versions fall back to startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e(TAG, "startForegroundService")
                CrashlyticsHelperObject.setMessageKey("$TAG startForegroundService")
                context.startForegroundService(intent)
            } else {
                Log.e(TAG, "startService")
                context.startService(intent)
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Only a successful return with request code 199 is handled, showing the
            // reset_password extra as a snackbar.
            if (requestCode == 199) {
                val snackMessage = data?.getStringExtra("reset_password").toString()
                parentActivity?.let {
                    Utilities.showSnackBar(
                        binding?.cvRootProfile!!,
                        snackMessage,
                        it
                    )
                }
            }
        }
    }

    /**
     * Flips the first tunnel: if it is UP, isWireGuardConnected becomes false and setTunnelState
     * gets false, otherwise both become true; the flag is updated before the state change is
     * applied.
     */
    fun tunnelToggle() {
        dashboardViewModel.setUpdateNotification(true)
        lifecycleScope.launch {
            if (Application.tunnelManager.getTunnelState(tunnels[0]) ==
                Tunnel.State.UP
            ) {
                dashboardViewModel.isWireGuardConnected = false
                setTunnelState(tunnels[0], false)
            } else {
                dashboardViewModel.isWireGuardConnected = true
                setTunnelState(tunnels[0], true)
            }
        }
    }

    /**
     * Stops the NDK service through the activity, then opens LoginActivity with NEW_TASK and
     * CLEAR_TASK so the old task is emptied, and finishAffinity closes the dashboard; fromLogout
     * carries the localized yes string.
     */
    fun logoutRedirect() {
        parentActivity?.actionOnNDKService(Actions.STOP)
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra(
            "fromLogout",
            resources.getString(R.string.yes)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        parentActivity?.startActivity(intent)
        parentActivity?.finishAffinity()
        parentActivity?.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Empty overrides: this screen does not react to BaseFragment's tunnel selection or state
     * callbacks.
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

    override fun response(state: Tunnel.State) {}
    override fun responseAWG(state: org.amnezia.awg.backend.Tunnel.State) {
    }

    /**
     * Passes the fragment's lifecycleScope to the helper and registers mConnectVPNCallback for its
     * status reports.
     */
    private fun initializeConnectVPNHelper() {
        connectVPNHelper = ConnectVPNHelper(
            context,
            lifecycleScope
        ).setResultCallback(mConnectVPNCallback)
    }

    /**
     * Called from the NOPROCESS branch once OpenVPN is down; with no helper built it does nothing.
     */
    fun unbindCallback() {
        connectVPNHelper?.unregisterOnDetach()
    }

    /**
     * Reuses the notification-setting dialog layout with its image hidden and the texts replaced,
     * so guests get a login-required prompt whose OK button leads to the plan screen.
     */
    fun showLoginReqDialog(activity: Activity, inflater: LayoutInflater) {
        val dialog = Dialog(activity, R.style.DialogTheme)
        val view = inflater.inflate(R.layout.dialog_notification_setting, null)
        // The !! calls make a layout that lacks any of these ids fail right away.
        val ivNotificationSetting = view.findViewById<ImageView>(R.id.ivNotificationSetting)!!
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)!!
        val tvSubTitle = view.findViewById<TextView>(R.id.tvSubTitle)!!
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)!!
        val tvOk = view.findViewById<TextView>(R.id.tvOk)!!
        tvOk.text = activity.getString(R.string.purchase)
        tvTitle.text = activity.getString(R.string.login_req)
        tvSubTitle.text = activity.getString(R.string.login_req_msg)

        ivNotificationSetting.visibility = View.GONE
        dialog.setContentView(view)
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        tvCancel.setOnClickListener { dialog.dismiss() }

        tvOk.setOnClickListener {
            dialog.dismiss()
            // Same bind, 4000 ms wait and disconnect as the upgrade button, but PlanActivity is
            // opened from the passed activity and without the fromUpgradePlan extra.
            if (dashboardViewModel.isOpenVPNConnected) {
                binding?.progressBar?.visibility = View.VISIBLE
                if (connectVPNHelper!!.isServiceBind == false)
                    connectVPNHelper!!.bindOpenVPNConnectionService()

                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        connectVPNHelper!!.mService!!.disconnect()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    requireActivity().runOnUiThread {
                        binding?.progressBar?.visibility = View.VISIBLE
                    }

                    activity.startActivity(
                        Intent(activity, PlanActivity::class.java)
                    )
                    activity.overridePendingTransition(
                        R.anim.enter_anim,
                        R.anim.exit_anim
                    )
                }, 4000)
            } else {
                activity.startActivity(
                    Intent(activity, PlanActivity::class.java)
                )
                activity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
        }
    }
}
