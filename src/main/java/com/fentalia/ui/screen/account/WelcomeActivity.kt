/*
 * Presents a three-page intro slider and sends the user to login, sign-up or guest mode. onCreate
 * inflates the binding first, then init sets up the view models and the slider, and refreshes
 * config files when the screen is opened after logout. addListener then wires the back callback
 * and the three buttons. Login and sign-up clear guest state before opening their screens. Guest
 * mode sets guest state, starts usage and config requests on a worker thread, blocks touches, and
 * opens the dashboard after three seconds.
 */
package com.fentalia.ui.screen.account

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.databinding.ActivityWelcomeBinding
import com.fentalia.ui.adapter.account.ViewPagerSliderAdapter
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.CrashlyticsHelper
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper

/**
 * Welcome screen shown on first app open:
 * login, sign up or continue in guest mode
 **/
class WelcomeActivity : BaseActivityAnd15(), View.OnClickListener {

    val TAG = "WelcomeActivity_"
    lateinit var binding: ActivityWelcomeBinding
    lateinit var sliderAdapter: ViewPagerSliderAdapter
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var accountViewModel: AccountViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        // init and addListener must run after binding is assigned, because both read views from
        // it.
        init()
        addListener()
    }

    private fun init() {
        CrashlyticsHelper.CrashlyticsHelperObject.setAllKeys()

        accountViewModel =
            ViewModelProvider(this)[AccountViewModel::class.java]

        dashboardViewModel =
            ViewModelProvider(this)[DashboardViewModel::class.java]

        // Only the presence of the "fromLogout" extra is checked, not its value. When it is
        // present, config files for WireGuard, AmneziaWG, OpenVPN TCP and OpenVPN UDP are
        // requested directly from init.
        if (intent.hasExtra("fromLogout")) {
            Helper.downloadConfigFile(this, VPNProtocol.WIREGUARD.value)
            Helper.downloadConfigFile(this, VPNProtocol.AMNEZIA_WG.value)
            Helper.downloadConfigFile(
                this,
                VPNProtocol.OPENVPN_TCP.value,
            )
            Helper.downloadConfigFile(
                this,
                VPNProtocol.OPENVPN_UDP.value,
            )

            // The cancel-plan snackbar sits inside the logout branch, so a "cancelPlan" extra
            // alone shows nothing.
            if (intent.hasExtra("cancelPlan")) {
                Utilities.showSnackBar(
                    binding.cvRoot,
                    resources.getString(R.string.cancel_plan_relogin_msg),
                    this
                )
            }
        }


        sliderAdapter = ViewPagerSliderAdapter(this, getLayoutList())
        binding.vpIntroSlider.adapter = sliderAdapter
        // The indicator is bound after the adapter is set, so it can read the page count, which is
        // three from getLayoutList.
        binding.dotIndicator.setViewPager(binding.vpIntroSlider)

        // Each creation of this screen resets the JS map flag to false.
        dashboardViewModel.setIsJsMapUpdated(false)
    }

    private fun addListener() {
        // The callback is enabled from the start and tied to this activity's lifecycle, so every
        // back press goes through onBackPressedClick.
        this.onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressedClick()
                }
            })

        binding.btnLogin.setOnClickListener(this)
        binding.btnSignup.setOnClickListener(this)
        binding.btnGuestMode.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against the binding's buttons, so a click from any other
        // view does nothing.
        when (v) {
            binding.btnLogin -> {
                // Both account paths clear the guest sign-up flag and reset guest mode before
                // opening their screen.
                accountViewModel.setGuestModeSignUp(false)
                accountViewModel.resetGuestMode(applicationContext)
                startActivity(Intent(this, LoginActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            binding.btnSignup -> {
                accountViewModel.setGuestModeSignUp(false)
                accountViewModel.resetGuestMode(applicationContext)
                startActivity(Intent(this, SignUpActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            binding.btnGuestMode -> {
                // Without a network only a snackbar is shown, and no state is changed.
                if (Helper.isNetworkAvailable(this)) {
                    dashboardViewModel.setIsFirstAppOpen(true)
                    binding.progressBar.visibility = View.VISIBLE
                    // Together with the progress bar, this blocks input during the wait. The
                    // delayed callback clears the flag again.
                    Utilities.setNotTouchFlag(window)
                    accountViewModel.setGuestModeSignUp(false)
                    accountViewModel.setGuestMode(applicationContext)

                    // The worker thread makes the usage request and downloads only the two OpenVPN
                    // configs, not the WireGuard ones.
                    Thread {
                        getVPNDataApi()
                        Helper.downloadConfigFile(
                            this,
                            VPNProtocol.OPENVPN_TCP.value,
                        )
                        Helper.downloadConfigFile(
                            this,
                            VPNProtocol.OPENVPN_UDP.value,
                        )
                    }.start()

                    // The fixed 3000 ms delay on the main looper runs independently of the worker
                    // thread. After it, the screen opens the dashboard and finishes itself, so
                    // back does not return here.
                    Handler(Looper.getMainLooper()).postDelayed({
                        runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                            Utilities.clearNotTouchFlag(window)
                        }
                        startActivity(Intent(this, DashboardActivity::class.java))
                        finish()
                        overridePendingTransition(
                            R.anim.enter_anim,
                            R.anim.exit_anim
                        )
                    }, 3000)
                } else {
                    Utilities.showSnackBar(
                        binding.cvRoot,
                        resources.getString(R.string.network_error_msg)
                    )
                }
            }
        }
    }

    /**
     * Returns a new list of slider layouts in page order. Adding a page means adding its layout id
     * here.
     */
    fun getLayoutList(): ArrayList<Int> {
        var layoutList: ArrayList<Int> = ArrayList<Int>()

        layoutList.add(R.layout.layout_welcome_slider1)
        layoutList.add(R.layout.layout_welcome_slider2)
        layoutList.add(R.layout.layout_welcome_slider3)

        return layoutList
    }

    /**
     * Closes the screen using the reverse transition animations.
     */
    fun onBackPressedClick() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }


    private fun getVPNDataApi() {
        // On Success, the payload is cast to String and parsed as a Long. Any cast or parse
        // exception is caught and printed. Non-success results are ignored.
        dashboardViewModel.openvpnUsageGetApiVolley { result ->
            if (result is APIResult.Success) {
                try {
                    (result.data as String).toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


}
