/*
 * Lets the user change their password by typing the current password, a new one and a
 * confirmation. The three fields are checked locally, then the trimmed current and new passwords
 * go to ProfileViewModel.resetPasswordApi, whose InProgress, Success and Failure callbacks drive
 * the button, the progress bar and touch blocking. onCreate sets up the binding, then the view
 * model, then the listeners. The binding is read by every later step. On success the screen closes
 * with RESULT_OK and an intent extra "reset_password" holding a success message.
 */
package com.fentalia.ui.screen.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.databinding.ActivityChangePasswordBinding
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.Utilities

/**
 * Serves as the shared click listener for the back icon and the change button; onClick tells them
 * apart by reference.
 */
class ChangePasswordActivity : BaseActivityAnd15(), View.OnClickListener {
    lateinit var binding: ActivityChangePasswordBinding
    lateinit var profileViewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)
        // The binding must already be assigned here because addListener and every callback read
        // it.
        init()
        addListener()
    }

    private fun init() {
        profileViewModel = ViewModelProvider(this@ChangePasswordActivity)[ProfileViewModel::class.java]
    }

    private fun addListener() {
        // The callback is created enabled, so system back always goes through onBackPressedClick
        // and uses the same exit animation as the back icon.
        onBackPressedDispatcher.addCallback(
            this@ChangePasswordActivity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressedClick()
                }
            })

        binding.ivBack.setOnClickListener(this)
        binding.btnChangePassword.setOnClickListener(this)

        // Each watcher clears the error on its own layout after any edit, so an error set by
        // checkValidation shows only until the user changes that field.
        binding.edtCurrentPsw.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (binding.tlCurrentPsw.isErrorEnabled) {
                    binding.tlCurrentPsw.isErrorEnabled = false
                }
            }
        })

        binding.edtNewPsw.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (binding.tlNewPsw.isErrorEnabled) {
                    binding.tlNewPsw.isErrorEnabled = false
                }
            }
        })

        binding.edtNewConfirmPsw.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (binding.tlConfirmNewPsw.isErrorEnabled) {
                    binding.tlConfirmNewPsw.isErrorEnabled = false
                }
            }
        })
    }

    /**
     * The transition is overridden right after finish so that this exit uses the left_to_right and
     * right_to_left animations.
     */
    fun onBackPressedClick() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    override fun onClick(view: View?) {
        if (view === binding.ivBack) {
            onBackPressedClick()
        } else if (view === binding.btnChangePassword) {
            // The keyboard is hidden before validation runs, whether or not the input then passes.
            Utilities.hideFragmentKeyboard(this@ChangePasswordActivity, binding.btnChangePassword)
            if (checkValidation()) {
                resetPasswordApi()
            }
        }
    }

    /**
     * Both values are trimmed the same way checkValidation trims them. The confirmation field is
     * only compared locally and is never sent.
     */
    fun resetPasswordApi() {
        val oldPsw = binding.edtCurrentPsw.text.toString().trim()
        val newPsw = binding.edtNewPsw.text.toString().trim()

        profileViewModel.resetPasswordApi(oldPsw, newPsw) { result ->
            when (result) {
                is APIResult.Success -> {
                    // The touch flag set during InProgress is cleared on both Success and Failure,
                    // and the button label emptied there is restored.
                    Utilities.clearNotTouchFlag(window!!)
                    binding.btnChangePassword.text = resources.getString(R.string.change_pass)
                    binding.progressBar.visibility = View.GONE
                    val returnIntent = Intent()
                    // The caller that started this screen for a result can read this message under
                    // the "reset_password" key.
                    returnIntent.putExtra("reset_password", resources.getString(R.string.password_reset_success))
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
                }

                is APIResult.Failure -> {
                    Utilities.clearNotTouchFlag(window!!)
                    // On failure the screen stays open so the user can correct the fields and try
                    // again.
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    binding.btnChangePassword.text = resources.getString(R.string.change_pass)
                    binding.progressBar.visibility = View.GONE
                }

                APIResult.InProgress -> {
                    // Block touches and show the progress bar in place of the button label
                    Utilities.setNotTouchFlag(window!!)
                    binding.progressBar.visibility = View.VISIBLE
                    binding.btnChangePassword.text = ""
                }
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so at most one field shows an
     * error at a time. The bounds are inclusive: if the limits were 6 and 16, a trimmed length of
     * 5 or 17 would fail, while 6 and 16 would pass.
     */
    private fun checkValidation(): Boolean {
        if (binding.edtCurrentPsw.text.toString().trim().length < resources.getInteger(R.integer.min_password_length) || binding.edtCurrentPsw.text.toString().trim().length > resources.getInteger(
                R.integer.max_password_length
            )
        ) {
            showError(
                binding.tlCurrentPsw, resources.getString(
                    R.string.error_min_max_psw,
                    resources.getInteger(R.integer.min_password_length),
                    resources.getInteger(R.integer.max_password_length)
                )
            )
            return false
        } else if (binding.edtNewPsw.text.toString().trim().length < resources.getInteger(R.integer.min_password_length) || binding.edtNewPsw.text.toString().trim().length > resources.getInteger(
                R.integer.max_password_length
            )
        ) {
            showError(
                binding.tlNewPsw, resources.getString(
                    R.string.error_min_max_psw,
                    resources.getInteger(R.integer.min_password_length),
                    resources.getInteger(R.integer.max_password_length)
                )
            )
            return false
        } else if (binding.edtNewConfirmPsw.text.toString().trim().length < resources.getInteger(R.integer.min_password_length) || binding.edtNewConfirmPsw.text.toString().trim().length > resources.getInteger(
                R.integer.max_password_length
            )
        ) {
            showError(
                binding.tlConfirmNewPsw, resources.getString(
                    R.string.error_min_max_psw,
                    resources.getInteger(R.integer.min_password_length),
                    resources.getInteger(R.integer.max_password_length)
                )
            )
            return false
        } else if (binding.edtNewConfirmPsw.text.toString().trim() != binding.edtNewPsw.text.toString().trim()) {
            showError(binding.tlConfirmNewPsw, resources.getString(R.string.error_password_no_match))
            return false
        }
        return true
    }

    /**
     * Error display is enabled before the message is set. The field's TextWatcher turns it off
     * again on the next edit.
     */
    private fun showError(layout: TextInputLayout, errorMsg: String) {
        layout.isErrorEnabled = true
        layout.error = errorMsg
    }
}
