/*
 * Lets the user pick a slot option for one plan, shows the prices that result and places the
 * order. onCreate reads the plan title from the intent and calls loadPlan. loadPlan's API callback
 * finds the matching Plan in the account view model and preselects its first slot through
 * selectSlot. Taps on the slot field build a popup of slot names, and popItemClick maps the tapped
 * position back to planSlotList. plan and selectedSlot are the shared state: checkout needs both,
 * sends them as one order key, refreshes account data and restarts on the dashboard.
 */
package com.fentalia.ui.screen.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.Plan
import com.fentalia.data.entity.account.PlanSlotDetail
import com.fentalia.databinding.ActivityPlanConfigureBinding
import com.fentalia.ui.adapter.ipsetting.PopWindowAdapter
import com.fentalia.ui.screen.account.WebViewLoadActivity
import com.fentalia.ui.screen.base.BaseActivityAnd15
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.Log
import com.fentalia.util.Utilities

/**
 * Configures the purchase of the plan named by the extra "planName" (a plan title such as
 * "Datacenter VPN"): the slot count is chosen from the plan's slot options, and the order summary
 * and total are computed from the plan list's prices. Checkout places the order on the server.
 */
class PlanConfigureActivity : BaseActivityAnd15(), View.OnClickListener, PopWindowAdapter.PopItemClick {

    private lateinit var binding: ActivityPlanConfigureBinding
    private lateinit var accountViewModel: AccountViewModel
    private lateinit var profileViewModel: ProfileViewModel

    /**
     * Tag for the order log line in checkout.
     */
    val logTag = "PlanConfigureActivity "

    /**
     * Taken from the "planName" extra in onCreate; a missing extra is stored as an empty string.
     */
    var planName = ""
    /**
     * Null until loadPlan finds a plan with this title; selectSlot, checkout and the slot popup
     * all do nothing while it is null.
     */
    var plan: Plan? = null
    /**
     * Set only by selectSlot, so it always belongs to the current plan; checkout returns early
     * while it is null.
     */
    var selectedSlot: PlanSlotDetail? = null

    /**
     * Rebuilt on every tap of the slot field; popItemClick dismisses whichever popup was built
     * last.
     */
    lateinit var popWindow: PopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlanConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        planName = intent.getStringExtra("planName") ?: ""

