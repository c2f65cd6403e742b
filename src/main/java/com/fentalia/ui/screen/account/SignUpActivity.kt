/*
 * Registers a new account from a form, then signs the user straight in and opens the plan screen.
 * A tap on the sign-up button runs checkValidation, which stops at the first bad field and flags
 * its TextInputLayout. signUpApi then builds a SignUp and hands it to AccountViewModel. Its
 * success starts a chain: getIpConfigDataStore, then executeLoginAction for a reCAPTCHA token,
 * then loginApi. The country arrives from CountryActivity through onActivityResult, which keeps
 * the code sent to the server apart from the name shown in the field.
 */
package com.fentalia.ui.screen.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.SignUp
import com.fentalia.databinding.ActivitySignUpBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.util.Utilities
import kotlinx.coroutines.launch

/**
 * One listener serves four views, so onClick tells them apart by comparing the clicked view with
 * each binding field.
 */
class SignUpActivity : BaseActivityAnd15(), View.OnClickListener {

    private lateinit var binding: ActivitySignUpBinding

    lateinit var accountViewModel: AccountViewModel
    lateinit var dashboardViewModel: DashboardViewModel

    /**
     * Stays null until the fetch started in onCreate succeeds; executeLoginAction reads it and
     * stops early while it is still null.
     */
    var recaptchaClient: RecaptchaClient? = null

    private val TAG = "SignUpActivity"

    /**
     * Both start empty and are set only together, by onActivityResult, when both extras are
     * non-empty; cCodeResult is the value later sent as SignUp.country.
     */
    private var cCodeResult: String = ""
    private var cNameResult: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignUpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        // Started before the listeners are attached, so the client fetch runs while the user fills
        // in the form, ahead of the point where the sign-up chain needs a token.
        initializeRecaptchaClient()

