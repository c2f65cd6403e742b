package com.fentalia.ui.screen.account

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.databinding.ActivityLoginBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper

/**
 * Log in with e-mail and password, or go on to sign up or to guest mode. After a logout
 * ("fromLogout") the configs of all four protocols are downloaded again, as on Welcome.
 */
class LoginActivity : BaseActivityAnd15(), View.OnClickListener {

    private lateinit var binding: ActivityLoginBinding
    lateinit var accountViewModel: AccountViewModel
    lateinit var dashboardViewModel: DashboardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        init()
        addListener()
    }

    private fun init() {
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]

        if (intent.hasExtra("fromLogout")) {
            Helper.downloadConfigFile(this, VPNProtocol.WIREGUARD.value)
            Helper.downloadConfigFile(this, VPNProtocol.AMNEZIA_WG.value)
            Helper.downloadConfigFile(this, VPNProtocol.OPENVPN_TCP.value)
            Helper.downloadConfigFile(this, VPNProtocol.OPENVPN_UDP.value)
        }
    }

    private fun addListener() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressedClick()
                }
            })
        binding.btnLogin.setOnClickListener(this)
        binding.btnSignUp.setOnClickListener(this)
        binding.btnGuestMode.setOnClickListener(this)
        binding.tvForgotPassword.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)

        clearErrorOnEdit(binding.edtEmail, binding.tlEmail)
        clearErrorOnEdit(binding.edtPassword, binding.tlPassword)
    }

    private fun clearErrorOnEdit(field: android.widget.EditText, wrapper: TextInputLayout) {
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (wrapper.isErrorEnabled)
                    wrapper.isErrorEnabled = false
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.ivBack -> onBackPressedClick()
            binding.btnLogin -> {
                Utilities.hideFragmentKeyboard(this, binding.btnLogin)
                if (checkValidation()) {
                    loginApi(
                        binding.edtEmail.text.toString().trim(),
                        binding.edtPassword.text.toString().trim()
                    )
                }
            }
            binding.btnSignUp -> {
                accountViewModel.setGuestModeSignUp(false)
                accountViewModel.resetGuestMode(applicationContext)
                startActivity(Intent(this, SignUpActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            binding.tvForgotPassword -> {
                startActivity(
                    Intent(this, WebViewLoadActivity::class.java)
                        .putExtra("webViewLoad", "forgotPassword")
                )
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
            binding.btnGuestMode -> guestMode()
        }
    }

    /**
     * The same guest start as on Welcome: free host, OpenVPN usage and configs, then the
     * dashboard after 3 s.
     */
    private fun guestMode() {
        if (Helper.isNetworkAvailable(this)) {
            dashboardViewModel.setIsFirstAppOpen(true)
            binding.progressBar.visibility = View.VISIBLE
            Utilities.setNotTouchFlag(window)
            accountViewModel.setGuestModeSignUp(false)
            accountViewModel.setGuestMode(applicationContext)
            Thread {
                dashboardViewModel.openvpnUsageGetApiVolley { }
                Helper.downloadConfigFile(this, VPNProtocol.OPENVPN_TCP.value)
                Helper.downloadConfigFile(this, VPNProtocol.OPENVPN_UDP.value)
            }.start()
            Handler(Looper.getMainLooper()).postDelayed({
                binding.progressBar.visibility = View.GONE
                Utilities.clearNotTouchFlag(window)
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }, 3000)
        } else {
            Utilities.showSnackBar(binding.cvRoot, resources.getString(R.string.network_error_msg))
        }
    }

    private fun checkValidation(): Boolean {
        if (!Utilities.isEmailValid(binding.edtEmail.text.toString().trim())) {
            showError(binding.tlEmail, resources.getString(R.string.error_invalid_email))
            return false
        }
        val passwordLength = binding.edtPassword.text.toString().trim().length
        val minPasswordLength = resources.getInteger(R.integer.min_password_length)
        val maxPasswordLength = resources.getInteger(R.integer.max_password_length)
        if (passwordLength < minPasswordLength || passwordLength > maxPasswordLength) {
            showError(
                binding.tlPassword,
                resources.getString(R.string.error_min_max_psw, minPasswordLength, maxPasswordLength)
            )
            return false
        }
        return true
    }

    private fun showError(wrapper: TextInputLayout, errorMsg: String) {
        wrapper.isErrorEnabled = true
        wrapper.error = errorMsg
    }

    /**
     * A signed-in user with an active plan goes to the dashboard, any other to the plans. Both
     * clear the back stack.
     */
    fun loginApi(email: String, psw: String) {
        accountViewModel.loginApi(email, psw) { result ->
            when (result) {
                is APIResult.Success -> {
                    binding.btnLogin.text = resources.getString(R.string.login)
                    binding.progressBar.visibility = View.GONE
                    Utilities.clearNotTouchFlag(window)
                    val next = if (accountViewModel.planStatus == resources.getString(R.string.active))
                        DashboardActivity::class.java
                    else
                        PlanActivity::class.java
                    startActivity(Intent(this, next).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                }

                is APIResult.Failure -> {
                    binding.btnLogin.text = resources.getString(R.string.login)
                    binding.progressBar.visibility = View.GONE
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    Utilities.clearNotTouchFlag(window)
                }

                APIResult.InProgress -> {
                    binding.btnLogin.text = ""
                    binding.progressBar.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(window)
                }
            }
        }
    }

    private fun onBackPressedClick() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