        // Back uses the same reverse slide animation as the back arrow.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishActivity()
            }
        })
        binding.ivBack.setOnClickListener(this)
        binding.edtSlots.setOnClickListener(this)
        binding.tlSlots.setOnClickListener(this)
        binding.ivDownSlots.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
        binding.tvContactAssistant.setOnClickListener(this)
        binding.layoutEmptyView.tvTryAgain.setOnClickListener(this)

        // Each tap on the empty view's "try again" runs this same load again.
        loadPlan()
    }

    /**
     * Loads the plan list and picks the plan named by the extra. A plan without slot options
     * (its prices did not come from the server) cannot be configured and shows the empty view.
     */
    fun loadPlan() {
        // The callback can run more than once: first with InProgress, then with Success or
        // Failure.
        accountViewModel.getPlanListApi { result ->
            when (result) {
                is APIResult.Success -> {
                    binding.progressBarCenter.visibility = View.GONE
                    // The plan is read from the view model's planDetailList, not from the result;
                    // the first plan whose title equals planName wins.
                    plan = accountViewModel.planDetailList.value?.firstOrNull { it.planTitle == planName }
                    val slots = plan?.planSlotList
                    if (slots.isNullOrEmpty()) {
                        showEmptyView(getString(R.string.error_msg))
                    } else {
                        binding.layoutEmptyView.root.visibility = View.GONE
                        binding.nestedScroll.visibility = View.VISIBLE
                        binding.btnContinue.visibility = View.VISIBLE
                        // The first slot option is preselected, so the summary and total show as
                        // soon as the plan loads.
                        selectSlot(slots[0])
                    }
                }

                is APIResult.Failure -> {
                    binding.progressBarCenter.visibility = View.GONE
                    showEmptyView(result.message.toString())
                }

                is APIResult.InProgress -> {
                    // While loading, only the progress bar is shown, so neither Continue nor the
                    // empty view can be tapped.
                    binding.nestedScroll.visibility = View.GONE
                    binding.btnContinue.visibility = View.GONE
                    binding.layoutEmptyView.root.visibility = View.GONE
                    binding.progressBarCenter.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides the content and the Continue button, so checkout cannot run without a loaded plan.
     */
    private fun showEmptyView(message: String) {
        binding.nestedScroll.visibility = View.GONE
        binding.btnContinue.visibility = View.GONE
        binding.layoutEmptyView.root.visibility = View.VISIBLE
        binding.layoutEmptyView.tvErrorMessage.text = message
    }

    /**
     * Shows the chosen slot option and the order it makes: the monthly fee is the plan's plus the
     * slot's, the setup fee likewise, and the total due today is both (for the first slot option
     * this is the price the plan list shows).
     */
    fun selectSlot(slot: PlanSlotDetail) {
        // The local copy keeps the nullable property from being read again while the prices are
        // computed.
        val plan = plan ?: return
        selectedSlot = slot
        val prefix = plan.pricing.prefix
        // For example, a plan monthly of 5 and a slot monthly of 2 give 7, and setup fees of 1 and
        // 0 give 1, so the total shown is 8.
        val monthly = plan.pricing.monthly.toDouble() + slot.pricing.monthly.toDouble()
        val setupFee = plan.pricing.msetupfee.toDouble() + slot.pricing.msetupfee.toDouble()

        binding.tvSelectedVpnName.text = plan.planTitle
        // The plan's own monthly price is shown here, without the slot's share.
        binding.tvSelectedVpnPrice.text = prefix + Utilities.convertNumber(plan.pricing.monthly)
        binding.edtSlots.setText(slot.slotName)
        binding.tvSelectedVpnOrderSummery.text = plan.planTitle
        binding.tvSlot.text = slot.slotName
        binding.tvSlotPrice.text = prefix + Utilities.convertNumber(slot.pricing.monthly)
        // The Double is turned into text by string concatenation before convertNumber formats it.
        binding.tvSetupFeePrice.text = prefix + Utilities.convertNumber("" + setupFee)
        binding.tvMonthlyQuartlyPrice.text = prefix + Utilities.convertNumber("" + monthly)
        binding.tvTotalPrice.text = prefix + Utilities.convertNumber("" + (monthly + setupFee))
    }

    /**
     * A drop-down of the plan's slot options under the slot field.
     */
    fun createSlotPopup(list: ArrayList<String>): PopupWindow {
        // Replaces any earlier popup held in popWindow.
        popWindow = PopupWindow(this)
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.draw_back_popup_window))

        val listView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PlanConfigureActivity)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        listView.adapter = PopWindowAdapter(this, list, this)
        // A focusable popup receives key events, so back closes it instead of the activity.
        popWindow.isFocusable = true
        // Matches the slot field's width; the field has been laid out by the time it is tapped.
        popWindow.width = binding.edtSlots.width
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.contentView = listView
        return popWindow
    }

    /**
     * The popup's list is built from planSlotList in the same order, so position indexes it
     * directly; getOrNull ignores a position out of range.
     */
    override fun popItemClick(item: String, position: Int) {
        plan?.planSlotList?.getOrNull(position)?.let { selectSlot(it) }
        popWindow.dismiss()
    }

    /**
     * Places the order for the chosen plan and slots. This build has no app store library, so the
     * order names the product, its slot option and the chosen slot where a store's purchase token
     * would be; the server's billing answers whether it is paid (its stand-in answers unpaid).
     */
    fun checkout() {
        // Both the plan and a chosen slot are needed; without either, the tap does nothing.
        val plan = plan ?: return
        val slot = selectedSlot ?: return
        // The order key joins the three ids with colons, e.g. pid 12, configId 4 and slotId 7 give
        // "12:4:7".
        profileViewModel.createOrderWithAndroidInAppApi("${plan.pid}:${plan.configId}:${slot.slotId}") { result ->
            when (result) {
                is APIResult.InProgress -> {
                    binding.progressBarCenter.visibility = View.VISIBLE
                    // The flag set through Utilities stays until the order ends; both the success
                    // and the failure path clear it.
                    Utilities.setNotTouchFlag(window)
                }

                is APIResult.Success -> {
                    Log.d(logTag, "Order placed")
                    // Account data is refreshed before the dashboard opens; any finished refresh,
                    // successful or not, moves on.
                    accountViewModel.refreshDataVolleyApi { refresh ->
                        if (refresh !is APIResult.InProgress) {
                            binding.progressBarCenter.visibility = View.GONE
                            Utilities.clearNotTouchFlag(window)
                            startActivity(Intent(this, DashboardActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                            finish()
                        }
                    }
                }

                is APIResult.Failure -> {
                    binding.progressBarCenter.visibility = View.GONE
                    Utilities.clearNotTouchFlag(window)
                    // On failure the user stays on the screen with the same slot, so Continue can
                    // be tried again.
                    Utilities.showSnackBar(binding.cvRoot, result.message.toString())
                }
            }
        }
    }

    override fun onClick(view: View) {
        // The clicked view is matched against the binding's views; a view not listed is ignored.
        when (view) {
            binding.ivBack -> finishActivity()

            // The field, its layout and the arrow all open the same drop-down, anchored under the
            // field.
            binding.edtSlots, binding.tlSlots, binding.ivDownSlots -> {
                // Before the plan has loaded there are no slots, so the tap is ignored.
                val slots = plan?.planSlotList ?: return
                createSlotPopup(ArrayList(slots.map { it.slotName })).showAsDropDown(binding.edtSlots, 0, 0)
            }

            binding.btnContinue -> checkout()

            binding.tvContactAssistant -> {
                startActivity(Intent(this, WebViewLoadActivity::class.java).putExtra("webViewLoad", "support"))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }

            binding.layoutEmptyView.tvTryAgain -> loadPlan()
        }
    }

    /**
     * The left-to-right animation is applied after finish, so leaving slides the opposite way to
     * opening.
     */
    private fun finishActivity() {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