        init()
        addListener()
    }

    private fun init() {
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
    }

    /**
     * The back callback is enabled from the start, so the system back gesture takes the same path
     * as ivBack: finish with the left-to-right animation.
     */
    private fun addListener() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressedClick()
                }
            })
        binding.btnSignup.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.tvAlreadyLogin.setOnClickListener(this)
        binding.edtCountry.setOnClickListener(this)

        // Each watcher below clears its field's error as soon as the text changes, so a flag set
        // by checkValidation lasts only until the user edits that field.
        binding.edtFName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (binding.tlFName.isErrorEnabled)
                    binding.tlFName.isErrorEnabled = false
            }
        })

        binding.edtLName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (binding.tlLName.isErrorEnabled)
                    binding.tlLName.isErrorEnabled = false
            }
        })

        binding.edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (binding.tlPassword.isErrorEnabled)
                    binding.tlPassword.isErrorEnabled = false
            }
        })

        binding.edtConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (binding.tlConfirmPassword.isErrorEnabled)
                    binding.tlConfirmPassword.isErrorEnabled = false
            }
        })

        binding.edtCountry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // checkValidation hides the dropdown arrow when it shows the country error, so the
            // arrow is shown again here at the moment the error is cleared.
            override fun afterTextChanged(s: Editable?) {
                if (binding.tlCountry.isErrorEnabled) {
                    binding.ivDownCountry.visibility = View.VISIBLE
                    binding.tlCountry.isErrorEnabled = false
                }
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == binding.ivBack) {
            onBackPressedClick()
        } else if (v == binding.btnSignup) {
            // The keyboard is hidden before validation so an error message or snackbar is not
            // covered by it.
            Utilities.hideFragmentKeyboard(this, binding.btnSignup)
            if (checkValidation()) {
                signUpApi()
            }
        } else if (v == binding.tvAlreadyLogin) {
            val intent = Intent(this, LoginActivity::class.java)
            // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking
            // another copy; this activity is not finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        } else if (v == binding.edtCountry) {
            val intent = Intent(this, CountryActivity::class.java)
            // Request code 101 is the one onActivityResult checks; changing only one side would
            // drop the picked country.
            startActivityForResult(intent, 101)
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        }
    }

    private fun onBackPressedClick() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Checks run in a fixed order and return false at the first failure, so at most one field
     * shows an error per tap. Example: an empty first name plus a bad email flags only tlFName.
     */
    private fun checkValidation(): Boolean {
        var name = binding.edtFName.text.toString().trim()
        if (name.isEmpty()) {
            showError(
                binding.tlFName,
                resources.getString(R.string.error_full_name_required)
            )
            return false
        }

        name = binding.edtLName.text.toString().trim()
        if (name.isEmpty()) {
            showError(
                binding.tlLName,
                resources.getString(R.string.error_last_name_required)
            )
            return false
        }

        // Both name fields share the same bounds from resources and are tested on trimmed text; if
        // the minimum were 2, "  A " would trim to "A", length 1, and fail.
        val minLength = resources.getInteger(R.integer.name_min_length)
        val maxLength = resources.getInteger(R.integer.name_max_length)
        if (binding.edtFName.text.toString().trim().length < minLength || binding.edtFName.text.toString()
                .trim().length > maxLength
        ) {
            showError(
                binding.tlFName,
                resources.getString(R.string.error_min_max_psw, minLength, maxLength)
            )
            return false
        }
        if (binding.edtLName.text.toString().trim().length < minLength || binding.edtLName.text.toString()
                .trim().length > maxLength
        ) {
            showError(
                binding.tlLName,
                resources.getString(R.string.error_min_max_psw, minLength, maxLength)
            )
            return false
        }

        val email = binding.edtEmail.text.toString().trim()
        // There is no separate empty check for email; an empty string goes straight to
        // Utilities.isEmailValid.
        if (!Utilities.isEmailValid(email)) {
            showError(
                binding.tlEmail,
                resources.getString(R.string.error_invalid_email)
            )
            return false
        }

        // Length is taken after trim, and the same trimmed password is compared here and sent
        // later, so leading or trailing spaces never count.
        val passwordLength = binding.edtPassword.text.toString().trim().length

        val minPasswordLength = resources.getInteger(R.integer.min_password_length)
        val maxPasswordLength = resources.getInteger(R.integer.max_password_length)
        if (passwordLength < minPasswordLength || passwordLength > maxPasswordLength) {
            showError(
                binding.tlPassword,
                resources.getString(
                    R.string.error_min_max_psw,
                    minPasswordLength,
                    maxPasswordLength
                )
            )
            return false
        }

        val password = binding.edtPassword.text.toString().trim()
        val confirmPassword = binding.edtConfirmPassword.text.toString().trim()
        if (password != confirmPassword) {
            showError(
                binding.tlConfirmPassword,
                resources.getString(R.string.error_password_no_match)
            )
            return false
        }

        // onActivityResult writes the name with leading spaces; trim strips them, so only an empty
        // field fails here.
        val countryName = binding.edtCountry.text.toString().trim()
        if (countryName.isEmpty()) {
            showError(
                binding.tlCountry,
                resources.getString(R.string.error_country_required)
            )
            binding.ivDownCountry.visibility = View.GONE
            return false
        }

        return true
    }

    /**
     * Enables the error before setting its text; the text watchers later reset only
     * isErrorEnabled.
     */
    private fun showError(wrapper: TextInputLayout, errorMsg: String) {
        wrapper.isErrorEnabled = true
        wrapper.error = errorMsg
    }

    /**
     * Reads the form fields again rather than taking values from checkValidation, so it relies on
     * validation having passed just before it is called.
     */
    fun signUpApi() {
        val signUp = SignUp()
        signUp.firstName = binding.edtFName.text.toString().trim()
        signUp.lastName = binding.edtLName.text.toString().trim()
        signUp.email = binding.edtEmail.text.toString().trim()
        signUp.password = binding.edtPassword.text.toString().trim()
        // The code from the picker is sent, not the name shown in the field.
        signUp.country = cCodeResult

        accountViewModel.signUpApi(signUp) { result ->
            when (result) {
                is APIResult.Success -> {
                    getIpConfigDataStore()
                }

                is APIResult.Failure -> {
                    binding.btnSignup.text = resources.getString(R.string.signup)
                    binding.progressBar.visibility = View.GONE
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    Utilities.clearNotTouchFlag(window)
                }

                // The button text is blanked while the progress bar shows, and setNotTouchFlag
                // blocks input until a Failure branch or the final login success clears it.
                APIResult.InProgress -> {
                    binding.btnSignup.text = ""
                    binding.progressBar.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(window)
                }
            }
        }
    }

    /**
     * Reached only from executeLoginAction with a fresh token; email and password come from the
     * same trimmed fields used for sign-up.
     */
    fun loginApi(email: String, psw: String, token: String) {
        accountViewModel.loginApiRecaptcha(email, psw, token) { result ->
            when (result) {
                is APIResult.Success -> {
                    // Passes the view model's current isGuestMode back into it.
                    accountViewModel.setGuestModeSignUp(accountViewModel.isGuestMode)
                    binding.btnSignup.text = resources.getString(R.string.signup)
                    binding.progressBar.visibility = View.GONE
                    Utilities.clearNotTouchFlag(window)
                    // NEW_TASK together with CLEAR_TASK removes this activity and everything below
                    // it, so back from the plan screen does not return to sign-up or login.
                    val intent = Intent(this, PlanActivity::class.java)
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                    startActivity(intent)
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                }

                is APIResult.Failure -> {
                    binding.btnSignup.text = resources.getString(R.string.signup)
                    binding.progressBar.visibility = View.GONE
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    Utilities.clearNotTouchFlag(window)
                }

                // Nothing to do here, since the spinner and no-touch flag are still on from the
                // earlier steps of the chain.
                APIResult.InProgress -> {

                }
            }
        }
    }

    /**
     * Other request codes and canceled results are ignored, so an earlier pick is kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 101) {
            val cCode = data?.getStringExtra("country_code").toString()
            val cName = data?.getStringExtra("country_name").toString()

            if (cCode.isNotEmpty() && cName.isNotEmpty()) {
                cNameResult = cName
                cCodeResult = cCode

                binding.ivSelectedCountry.visibility = View.VISIBLE
                // The flag image is found by name at runtime: code "US" becomes "@drawable/us",
                // resolved with getIdentifier against this package.
                val cCodeName = cCodeResult.lowercase()
                val flagName = "@drawable/$cCodeName"
                val resId = resources.getIdentifier(flagName, null, packageName)
                binding.ivSelectedCountry.setImageResource(resId)

                // When no drawable of that name exists, getIdentifier gives 0 and the view is left
                // without an image, so the default flag is shown instead.
                if (binding.ivSelectedCountry.drawable == null)
                    binding.ivSelectedCountry.setImageResource(R.drawable.img_country_default)

                // The leading spaces belong to the shown text only; checkValidation trims them
                // off, and the value sent to the server is cCodeResult, not this text.
                binding.edtCountry.setText("         $cNameResult")
            }
        }
    }

    /**
     * Replays the enter animation when an existing instance is brought back with a new intent,
     * such as through the REORDER_TO_FRONT flag used when opening LoginActivity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    /**
     * Second step of the chain, run only after sign-up succeeds; its success moves on to the
     * reCAPTCHA login, and its InProgress state repeats the sign-up spinner handling.
     */
    private fun getIpConfigDataStore() {
        dashboardViewModel.getIpConfigDataStoreApi { result ->
            when (result) {
                is APIResult.Success -> {
                    executeLoginAction()
                }

                is APIResult.Failure -> {
                    binding.btnSignup.text = resources.getString(R.string.signup)
                    binding.progressBar.visibility = View.GONE
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    Utilities.clearNotTouchFlag(window)
                }

                APIResult.InProgress -> {
                    binding.btnSignup.text = ""
                    binding.progressBar.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(window)
                }
            }
        }
    }

    // Function to trigger reCAPTCHA execution
    private fun executeLoginAction() {
        lifecycleScope.launch {
            // Ensure the recaptchaClient is initialized
            val client = recaptchaClient ?: return@launch
            // Only a successful result leads to loginApi; when execute fails, this block ends
            // without further action.
            val result = client.execute(RecaptchaAction.LOGIN)
            result.onSuccess { token ->
                val email = binding.edtEmail.text.toString().trim()
                val psw = binding.edtPassword.text.toString().trim()
                loginApi(email, psw, token)
            }
        }
    }

    // Function to initialize reCAPTCHA client (call this early, e.g., in onCreate)
    private fun initializeRecaptchaClient() {
        // Runs in lifecycleScope, so it is cancelled if the activity is destroyed first; if
        // getClient fails, recaptchaClient stays null.
        lifecycleScope.launch {
            Recaptcha.getClient(application, "YOUR_RECAPTCHA_SITE_KEY")
                .onSuccess {
                    recaptchaClient = it
                }
        }
    }
}
