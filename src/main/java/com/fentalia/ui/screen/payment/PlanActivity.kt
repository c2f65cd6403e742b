package com.fentalia.ui.screen.payment

import android.app.AlertDialog
import android.app.Dialog
import android.app.UiModeManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.fentalia.Application
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.Plan
import com.fentalia.databinding.ActivityPlanBinding
import com.fentalia.ui.adapter.account.PlanAdapter
import com.fentalia.ui.adapter.ipsetting.PopWindowAdapter
import com.fentalia.ui.screen.account.SignUpActivity
import com.fentalia.ui.screen.account.WelcomeActivity
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.Log
import com.fentalia.util.Utilities
import com.fentalia.util.helper.Helper

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Lists the plans and serves as listener for plan rows, its own view clicks and the cancel-type
 * popup.
 */
class PlanActivity : BaseActivityAnd15(), PlanAdapter.PlanClick,
    View.OnClickListener, PopWindowAdapter.PopItemClick {

    private lateinit var binding: ActivityPlanBinding
    private lateinit var planAdapter: PlanAdapter
    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var accountViewModel: AccountViewModel
    private lateinit var profileViewModel: ProfileViewModel


    val logTag = "PlanActivity "

    var snackBarShown = false
    var pendingVerification = false

    /** Runs the delayed key and e-mail checks; what it still holds is dropped in onDestroy. */
    private val handler = android.os.Handler(Looper.getMainLooper())

    lateinit var mySnackbar: Snackbar

    lateinit var popWindow: PopupWindow
    lateinit var popAdapter: PopWindowAdapter

    lateinit var tlCancelType: TextInputLayout
    lateinit var edtCancelType: EditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (!isTvDevice()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        binding = ActivityPlanBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        applyInsetsTo(view)

        init()
        setupClickListeners()
    }

    /**
     * Initializes required components and setups.
     */
    fun init() {
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        dashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        binding.rvPlan.layoutManager = LinearLayoutManager(this)
        planAdapter = PlanAdapter(this, arrayListOf(), this)
        binding.rvPlan.adapter = planAdapter

        loadPlans()

        // The adapter starts empty and is filled only through this observer.
        accountViewModel.planDetailList.observe(this) { plans ->
            planAdapter.updateList(plans)
        }
        // Styles the button from the status alone before any plan is selected. selectPlan
        // restyles it per plan.
        updateCancelButton()

        // The banner is shown only in guest mode, once an ad has loaded.
        if (accountViewModel.isGuestMode) {
            binding.adView.loadAd(AdRequest.Builder().build())
            binding.adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.adView.visibility = View.VISIBLE
                }
            }
        } else binding.adView.visibility = View.GONE
    }

    private fun isTvDevice() =
        (getSystemService(UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Loads the plans from the API.
     */
    fun loadPlans() {
        accountViewModel.getPlanListApi { result ->
            when (result) {
                is APIResult.Success -> {
                    // A server list without products, or no plan to show, ends in the empty view
                    // with Try again.
                    if ((result.data as ArrayList<*>).isEmpty() || accountViewModel.planDetailList.value.isNullOrEmpty()) {
                        showEmptyView(getString(R.string.error_msg))
                        return@getPlanListApi
                    }
                    val set = ConstraintSet()
                    // The "fromUpgradePlan" extra chooses the header. With it, the screen shows
                    // the upgrade title and back arrow, with rvPlan under tvTitleUpgrade. Without
                    // it, the screen shows the subtitle and close icon, with rvPlan under
                    // tvSubTitle.
                    if (intent.hasExtra("fromUpgradePlan")) {
                        binding.ivBack.visibility = View.VISIBLE
                        binding.tvTitleUpgrade.visibility = View.VISIBLE
                        binding.ivBack.setImageResource(R.drawable.ic_back_arrow)
                        binding.tvSubTitle.visibility = View.GONE
                        // Cloning first keeps every existing constraint. Without it, applyTo would
                        // leave rvPlan with only the top link set below.
                        set.clone(binding.cvRoot)
                        set.connect(R.id.rvPlan, ConstraintSet.TOP, R.id.tvTitleUpgrade, ConstraintSet.BOTTOM, 0)
                    } else {
                        binding.ivBack.visibility = View.VISIBLE
                        binding.tvTitleUpgrade.visibility = View.GONE
                        binding.ivBack.setImageResource(R.drawable.ic_close_new)
                        binding.tvSubTitle.visibility = View.VISIBLE
                        set.clone(binding.cvRoot)
                        set.connect(
                            R.id.rvPlan,
                            ConstraintSet.TOP,
                            R.id.tvSubTitle,
                            ConstraintSet.BOTTOM,
                            resources.getDimensionPixelSize(R.dimen.app_small_margin)
                        )
                    }

                    set.applyTo(binding.cvRoot)
                    binding.rvPlan.visibility = View.VISIBLE
                    binding.cvBottom.visibility = View.VISIBLE
                    binding.progressBarCenter.visibility = View.GONE
                }

                is APIResult.Failure -> {
                    showEmptyView(result.message.toString())
                }

                is APIResult.InProgress -> {
                    binding.ivBack.visibility = View.GONE
                    binding.tvTitleUpgrade.visibility = View.GONE
                    binding.tvSubTitle.visibility = View.GONE
                    binding.rvPlan.visibility = View.GONE
                    binding.cvBottom.visibility = View.GONE
                    binding.layoutEmptyView.root.visibility = View.GONE
                    binding.progressBarCenter.visibility = View.VISIBLE
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Shows the empty view with its message and Try again in place of the plan list.
     */
    private fun showEmptyView(message: String) {
        binding.ivBack.visibility = View.GONE
        binding.tvTitleUpgrade.visibility = View.GONE
        binding.tvSubTitle.visibility = View.GONE
        binding.rvPlan.visibility = View.GONE
        binding.cvBottom.visibility = View.GONE
        binding.layoutEmptyView.root.visibility = View.VISIBLE
        binding.layoutEmptyView.tvErrorMessage.text = message
        binding.progressBarCenter.visibility = View.GONE
    }

    /**
     * Activates the free VPN product.
     */
    fun activateFreeVpn() {
        // "reactivate_free_vpn" is sent only when the current plan is the free VPN and the status
        // isn't active. Every other case sends "setup_free_product".
        val step = when (accountViewModel.packageName == getString(R.string.free_vpn)) {
            false -> "setup_free_product"
            true -> if (accountViewModel.planStatus != getString(R.string.active)) {
                "reactivate_free_vpn"
            } else {
                "setup_free_product"
            }
        }
        accountViewModel.actReactFreeVpnApi(step) { result ->
            when (result) {
                is APIResult.InProgress -> {
                    // The text is cleared so progressBarBtn shows alone inside the button.
                    // setNotTouchFlag blocks input until a result arrives.
                    binding.btnContinue.text = ""
                    binding.progressBarBtn.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(window)
                }

                is APIResult.Success -> {
                    binding.btnContinue.text = getString(R.string.continue_btn)
                    binding.progressBarBtn.visibility = View.GONE
                    Log.d(logTag, "Active free Vpn Success")
                    // An outside tap does not cancel this dialog; only waitForVpnKey dismisses it.
                    val progressDialog = Dialog(this, R.style.DialogTheme).apply {
                        setContentView(this@PlanActivity.layoutInflater.inflate(R.layout.dialog_progress, null))
                        setCanceledOnTouchOutside(false)
                        show()
                    }
                    waitForVpnKey(progressDialog)
                }

                is APIResult.Failure -> {
                    // A failure whose message contains "already exists" is handled like success:
                    // the product is taken to be in place, so the flow goes on to wait for the
                    // key. A null message falls into the error branch.
                    if (result.message?.contains("already exists") != true) {
                        binding.btnContinue.text = getString(R.string.continue_btn)
                        binding.progressBarBtn.visibility = View.GONE
                        Utilities.clearNotTouchFlag(window)
                        Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    } else {
                        val progressDialog = Dialog(this, R.style.DialogTheme).apply {
                            setContentView(this@PlanActivity.layoutInflater.inflate(R.layout.dialog_progress, null))
                            setCanceledOnTouchOutside(false)
                            show()
                        }
                        waitForVpnKey(progressDialog)
                    }
                }
            }
        }
    }

    /**
     * Waits for the VPN key to be available.
     * @param dialog The dialog to show while waiting.
     */
    private fun waitForVpnKey(dialog: Dialog) {
        accountViewModel.refreshDataVolleyApi { result ->
            when (result) {
                is APIResult.Success -> {
                    // Polls again every 2000 ms as long as refreshes succeed and the private key
                    // stays empty. Any Failure ends the wait and opens the dashboard anyway.
                    // InProgress results leave the dialog up.
                    if (dashboardViewModel.selectedIpType.wgprivatekey.isEmpty()) {
                        handler.postDelayed({ waitForVpnKey(dialog) }, 2000)
                    } else {
                        dialog.dismiss()
                        startActivity(Intent(this, DashboardActivity::class.java))
                        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                        finish()
                    }
                }

                is APIResult.Failure -> {
                    dialog.dismiss()
                    startActivity(Intent(this, DashboardActivity::class.java))
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                    finish()
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Sets up the click listeners for the UI elements.
     */
    fun setupClickListeners() {
        /**
         * Handles the back press action.
         */
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                finishActivity()
            }
        })

        binding.btnContinue.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.tvRestore.setOnClickListener(this)
        binding.layoutEmptyView.tvTryAgain.setOnClickListener(this)
    }

    /**
     * Closes the screen with the back transition.
     */
    private fun finishActivity() {
        // Called after finish so that the transition applies to closing this screen.
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Called when a plan is selected.
     * @param position The position of the selected plan.
     * @param plan The selected plan.
     */
    override fun selectPlan(position: Int, plan: Plan) {
        // Ignores a row that has no adapter position. Tapping the plan that is already selected
        // changes nothing.
        if (position != RecyclerView.NO_POSITION && !plan.isSelected) {
            accountViewModel.planDetailList.value?.forEach {
                it.isSelected = false
            }
            plan.isSelected = true
            // Reassigning the same list instance still notifies observers, because LiveData
            // setValue always dispatches. That is what pushes the changed isSelected flags into
            // the adapter. This must run on the main thread.
            accountViewModel.planDetailList.value = accountViewModel.planDetailList.value

            if (plan.currentPlan) {
                binding.btnContinue.setBackgroundResource(R.drawable.draw_back_btn_red)
                binding.btnContinue.text = getString(R.string.cancel_plan_btn)
                binding.btnContinue.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            } else {
                // In this branch the plan is not the current one, so the account status alone
                // decides. An active account gets the disabled style, since onClick then asks the
                // user to cancel first.
                if (plan.currentPlan || (accountViewModel.planStatus.equals(getString(R.string.active)))) {
                    binding.btnContinue.setBackgroundResource(R.drawable.draw_back_btn_disbale)
                    binding.btnContinue.text = getString(R.string.continue_btn)
                    binding.btnContinue.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorBottomNavNew
                        )
                    )
                } else {
                    binding.btnContinue.setBackgroundResource(R.drawable.draw_back_btn_primary)
                    binding.btnContinue.text = getString(R.string.continue_btn)
                    binding.btnContinue.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                    //if email verified is no then we show email verify popup(Snackbar); a guest
                    //has no e-mail to verify
                    if (!snackBarShown && !accountViewModel.isGuestMode) {
                        val showSnack = showVerificationSnackbar()
                        if (showSnack) {
                            pendingVerification = true
                            pollEmailVerification()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when the feature display is toggled.
     * @param position The position of the plan.
     * @param plan The plan for which the feature display is toggled.
     */
    override fun featureChange(position: Int, plan: Plan) {
        if (position != RecyclerView.NO_POSITION) {
            plan.isFeatureDisplay = !plan.isFeatureDisplay
            planAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Handles the click events for the various views.
     * @param view The view that was clicked.
     */
    override fun onClick(view: View) {
        when (view) {
            binding.btnContinue -> {
                // A guest has no account to put a plan on: it signs up first.
                if (accountViewModel.isGuestMode) {
                    startActivity(Intent(this, SignUpActivity::class.java))
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                    return
                }
                when (accountViewModel.planStatus) {
                    getString(R.string.active) -> {
                        if (selectedPlan.currentPlan) {
                            showCancelTypeDialog()
                        } else {
                            Utilities.showSnackBar(
                                binding.cvRoot,
                                getString(R.string.please_cancel_current_plan)
                            )
                        }
                    }

                    else -> {
                        Log.d(logTag, "Inside Plan Not Active")
                        // An empty title is reported as no plan selected.
                        if (selectedPlan.planTitle.isNotEmpty()) {
                            when (selectedPlan.planTitle) {
                                getString(R.string.free_vpn) -> {
                                    if (selectedPlan.currentPlan) {
                                        // no-op
                                    } else {
                                        activateFreeVpn()
                                    }
                                }

                                getString(R.string.plan_datacenter),
                                getString(R.string.plan_premium_resendential),
                                getString(R.string.plan_busness_residential) -> {
                                    // While the verification snackbar is on screen, paid plans do
                                    // not open configuration; the free plan is not gated by it.
                                    // Titles matching none of these strings do nothing.
                                    if (!snackBarShown) {
                                        val intent = Intent(this, PlanConfigureActivity::class.java)
                                        intent.putExtra(
                                            "planName",
                                            selectedPlan.planTitle
                                        )
                                        startActivity(intent)
                                        overridePendingTransition(
                                            R.anim.enter_anim,
                                            R.anim.exit_anim
                                        )
                                    }
                                }
                            }
                        } else {
                            Utilities.showSnackBar(
                                binding.cvRoot,
                                getString(R.string.error_plan_select)
                            )
                        }
                    }
                }
            }

            binding.ivBack -> {
                // Opened from the upgrade flow, the arrow just returns. Otherwise the close icon
                // goes to the dashboard and finishes this screen.
                if (intent.hasExtra("fromUpgradePlan")) {
                    finishActivity()
                } else {
                    startActivity(Intent(this, DashboardActivity::class.java))
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                    finish()
                }
            }

            binding.tvRestore -> {
                // The store stand-in holds no purchase of this account, so there is nothing to
                // restore.
                Utilities.showSnackBar(binding.cvRoot, getString(R.string.no_subscription_found))
            }

            binding.layoutEmptyView.tvTryAgain -> {
                loadPlans()
            }
        }
    }

    /**
     * The first selected plan, or an empty [Plan] when none is selected.
     */
    val selectedPlan: Plan
        get() {
            // Returns the first plan with isSelected set. When the list is null or nothing is
            // selected it returns an empty Plan(), so callers never get null.
            return accountViewModel.planDetailList.value?.filter { it.isSelected }
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)
                ?: Plan()
        }

    /**
     * Updates the action button based on the account status.
     */
    fun updateCancelButton() {
        if (accountViewModel.planStatus != getString(R.string.active)) {
            binding.btnContinue.setBackgroundResource(R.drawable.draw_back_btn_primary)
            binding.btnContinue.text = getString(R.string.continue_btn)
        } else {
            binding.btnContinue.setBackgroundResource(R.drawable.draw_back_btn_red)
            binding.btnContinue.text = getString(R.string.cancel_plan_btn)
        }
        binding.btnContinue.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
    }

    /**
     * Sets up and displays or updates the email‐verification Snackbar.
     * If email is not verified, shows Snackbar; if verified, dismisses it.
     */
    private fun showVerificationSnackbar(): Boolean {
        // emailVerified must equal the yes_text string exactly to count as verified. The return
        // value says whether the snackbar is on screen after the call, which is true only while
        // unverified.
        if (accountViewModel.emailVerified != getString(R.string.yes_text)) {
            if (!snackBarShown) {
                // mySnackbar is assigned only here. Every dismiss elsewhere is reached only after
                // this has run, either guarded by snackBarShown or from the snackbar's own
                // buttons.
                mySnackbar = Snackbar.make(binding.cvRoot, "", Snackbar.LENGTH_INDEFINITE)
                val inflater = layoutInflater
                val customView = inflater.inflate(R.layout.snack_bar_layout, null)
                // The transparent background and zero padding leave only the inflated custom view
                // visible, and the empty text keeps the stock message blank. LENGTH_INDEFINITE
                // keeps it up until dismissed.
                mySnackbar.view.setBackgroundColor(Color.TRANSPARENT)
                val snackbarLayout = mySnackbar.view as Snackbar.SnackbarLayout
                snackbarLayout.setPadding(0, 0, 0, 0)

                customView.findViewById<TextView>(R.id.tvVerified)!!.setOnClickListener {
                    val intent = Intent(Intent.ACTION_MAIN)
                    // NEW_TASK opens the mail app in its own task. The catch covers devices with
                    // no app for CATEGORY_APP_EMAIL.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                    try {
                        startActivity(intent)
                    } catch (ex: Exception) {
                        Utilities.showSnackBar(binding.cvRoot, getString(R.string.no_email_app_found))
                    }
                    // Clearing the flag lets showVerificationSnackbar rebuild the snackbar later.
                    // pendingVerification stays true, so onResume brings it back if the email is
                    // still unverified.
                    snackBarShown = false
                    mySnackbar.dismiss()
                }
                customView.findViewById<TextView>(R.id.tvResend)!!.setOnClickListener {
                    resendVerificationEmail()
                }

                // Add view and show
                snackbarLayout.addView(customView)
                snackBarShown = true
                mySnackbar.show()
            }
        } else {
            if (snackBarShown) {
                snackBarShown = false
                mySnackbar.dismiss()
            }
        }
        return snackBarShown
    }

    /**
     * Polls the user’s email‐verification status every ten seconds while
     * verification is pending. As soon as verified, updates UI and stops polling.
     */
    fun pollEmailVerification() {
        accountViewModel.refreshDataVolleyApi { result ->
            if (result is APIResult.Success) {
                if (pendingVerification) {
                    // Runs before the check so that a newly verified status dismisses the snackbar
                    // in the same pass.
                    showVerificationSnackbar()
                }
                // Polling repeats every 10000 ms only while the email is unverified and
                // pendingVerification holds. A Failure result posts nothing, so an error ends the
                // loop.
                if (accountViewModel.emailVerified != getString(R.string.yes_text) && pendingVerification) {
                    handler.postDelayed({ pollEmailVerification() }, 10000)
                } else {
                    pendingVerification = false
                }
            }
        }
    }

    /**
     * Re‐sends a verification email via the ProfileViewModel.
     * Displays a progress indicator, opens the email app on success and a Snackbar on failure.
     */
    fun resendVerificationEmail() {
        profileViewModel.resendEmailVerificationApi { result ->
            when (result) {
                is APIResult.Success -> {
                    binding.progressBarCenter.visibility = View.GONE
                    Utilities.clearNotTouchFlag(window)
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                    try {
                        startActivity(intent)
                    } catch (ex: Exception) {
                        Utilities.showSnackBar(
                            binding.cvRoot,
                            getString(R.string.no_email_app_found)
                        )
                    }
                    snackBarShown = false
                    mySnackbar.dismiss()
                }

                is APIResult.Failure -> {
                    binding.progressBarCenter.visibility = View.GONE
                    Utilities.clearNotTouchFlag(window)
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                }

                is APIResult.InProgress -> {
                    binding.progressBarCenter.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(window)
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    /**
     * Displays a dialog to choose the cancel type.
     */
    fun showCancelTypeDialog() {
        val dialog = Dialog(this, R.style.DialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_cancel_new, null)

        tlCancelType = dialogView.findViewById<TextInputLayout>(R.id.tlCancelType)!!
        edtCancelType = dialogView.findViewById<EditText>(R.id.edtCancelType)!!
        // Prefilled with the immediate option so that a type is present even if the list is never
        // opened.
        edtCancelType.setText(getString(R.string.cancel_plan_immediate))
        val ivClose = dialogView.findViewById<ImageView>(R.id.ivClose)!!
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)!!

        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        ivClose.setOnClickListener { dialog.dismiss() }

        tlCancelType.setOnClickListener { v ->
            val listCancelType = arrayListOf(
                getString(R.string.cancel_plan_immediate),
                getString(R.string.cancel_plan_end_off_billing)
            )
            // The popup and its adapter are rebuilt on every tap, replacing popWindow and
            // popAdapter. popItemClick dismisses whichever one is current.
            popWindow = createCancelTypePopup(listCancelType)
            popWindow.showAsDropDown(v, 0, 0)
        }

        edtCancelType.setOnClickListener { v ->
            val listCancelType = arrayListOf(
                getString(R.string.cancel_plan_immediate),
                getString(R.string.cancel_plan_end_off_billing)
            )
            popWindow = createCancelTypePopup(listCancelType)
            popWindow.showAsDropDown(v, 0, 0)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
            // The field's displayed text is what gets passed on as the cancellation type.
            showCancelConfirmation(edtCancelType.text.toString())
        }
    }

    /**
     * Creates a popup window for cancel type selection.
     * @param list The list of cancel types.
     * @return The created popup window.
     */
    fun createCancelTypePopup(list: ArrayList<String>): PopupWindow {
        popWindow = PopupWindow(this)
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.draw_back_popup_window))

        val listView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PlanActivity)
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        popAdapter = PopWindowAdapter(this, list, this)
        listView.adapter = popAdapter
        // Being focusable lets outside taps and Back dismiss the popup.
        popWindow.isFocusable = true
        // The popup width matches the field, which is already laid out because the dialog is
        // showing.
        popWindow.width = edtCancelType.width
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.contentView = listView
        return popWindow
    }

    /**
     * Handles the selection of a cancel type.
     * @param text The selected cancel type text.
     * @param position The position of the selected cancel type.
     */
    override fun popItemClick(text: String, position: Int) {
        edtCancelType.setText(text)
        popWindow.dismiss()
    }

    /**
     * Shows a confirmation dialog for cancelling the plan.
     * @param type The type of cancellation.
     */
    fun showCancelConfirmation(type: String) {
        val planTitle = accountViewModel.packageName
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .create()
            .apply {
                setTitle("Warning")
                // The name comes from accountViewModel.packageName, not from the selected row.
                setMessage("Are you sure you want to cancel $planTitle ?")
                setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes)) { d, _ ->
                    d.dismiss()
                    cancelPlan(type)
                }
                setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no)) { d, _ ->
                    d.dismiss()
                }
            }
        dialog.show()
    }

    /**
     * Call the cancel plan API.
     * @param type The type of cancellation.
     */
    fun cancelPlan(type: String) {
        profileViewModel.cancelPlanApi(type) { result ->
            when (result) {
                is APIResult.Success -> {
                    binding.progressBarCenter.visibility = View.GONE
                    binding.btnContinue.text = getString(R.string.cancel_plan_btn)
                    binding.progressBarBtn.visibility = View.GONE
                    Utilities.clearNotTouchFlag(window)

                    // A plan cancelled at the end of the billing period stays in use until then:
                    // the screen stays open with the button restored and no navigation happens.
                    // An immediate cancel ends the plan, and with it the session.
                    if (type == getString(R.string.cancel_plan_immediate)) {
                        profileViewModel.logoutClear()
                        lifecycleScope.launch {
                            // The try covers only the deletions. Navigation to WelcomeActivity
                            // below runs whether they succeed or throw.
                            try {
                                // parallel delete all tunnels
                                val backend = Application.tunnelManager
                                val tunnels = backend.getTunnels()
                                // Each async gets its own SupervisorJob as parent, so it is
                                // detached from lifecycleScope's job and one failing deletion
                                // does not cancel the others. awaitAll still rethrows the first
                                // failure, which lands in the catch below. With no tunnels the
                                // list is empty and the count reported is 0.
                                val jobs    = tunnels.map { t -> async(SupervisorJob()) { t.deleteAsync() } }
                                val results = jobs.awaitAll()
                                Helper.onTunnelDeletionFinished(this@PlanActivity, results.size, null)
                            } catch (e: Throwable) {
                                Helper.onTunnelDeletionFinished(this@PlanActivity, 0, e)
                            }

                            // now go to WelcomeActivity
                            startActivity(Intent(this@PlanActivity, WelcomeActivity::class.java).apply {
                                putExtra("fromLogout", getString(R.string.yes))
                                putExtra("cancelPlan", getString(R.string.yes))
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // CLEAR_TASK only takes effect together with NEW_TASK. Together
                                // they drop this screen and the rest of its task, so Back cannot
                                // return here.
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            })
                        }
                    }
                }

                is APIResult.Failure -> {
                    binding.btnContinue.text = getString(R.string.cancel_plan_btn)
                    binding.progressBarBtn.visibility = View.GONE
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                    Utilities.clearNotTouchFlag(window)
                }

                is APIResult.InProgress -> {
                    binding.btnContinue.text = ""
                    binding.progressBarBtn.visibility = View.VISIBLE
                    Utilities.setNotTouchFlag(window)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // On return from the mail app the snackbar has been dismissed. This rebuilds it while the
        // email is unverified and does nothing once it is verified.
        if (pendingVerification) showVerificationSnackbar()
    }

    override fun onDestroy() {
        // A closed screen polls no more: pending checks are dropped, and a refresh still under way
        // posts no next one.
        pendingVerification = false
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
