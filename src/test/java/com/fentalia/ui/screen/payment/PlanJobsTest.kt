/*
 * Walks the plan screens end to end against the test backend. Signing in with no active plan lands
 * on the plan list, where the tests select, expand, continue on a free or paid plan, cancel the
 * current plan, or close the screen. Each test seeds the server account first, reaches
 * PlanActivity through Host.signIn or an explicit intent, and checks both the UI and the account
 * state the server ends in. The rows and row helpers lay the list out by hand before reading its
 * children. nextIntent reads the activity the app asked to start without bringing it up.
 */
package com.fentalia.ui.screen.payment

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.SignUp
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.AccountRepository
import com.fentalia.ui.screen.account.WelcomeActivity
import com.fentalia.ui.screen.dashboard.DashboardActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.Clock
import java.time.Duration

/**
 * The plan jobs against the replacement server, from the program's start: Welcome →
 * Log in opens the plans (no active plan), or the dashboard, whose My account → Upgrade opens them.
 */
@RunWith(RobolectricTestRunner::class)
class PlanJobsTest {
    private lateinit var server: BackendServer
    private val email = "plans@test.net"
    private val password = "secret123"

    @Before
    fun setUp() {
        // Each test starts with fresh view models, a new server and the network reported online.
        // VpnService.prepare answers null, meaning the VPN permission counts as already granted.
        Host.freshViewModels()
        ShadowVpnService.setPrepareResult(null)
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() = server.stop()

    /** From the program's start: Welcome → Log in with no active plan; the plans screen the app opens, its list shown. */
    private fun plansAfterSignIn(): PlanActivity {
        // An account with no package makes the app open PlanActivity directly, and the cast fails
        // the test if anything else opens. Four rows are the full list: Free, Datacenter, Business
        // Residential and Premium Residential.
        val plans = Host.signIn(email, password) as PlanActivity
        assertTrue(Host.waitUntil { rows(plans).size == 4 })
        return plans
    }

    private fun rows(a: PlanActivity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.rvPlan)!!
        // An invisible list counts as no rows, so waiting for four rows also waits for the list to
        // replace the empty view.
        if (rv.visibility != View.VISIBLE) return emptyList()
        // Robolectric runs no real layout pass, so the list is measured and laid out on a 1080 ×
        // 20000 area; the height is large enough for every row to become a child view at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Throws NoSuchElementException when no laid-out row has that title.
     */
    private fun row(a: PlanActivity, title: String) =
        rows(a).first { it.findViewById<TextView>(R.id.tvTitle)!!.text == title }

    /**
     * idle() runs the work the selection posted on the main looper before Continue is pressed.
     */
    private fun continueOn(a: PlanActivity, title: String) {
        row(a, title).performClick()
        idle()
        a.findViewById<View>(R.id.btnContinue)!!.performClick()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The intent of the screen the app asks for next (not brought up). */
    private fun nextIntent(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the recorded queue, so a second call sees
        // the following start. The wait allows up to 15 s for server calls before the app
        // navigates.
        assertTrue(Host.waitUntil(15_000) { next = shadowOf(Host.app).nextStartedActivity; next != null })
        return next!!
    }

    @Test
    fun planListShowsServerPricesSelectsExpandsAndRetriesAfterFailure() {
        // An account seeded with an empty package has no plan, so signing in sends it to the plan
        // list.
        server.seedAccount(email, password, "", 0)
        val plans = plansAfterSignIn()
        val texts = Host.texts(plans)
        for (s in listOf("Free VPN", "$0", "Datacenter VPN", "$4.99", "Business Residential VPN", "$14.99",
                "Premium Residential VPN", "$29.99"))
            assertTrue("$s in $texts", texts.contains(s))

        // Tapping a row marks it selected and unmarks the others; isSelectedPlan reads which
        // drawable the selection icon was created from.
        row(plans, "Datacenter VPN").performClick()
        idle()
        assertTrue(row(plans, "Datacenter VPN").isSelectedPlan())
        assertFalse(row(plans, "Free VPN").isSelectedPlan())

        // tvFeature toggles the row's feature list: the first tap shows it and its texts, the
        // second hides it again.
        row(plans, "Datacenter VPN").findViewById<View>(R.id.tvFeature)!!.performClick()
        idle()
        assertEquals(View.VISIBLE, row(plans, "Datacenter VPN").findViewById<View>(R.id.rvPlanFeature)!!.visibility)
        assertTrue(Host.texts(plans).contains("500 IP updates per month"))
        row(plans, "Datacenter VPN").findViewById<View>(R.id.tvFeature)!!.performClick()
        idle()
        assertEquals(View.GONE, row(plans, "Datacenter VPN").findViewById<View>(R.id.rvPlanFeature)!!.visibility)

        // the plans again (as Profile → Upgrade opens them) while the server cannot be reached:
        // the empty view with Try again
        server.stop()
        // The fromUpgradePlan extra set to yes opens the screen the way Upgrade does, which also
        // shows tvTitleUpgrade.
        val upgrade = Host.start(Intent(Host.app, PlanActivity::class.java).putExtra("fromUpgradePlan", "yes")) as PlanActivity
        val empty = upgrade.findViewById<View>(R.id.layoutEmptyView)!!
        assertTrue(Host.waitUntil { empty.visibility == View.VISIBLE })
        assertEquals(upgrade.getString(R.string.error_msg), upgrade.findViewById<TextView>(R.id.tvErrorMessage)!!.text.toString())
        // A new server is running before Try again reloads the list; the empty view hides once the
        // four rows arrive.
        server = Host.startServer()
        upgrade.findViewById<View>(R.id.tvTryAgain)!!.performClick()
        assertTrue(Host.waitUntil { rows(upgrade).size == 4 })
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, upgrade.findViewById<View>(R.id.tvTitleUpgrade)!!.visibility)
    }

    private fun View.isSelectedPlan(): Boolean {
        val icon = findViewById<android.widget.ImageView>(R.id.ivPlanSelection)!!.drawable
        // The selected state is recognised by the icon's source resource id, because the drawables
        // are not compared directly.
        return shadowOf(icon).createdFromResId == R.drawable.ic_plan_select
    }

    @Test
    fun continueOnFreeVpnSetsItUpAndOpensTheDashboard() {
        server.seedAccount(email, password, "", 0)
        val plans = plansAfterSignIn()
        continueOn(plans, "Free VPN")
        // Continue on Free VPN goes straight to the dashboard, and the server account then carries
        // Free VPN as an active package.
        assertEquals(DashboardActivity::class.java.name, nextIntent().component!!.className)
        val acc = server.account(email)!!
        assertEquals("Free VPN", acc.packageName())
        assertEquals("Active", acc.status())
    }

    @Test
    fun suspendedFreeVpnIsReactivatedAfterItsRenewal() {
        server.seedAccount(email, password, "Free VPN", 1)
        // 10240 MB is the same amount the usage screen shows as the guest's free limit; reaching
        // it leaves the plan suspended on the server.
        server.recordUsage(email, 10240L * 1048576L)
        assertEquals("Suspended", server.account(email)!!.status())
        // the month is over: usage starts again, the plan stays suspended until reactivated
        server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(32)))
        val plans = plansAfterSignIn()
        continueOn(plans, "Free VPN")
        assertEquals(DashboardActivity::class.java.name, nextIntent().component!!.className)
        assertEquals("Active", server.account(email)!!.status())
    }

    @Test
    fun continueOnPaidPlanConfiguresItAndBuyingStopsUnpaid() {
        server.seedAccount(email, password, "", 0)
        val plans = plansAfterSignIn()
        continueOn(plans, "Business Residential VPN")
        val next = nextIntent()
        assertEquals(PlanConfigureActivity::class.java.name, next.component!!.className)
        assertEquals("Business Residential VPN", next.getStringExtra("planName"))
        val conf = Host.start(next) as PlanConfigureActivity
        val total = conf.findViewById<TextView>(R.id.tvTotalPrice)!!
        assertTrue(Host.waitUntil { total.text.isNotEmpty() })
        assertEquals("Business Residential VPN", conf.findViewById<TextView>(R.id.tvSelectedVpnName)!!.text.toString())
        assertEquals("1 Slot", conf.findViewById<TextView>(R.id.edtSlots)!!.text.toString())
        assertEquals("$14.99", total.text.toString())

        // Tapping the slot field opens a popup window; its RecyclerView is measured and laid out
        // by hand so its four entries exist as children.
        conf.findViewById<View>(R.id.edtSlots)!!.performClick()
        val list = conf.popWindow.contentView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 2000)
        assertEquals(4, list.childCount)
        // Child 2 is 5 Slots, and the total becomes the plan price plus the slot price: 14.99 + 9
        // = 23.99.
        list.getChildAt(2).performClick()
        assertEquals("5 Slots", conf.findViewById<TextView>(R.id.tvSlot)!!.text.toString())
        assertEquals("$9", conf.findViewById<TextView>(R.id.tvSlotPrice)!!.text.toString())
        assertEquals("$23.99", total.text.toString())

        conf.findViewById<View>(R.id.btnContinue)!!.performClick()
        // Continue places one order on the server. Because nothing pays it, the screen stays open
        // with a payment-not-received message, no package is set and no further screen is
        // requested.
        assertTrue(Host.waitUntil { server.account(email)!!.orders() == 1 })
        assertTrue(Host.waitUntil { Host.texts(conf).any { it.startsWith("Payment not received") } })
        assertEquals("", server.account(email)!!.packageName())
        assertEquals(null, shadowOf(Host.app).nextStartedActivity)
        assertFalse(conf.isFinishing)
    }

    @Test
    fun currentActivePlanIsCancelledAfterConfirmation() {
        server.seedAccount(email, password, "Datacenter VPN", 1)
        // from the program's start to the dashboard, then My account → Upgrade
        val dashboard = Host.signIn(email, password) as DashboardActivity
        Host.tab(dashboard, R.id.navMyAccount)
        dashboard.findViewById<View>(R.id.btnUpgradePlan)!!.performClick()
        val plans = Host.next() as PlanActivity
        // The plans open as an upgrade. The current Datacenter VPN row is marked and preselected,
        // and Continue is relabelled to cancel the plan.
        assertEquals("yes", plans.intent.getStringExtra("fromUpgradePlan"))
        assertTrue(Host.waitUntil { rows(plans).size == 4 })
        val current = row(plans, "Datacenter VPN")
        assertEquals(View.VISIBLE, current.findViewById<View>(R.id.tvCurrentPlan)!!.visibility)
        assertTrue(current.isSelectedPlan())
        val button = plans.findViewById<Button>(R.id.btnContinue)!!
        assertEquals(plans.getString(R.string.cancel_plan_btn), button.text.toString())

        // Each confirmation opens the cancel-type dialog, which shows the immediate option. Its
        // cancel button brings up the yes/no alert returned here.
        fun confirm(): AlertDialog {
            button.performClick()
            val typeDialog = ShadowDialog.getLatestDialog()
            assertEquals(plans.getString(R.string.cancel_plan_immediate),
                typeDialog.findViewById<TextView>(R.id.edtCancelType)!!.text.toString())
            typeDialog.findViewById<View>(R.id.btnCancel)!!.performClick()
            return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        }
        // "No" keeps the plan
        confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The predicate never holds, so a full second passes in which any wrongly sent
        // cancellation would reach the server.
        Host.waitUntil(1000) { false }
        assertEquals("Active", server.account(email)!!.status())

        val dialog = confirm()
        assertTrue(shadowOf(dialog).message.toString().contains("Datacenter VPN"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming cancels the plan on the server, clears the stored auth token and sends the
        // user to WelcomeActivity with a cancelPlan extra.
        val next = nextIntent()
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        assertTrue(next.hasExtra("cancelPlan"))
        assertEquals("Cancelled", server.account(email)!!.status())
        assertEquals("", PreferenceManager(Host.app).authToken)
    }

    /** A new account's e-mail is unverified: a paid plan asks to verify it and checks again every 10 s, until the plans close. */
    @Test
    fun closingThePlansEndsTheEmailCheck() {
        var signedUp: APIResult<*>? = null
        // Signing up through the repository creates a new account whose e-mail is not yet
        // verified. MainScope starts the call on the main dispatcher, and the lambda records its
        // result.
        MainScope().launch { AccountRepository(Host.app).signup(SignUp("Nia", "Tester", email, password, "US")) { signedUp = it } }
        assertTrue(Host.waitUntil { signedUp is APIResult.Success })
        val plans = plansAfterSignIn()
        row(plans, "Datacenter VPN").performClick()
        assertTrue(Host.shows(plans, plans.getString(R.string.please_verified_email)))
        Host.close(plans)
        // nothing of the closed screen is left to run, and the server is asked no more
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        // After the account is reseeded, the clock advances by one check interval. The stored flag
        // staying "no" shows that no check ran.
        server.seedAccount(email, password, "", 0)
        Host.advance(10_000)
        Host.waitUntil(1000) { false }
        assertEquals("no", PreferenceManager(Host.app).emailVerified)
    }
}
