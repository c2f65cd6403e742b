/*
 * Hosts the app's main screen: a bottom navigation bar that swaps four tab fragments into one
 * container and keeps `currentFragment` pointing at the tab being shown. Notification extras,
 * arriving with the launch intent, a later intent or a local `SHOW_NOTIFIX` broadcast, all pass
 * through `checkIntent` and become a one-button dialog. On creation it starts or stops
 * `NDKService` from saved preferences. For signed-in users, a per-second timer calls
 * `refreshDataApi` once five minutes have passed since `refreshCallTime`; the result can take the
 * active tunnel down through `currentFragment`. Accepting the terms dialog leads to the
 * battery-optimization prompt and then, after a delay, consent and ads start-up.
 */
package com.fentalia.ui.screen.dashboard

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import coil.load

import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.messaging.FirebaseMessaging
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.ActivityDashboardBinding
import com.fentalia.databinding.DialogNotificationSettingBinding
import com.fentalia.service.NDKService
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.profile.ProfileFragment
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.PowerSaverHelper
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardActivity : BaseActivityAnd15() {
    /**
     * Readable from outside but set only here; `init` creates it and `onDestroy` clears it, so
     * callers must allow for null.
     */
    var countDownTimer: CountDownTimer? = null
        private set
    private lateinit var binding: ActivityDashboardBinding
    private lateinit var dashboardViewModel: DashboardViewModel
    /**
     * Set by `replaceFragment` and `replaceFragmentReverse` before the transaction commits. The
     * refresh, tunnel-down and banner code read it to reach the shown tab's own methods.
     */
    private var currentFragment: Fragment? = null
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Counts refresh failures in a row. The timer resets it to 0 before each refresh, and
     * `refreshDataApi` gives up at 3.
     */
    var countRefreshFailed = 0
    /**
     * Read once, when the activity object is constructed, and shared by both replace methods.
     */
    private val manager: FragmentManager = supportFragmentManager
    private lateinit var consentInformation: ConsentInformation
    /**
     * Holds the requirement status as it was before the consent update, so the consent callback
     * uses that earlier answer.
     */
    private var isPrivacyOptionsRequired = false

    /**
     * Receives `SHOW_NOTIFIX` broadcasts while the activity is alive (between registration in
     * `onCreate` and `onDestroy`) and sends the intent down the same path as launch intents.
     */
    private val mHandleMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showNotification(intent)
        }
    }

    /**
     * Does nothing unless both "title" and "body" extras are present. Otherwise it builds a
     * single-button dialog, and its OK button hands on the click action.
     */
    fun checkIntent(intent: Intent) {
        // Extract data included in the Intent
        if ((intent.hasExtra("title")) && (intent.hasExtra("body"))) {
            val title = intent.getStringExtra("title")
            val description = intent.getStringExtra("body")
            // `toString()` turns a missing extra into the text "null", which matches no branch in
            // `goToClickActionScreen`, so OK then only closes the dialog.
            val clickAction = intent.getStringExtra("click_action").toString()
            val imageUrl = intent.getStringExtra("image_url")

            val dialog = Dialog(this, R.style.DialogTheme)
            val dialogBinding = DialogNotificationSettingBinding.inflate(this.layoutInflater)
            dialogBinding.tvTitle.text = title
            dialogBinding.tvSubTitle.text = description
            dialogBinding.tvCancel.visibility = View.GONE
            dialogBinding.tvSubTitle.gravity = Gravity.START

            // A null or empty image URL hides the image view. Otherwise the image loads
            // asynchronously, and the launcher icon is shown while it loads and if it fails.
            if (imageUrl != null && imageUrl.isNotEmpty()) {
                dialogBinding.ivNotificationSetting.load(imageUrl) {
                    error(R.mipmap.ic_launcher)
                    placeholder(R.mipmap.ic_launcher)
                }
            } else {
                dialogBinding.ivNotificationSetting.visibility = View.GONE
            }
            // `justificationMode` is only available from API 26; both inner branches set the same
            // mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        dialogBinding.tvSubTitle.justificationMode =
                            Layout.JUSTIFICATION_MODE_INTER_WORD
                    }
                    else -> {
                        dialogBinding.tvSubTitle.justificationMode =
                            Layout.JUSTIFICATION_MODE_INTER_WORD
                    }
                }
            }

            dialog.setContentView(dialogBinding.root)
            // Touching outside doesn't close the dialog, and the cancel view is hidden, so OK is
            // the visible way out.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            // The dialog is dismissed before the click action runs, so a launched screen never
            // opens behind it.
            dialogBinding.tvOk.setOnClickListener {
                dialog.dismiss()
                goToClickActionScreen(clickAction)
            }
        }
    }

    fun showNotification(intent: Intent) {
        checkIntent(intent)
    }

    /**
     * Maps a click-action code to a screen: "1" opens the system location settings and "2" opens a
     * web page through `ACTION_VIEW`. Any other value does nothing, and a failed `startActivity`
     * (for example, no handler) is swallowed.
     */
    fun goToClickActionScreen(clickAction: String) {
        try {
            when (clickAction) {
                "1" -> startActivity((Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                "2" -> {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://myaccount.google.com/activitycontrols"))
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Gives intents delivered to an existing instance the same notification handling as the one
     * that created it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkIntent(intent)
    }

    /**
     * Order matters here: the view models must exist before `init`, `addListener` and the token
     * check use them, and the receiver is registered before the launch intent is checked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]

        // RECEIVER_NOT_EXPORTED exists only from API 33. It keeps broadcasts from other apps out
        // of this receiver; below 33 ContextCompat does the same with the app's own signature
        // permission (declared in the manifest).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                mHandleMessageReceiver,
                IntentFilter("SHOW_NOTIFIX"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(
                this,
                mHandleMessageReceiver,
                IntentFilter("SHOW_NOTIFIX"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // Handles notification extras that came with the launching intent.
        checkIntent(intent)

        try {
            val prefs = PreferenceManager(this@DashboardActivity)
            // Guest mode, or a stored package name equal to one fixed value, starts the service
            // after clearing the stored web-socket state. Any exception from the preferences is
            // dropped by the outer catch, and start-up continues.
            if (prefs.packageName == "Free VPN" || prefs.isGuestMode){
                CrashlyticsHelper.setCallingFromKey("DashboardActivity Free VPN/Guest")
                prefs.isWebSocketConnected = false
                try {
                    actionOnNDKService(Actions.START)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // The service is stopped only while no tunnel is up.
                if (!((prefs.isWireGuardConnected && prefs.currentVpnProtocol == VPNProtocol.WIREGUARD.value) ||
                            (prefs.isAwgConnected && prefs.currentVpnProtocol == VPNProtocol.AMNEZIA_WG.value) || prefs.isOpenVPNConnected)) {
                    try {
                        CrashlyticsHelper.setCallingFromKey("DashboardActivity PaidUser")
                        actionOnNDKService(Actions.STOP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            // no handle
        }
        // `init` places the first tab, so `currentFragment` is non-null from here on.
        init()
        addListener()

        // Only asks Firebase Messaging when no token is stored; a failed task or an empty token
        // leaves it empty. `init()` has already run by then, so its save step doesn't pick up this
        // token during this creation.
        if (accountViewModel.deviceToken.isEmpty()) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    if (!token.isNullOrEmpty()) {
                        accountViewModel.deviceToken = token
                    }
                }
            }
        }
    }

    /**
     * Runs the User Messaging Platform flow: it refreshes consent information, shows the form if
     * one is required, and starts ads once ads may be requested.
     */
    fun requestConsentForm() {
        try {
            // The default parameters carry no debug or age settings. The privacy-options status
            // read just below is the stored value from before this update.
            val params = ConsentRequestParameters.Builder()
                .build()

            // Create a ConsentInformation object
            consentInformation = UserMessagingPlatform.getConsentInformation(this)

            // Check if privacy options are required
            isPrivacyOptionsRequired = consentInformation.privacyOptionsRequirementStatus ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

            // Request consent information update
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    // Consent information update success
                    // Load and show the consent form.
                    try {
                        // The form is loaded and shown only when the updated status requires it;
                        // the lambda runs after the form closes, or at once if none was needed.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) {
                            try {
                                // Handle consent result
                                if (consentInformation.canRequestAds()) {
                                    // This can be a second call in the same flow, since the check
                                    // after the request may already have started ads from stored
                                    // consent.
                                    initializeMobileAdsSdk()
                                }
                                // Update privacy button after consent is resolved
                                if (isPrivacyOptionsRequired) {
                                    // Rebuilds the options menu so a privacy entry can reflect the
                                    // resolved consent.
                                    invalidateOptionsMenu()
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                {
                    // Consent information update errors are ignored
                }
            )

            // Handle case when ads are already allowed
            if (consentInformation.canRequestAds()) {
                // `requestConsentInfoUpdate` returns before its callbacks run, so this check uses
                // consent stored in an earlier session and lets ads start without waiting for the
                // form.
                initializeMobileAdsSdk()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the Mobile Ads SDK off the main thread and asks the Home tab to load its banner.
     */
    fun initializeMobileAdsSdk() {
        try {
            // This scope isn't tied to the activity's lifecycle. The cast that follows throws when
            // another tab is shown; the catch then skips the banner load.
            CoroutineScope(Dispatchers.IO).launch {
                // Initialize the Google Mobile Ads SDK on a background thread.
                MobileAds.initialize(this@DashboardActivity)
            }
            (currentFragment as HomeFragment).loadBanner()
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Sends the device token only when a token exists, hasn't been sent yet and an auth token is
     * present, so nothing goes out before sign-in.
     */
    private fun init() {
        if ((accountViewModel.deviceToken.isNotEmpty()) && (!accountViewModel.isDeviceTokenSent)
            && (accountViewModel.authToken.isNotEmpty())) {
            accountViewModel.saveDeviceTokenApi {}
        }

        // Added without a back stack entry, so Back from the first tab leaves the activity.
        replaceFragment(HomeFragment(), false, "star_vpn")

        // Guests get no refresh timer, so `refreshDataApi` never runs for them.
        if (!dashboardViewModel.isGuestMode) {
            countDownTimer =
                object : CountDownTimer((System.currentTimeMillis() + 86400000), 1000L) {
                    // 86400000 = 24 hours
                    override fun onTick(millisUntilFinished: Long) {
                        // Minutes left until five minutes after the last refresh, using integer
                        // division. Example: last refresh 2 minutes ago gives (300000 − 120000) /
                        // 60000 = 3, so nothing happens; with 30 seconds left, 30000 / 60000 = 0
                        // and the refresh fires.
                        val diff =
                            (((dashboardViewModel.refreshCallTime.toLong() + (60000 * 5))
                                    - System.currentTimeMillis())) / (1000 * 60) % 60
                        if (diff <= 0) {
                            countRefreshFailed = 0
                            refreshDataApi()
                            // Cancelling stops further ticks while the request is in flight, so it
                            // isn't sent again every second; every result path restarts the timer
                            // with `start()`.
                            countDownTimer?.cancel()
                        }
                    }

                    override fun onFinish() {
                    }
                }.start()
        }

        accountViewModel.setAlaramSet(false)
    }

    /**
     * Each branch returns true only when it actually swaps the tab, which lets the bar mark the
     * item selected. Reselecting the current tab, or the guest path, returns false and leaves the
     * selection unchanged.
     */
    private fun addListener() {
        binding.bvBottomNav.setOnItemSelectedListener {
            when(it.itemId) {
                R.id.navFentaLia -> {
                    if (currentFragment !is HomeFragment) {
                        replaceFragment(HomeFragment(), false, "star_vpn")
                        return@setOnItemSelectedListener true
                    }
                }
                R.id.navManageSlots -> {
                    // Guests get a separate activity instead of the Manage slots tab, so the bar
                    // stays on the current tab. With no network, only an error snackbar shows.
                    if (dashboardViewModel.isGuestMode){
                        if (Helper.isNetworkAvailable(this@DashboardActivity)) {
                            val intent = Intent(this@DashboardActivity, GuestIpSettingActivity::class.java)
                            intent.putExtra("isManageScreen", true)
                            startActivity(intent)
                            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                        } else {
                            val msg = resources.getString(R.string.network_error_msg)
                            showSnackBarError(msg)
                        }
                    } else {
                        if (currentFragment !is ManageSlotFragment) {
                            replaceFragment(
                                ManageSlotFragment(),
                                false,
                                "manage_slot"
                            )
                            return@setOnItemSelectedListener true
                        }
                    }
                }
                R.id.navMyAccount -> {
                    if (currentFragment !is ProfileFragment) {
                        replaceFragment(ProfileFragment(), false, "my_account")
                        return@setOnItemSelectedListener true
                    }
                }
                R.id.navSettings -> {
                    if (currentFragment !is SettingsFragment) {
                        replaceFragment(SettingsFragment(), false, "settings")
                        return@setOnItemSelectedListener true
                    }
                }
            }
            return@setOnItemSelectedListener false
        }
    }

    /**
     * `currentFragment` changes before the asynchronous commit, so code running right after this
     * call already sees the new tab.
     */
    fun replaceFragment(fragment: Fragment, addToStack: Boolean, tag: String) {
        currentFragment = fragment
        val transaction = manager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in_left,
            R.anim.slide_out_right,
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
        transaction.replace(R.id.flContainer, fragment, tag)
        // A null back stack name means the entry can only be popped in order, not by name.
        if (addToStack) transaction.addToBackStack(null)
        transaction.commit()

        // `replace` with a tag sets the fragment's tag at once, so this check works before the
        // commit runs. It keeps the bar in step when tabs are switched from code; an unknown tag
        // leaves the bar unchanged.
        when (fragment.tag) {
            "star_vpn" -> {
                binding.bvBottomNav.menu.findItem(R.id.navFentaLia).isChecked = true
            }

            "manage_slot" -> {
                binding.bvBottomNav.menu.findItem(R.id.navManageSlots).isChecked = true
            }

            "my_account" -> {
                binding.bvBottomNav.menu.findItem(R.id.navMyAccount).isChecked = true
            }

            "settings" -> {
                binding.bvBottomNav.menu.findItem(R.id.navSettings).isChecked = true
            }
        }
    }

    /**
     * Same as `replaceFragment`, but with the enter and exit animations mirrored, so the new
     * screen slides in from the other side.
     */
    fun replaceFragmentReverse(fragment: Fragment, addToStack: Boolean, tag: String) {
        currentFragment = fragment
        val transaction = manager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        transaction.replace(R.id.flContainer, fragment, tag)
        if (addToStack) transaction.addToBackStack(null)
        transaction.commit()

        when (fragment.tag) {
            "star_vpn" -> {
                binding.bvBottomNav.menu.findItem(R.id.navFentaLia).isChecked = true
            }

            "manage_slot" -> {
                binding.bvBottomNav.menu.findItem(R.id.navManageSlots).isChecked = true
            }

            "my_account" -> {
                binding.bvBottomNav.menu.findItem(R.id.navMyAccount).isChecked = true
            }

            "settings" -> {
                binding.bvBottomNav.menu.findItem(R.id.navSettings).isChecked = true
            }
        }
    }

    /**
     * Picks one of two status bar colours.
     */
    fun statusBarSet(isStatusBarSet: Boolean) {
        // The window must draw system bar backgrounds and must not be translucent, or the
        // `statusBarColor` set below has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (isStatusBarSet) {
            window.statusBarColor = ContextCompat.getColor(
                this,
                R.color.colorBlackRussian
            )
        } else {
            window.statusBarColor = ContextCompat.getColor(
                this,
                R.color.colorSecondary
            )
        }
    }

    fun showSnackBarError(msg: String) {
        Utilities.showSnackBar(binding.cvRoot, msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Refreshes the account data. On success it records the time and restarts the timer, and if
     * the plan isn't active it takes down any running tunnel. Failures retry after 2 seconds until
     * the third failure in a row.
     */
    private fun refreshDataApi() {
        accountViewModel.refreshDataVolleyApi {
            when (it) {
                is APIResult.Success -> {
                    dashboardViewModel.refreshCallTime = System.currentTimeMillis().toString()
                    // Compares the plan status with the localized "active" string, so the check
                    // depends on the server value matching that resource text.
                    if (accountViewModel.planStatus != resources.getString(R.string.active)) {
                        countDownTimer?.start()
                        // A WireGuard tunnel is toggled through whichever of the three tabs is
                        // shown. AmneziaWG and OpenVPN go through `otherTunnelDown`, which covers
                        // only Home and Manage slots.
                        if (dashboardViewModel.isWireGuardConnected) {
                            showSnackBarError(accountViewModel.msgNotAllow)
                            if (currentFragment is HomeFragment) {
                                (currentFragment as HomeFragment).tunnelToggle()
                            } else if (currentFragment is ManageSlotFragment) {
                                (currentFragment as ManageSlotFragment).tunnelToggle(
                                    IpTypes(), false, false
                                )
                            } else if (currentFragment is ProfileFragment) {
                                (currentFragment as ProfileFragment).tunnelToggle()
                            }
                        } else if (dashboardViewModel.isAwgConnected || dashboardViewModel.isOpenVPNConnected) {
                            showSnackBarError(accountViewModel.msgNotAllow)
                            otherTunnelDown()
                        }
                    } else {
                        countDownTimer?.start()
                    }
                }

                is APIResult.Failure -> {
                    countRefreshFailed += 1
                    // Example: the first and second failures set the count to 1 and 2 and each
                    // schedule a retry in 2000 ms. The third failure reaches 3 and stops the
                    // retries. The count stays at 3 until the next timer refresh resets it.
                    if (countRefreshFailed == 3) {
                        if (dashboardViewModel.isWireGuardConnected || dashboardViewModel.isAwgConnected || dashboardViewModel.isOpenVPNConnected) {
                            showSnackBarError(it.message.toString())
                        }
                        manageTunnelDown()
                    } else {
                        // The retry is posted on the main looper and isn't removed in `onDestroy`,
                        // so it can still fire after the activity is gone.
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(
                            { refreshDataApi() },
                            2000
                        )
                    }
                }

                is APIResult.InProgress -> {

                }
            }
        }
    }

    /**
     * Takes down whichever tunnel is connected, then refreshes once more. Either result stamps
     * `refreshCallTime` and restarts the timer, so the next attempt comes five minutes later.
     */
    fun manageTunnelDown() {
        if (dashboardViewModel.isWireGuardConnected) {
            if (currentFragment is HomeFragment) {
                (currentFragment as HomeFragment).tunnelToggle()
            } else if (currentFragment is ManageSlotFragment) {
                (currentFragment as ManageSlotFragment).tunnelToggle(
                    IpTypes(), false, false
                )
            } else if (currentFragment is ProfileFragment) {
                (currentFragment as ProfileFragment).tunnelToggle()
            }
        } else {
            otherTunnelDown()
        }

        accountViewModel.refreshDataVolleyApi {
            when (it) {
                is APIResult.Success -> {
                    dashboardViewModel.refreshCallTime = System.currentTimeMillis().toString()
                    countDownTimer?.start()
                }

                is APIResult.Failure -> {
                    dashboardViewModel.refreshCallTime = System.currentTimeMillis().toString()
                    countDownTimer?.start()
                }

                is APIResult.InProgress -> {

                }
            }
        }
    }

    /**
     * AmneziaWG and OpenVPN counterpart of the WireGuard toggles: takes the tunnel down through
     * the Home or Manage slots tab, when one of them is shown.
     */
    private fun otherTunnelDown() {
        val fragment = currentFragment
        if (dashboardViewModel.isAwgConnected) {
            if (fragment is HomeFragment) {
                fragment.tunnelToggleAWG()
            } else if (fragment is ManageSlotFragment) {
                fragment.tunnelToggleAWG(IpTypes(), false, false)
            }
        } else if (dashboardViewModel.isOpenVPNConnected) {
            if (fragment is HomeFragment) {
                fragment.disconnectOpenVPN()
            } else if (fragment is ManageSlotFragment) {
                fragment.connectVPNHelper?.mService?.disconnect()
            }
        }
    }

    override fun onDestroy() {
        // Stops the per-second ticks, which would otherwise run on after the activity is gone; a
        // refresh answer or retry still on its way then finds no timer to start again.
        countDownTimer?.cancel()
        countDownTimer = null
        // Unregistering a receiver that isn't registered throws; this catch absorbs that.
        try {
            unregisterReceiver(mHandleMessageReceiver)
        } catch (e: Exception) {
            //no handle
        }
        super.onDestroy()
    }

    /**
     * Sets the view model flag before the dialog appears. Cancel only closes the dialog, while OK
     * also records the choice and opens the app's notification settings.
     */
    fun showSettingDialog() {
        dashboardViewModel.isNotificationSettingShow = true
        val dialog = Dialog(this, R.style.DialogTheme)
        val view =
            this.layoutInflater.inflate(R.layout.dialog_notification_setting, null)
        val ivNotificationSetting =
            view.findViewById<ImageView>(R.id.ivNotificationSetting)!!
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)!!
        val tvOk = view.findViewById<TextView>(R.id.tvOk)!!

        // Glide is used here because the image is an animated GIF from drawables.
        Glide.with(this@DashboardActivity).asGif().load(R.drawable.servicegif)
            .into(ivNotificationSetting)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvOk.setOnClickListener {
            dashboardViewModel.setNotificationSettingCancel(true)
            dialog.dismiss()
            val intent = Intent()
            // From API 26, the app package goes in `EXTRA_APP_PACKAGE`; older versions use the
            // plain action string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            }
            // These two extras are put on every version; the pre-26 path relies on them to find
            // the app.
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        }
    }

    /**
     * Shows the terms text in the shared dialog layout, with the image and cancel hidden, so
     * accepting is the only button.
     */
    fun showTermsDialog() {
        val dialog = Dialog(this, R.style.DialogTheme)
        val view =
            this@DashboardActivity.layoutInflater.inflate(R.layout.dialog_notification_setting, null)
        val ivNotificationSetting =
            view.findViewById<ImageView>(R.id.ivNotificationSetting)!!
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)!!
        val tvSubTitle = view.findViewById<TextView>(R.id.tvSubTitle)!!
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)!!
        val tvOk = view.findViewById<TextView>(R.id.tvOk)!!

        tvOk.text = resources.getString(R.string.accept)
        tvTitle.text = resources.getString(R.string.terms_of_service)
        tvSubTitle.text = resources.getString(R.string.terms_msg)
        ivNotificationSetting.visibility = View.GONE
        tvCancel.visibility = View.GONE
        tvSubTitle.gravity = Gravity.START
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    tvSubTitle.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                }
                else -> {
                    tvSubTitle.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                }
            }
        }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        tvOk.setOnClickListener {
            dialog.dismiss()
            // The battery prompt goes first (200 ms later) and the consent form 5 seconds later,
            // so the two screens don't open at once.
            askForWhiteListApp()
            // Schedule consent form request after a delay
            Handler(Looper.getMainLooper()).postDelayed({
                // Only show consent form if activity is still valid
                if (!isFinishing && !isDestroyed) {
                    requestConsentForm()
                }
            }, 5000)
        }
    }

    /**
     * Asks, after a 200 ms delay, to exempt the app from battery optimization when the helper
     * returns an intent; a null intent shows nothing.
     */
    private fun askForWhiteListApp() {
        try {
            PreferenceManager(this).isPowerSavingEnabled
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(this)?.let {
                        startActivity(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 200)
        } catch (e: Exception) {

        }
    }

    /**
     * STOP marks the web socket as connected and as stopped, then stops the service. Any other
     * action clears the stop flag and starts the service with the action's name as the intent
     * action.
     */
    fun actionOnNDKService(action: Actions) {
        // The Crashlytics keys are set before anything else, so a crash in this method is reported
        // with the service and action attached.
        CrashlyticsHelper.setServiceKey(NDKService::class.java.simpleName)
        CrashlyticsHelper.setStatusKey(action.name)
        try {
            if (action === Actions.STOP) {
                CrashlyticsHelper.setMessageKey("DashboardActivity stopService")
                PreferenceManager(this).isWebSocketConnected = true
                PreferenceManager(this).isStopWebSocket = true
                stopService(Intent(this, NDKService::class.java))
            } else {
                PreferenceManager(this).isStopWebSocket = false
                val ndkServiceIntent = Intent(applicationContext, NDKService::class.java)
                ndkServiceIntent.action = action.name
                // From API 26 the service is started in the foreground, and that service must then
                // call `startForeground` within the system's time limit. Failures are only
                // printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CrashlyticsHelper.setMessageKey("DashboardActivity startForegroundService")
                    try {
                        applicationContext.startForegroundService(ndkServiceIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    CrashlyticsHelper.setMessageKey("DashboardActivity startService")
                    startService(ndkServiceIntent)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Checks the battery-optimization exemption again on every resume, since it can change in
     * system settings while the app is in the background.
     */
    override fun onResume() {
        super.onResume()
        try {
            checkBatteryOptimizationForApp()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only ever sets `isPowerSavingEnabled` to true, when the app is exempt; it never clears it.
     * The coroutine is tied to `lifecycleScope`, so it is cancelled when the activity is
     * destroyed.
     */
    fun checkBatteryOptimizationForApp() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                val powerManager =
                    getSystemService(POWER_SERVICE) as PowerManager
                if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    // The preference is written on the main thread after the system query runs on
                    // the IO dispatcher.
                    withContext(Dispatchers.Main) {
                        PreferenceManager(this@DashboardActivity).isPowerSavingEnabled = true
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    companion object
}
