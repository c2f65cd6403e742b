/*
 * Exercises the My account tab end to end. Each test signs in, or enters as a guest, against a
 * test backend seeded with an account holding Datacenter VPN, opens the tab and follows one job,
 * checking screens, server state and stored preferences. connect and guestOnOpenVpn first bring up
 * a WireGuard or OpenVPN tunnel through the Home switch, so log-out, delete and upgrade are
 * checked for taking tunnels down. Alert dialogs are answered through confirm, which presses the
 * positive button of the latest one.
 */
package com.fentalia.ui.screen.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.enum_.Actions
import com.fentalia.data.local.PreferenceManager
import com.fentalia.service.NDKService
import com.fentalia.ui.screen.account.LoginActivity
import com.fentalia.ui.screen.account.WebViewLoadActivity
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.dashboard.HomeFragment
import com.fentalia.ui.screen.payment.PlanActivity
import de.blinkt.openvpn.core.OpenVPNService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/**
 * The jobs of the My account tab, from the program's start against the replacement
 * server: signed in (or as a guest) → dashboard → My account.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private lateinit var server: BackendServer
    private val email = "jane.doe@mail.test"
    private val password = "secret123"

    @Before
    fun setUp() {
        Host.freshViewModels()
        // VpnService.prepare answering null means the VPN permission counts as already granted, so
        // connecting opens no system prompt.
        ShadowVpnService.setPrepareResult(null)
        server = Host.startServer()
        Host.online()
        server.seedAccount(email, password, "Datacenter VPN", 2)
    }

    @After
    fun tearDown() {
        server.stop()
        // The OpenVPN status is reset here so each test starts without the previous test's
        // connection state.
        Host.resetOpenVpnStatus()
    }

    /** Signed in, the dashboard open, the My account tab chosen. */
    private fun myAccount(): DashboardActivity {
        val dash = Host.signIn(email, password) as DashboardActivity
        Host.tab(dash, R.id.navMyAccount)
        return dash
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun profileShowsNameEmailInitialsAndActivePlan() {
        val dash = myAccount()
        // The profile shows the account's name, initials taken from the first letters of its two
        // words, and the stored package.
        assertEquals("jane.doe Tester", text(dash, R.id.tvName))
        assertEquals(email, text(dash, R.id.tvGmail))
        assertEquals("JT", text(dash, R.id.tvRoundedProfile))
        assertEquals("Datacenter VPN", text(dash, R.id.tvCurrentPlan))
        // An active plan shows no status line; the account items are there.
        assertFalse(shown(dash, R.id.tvPlanStatus))
        assertTrue(shown(dash, R.id.cvChangePassword) && shown(dash, R.id.cvDeleteAccount))
        // Each account row starts with its picture.
        for (id in listOf(R.id.ivChangePassword, R.id.ivSetting, R.id.ivSupport, R.id.ivAbout, R.id.ivDeleteAccount, R.id.ivLogout))
            assertTrue(dash.findViewById<ImageView>(id)!!.drawable != null)
    }

    @Test
    fun guestSeesFreePlanWithRenewalDateAndIsAskedToLogInOrBuy() {
        val dash = Host.guest() as DashboardActivity
        Host.tab(dash, R.id.navMyAccount)
        assertEquals(dash.getString(R.string.free_vpn), text(dash, R.id.tvCurrentPlan))
        assertTrue(shown(dash, R.id.tvRenewalDate))
        // The guest's renewal line carries a label and an ISO date, while the account-only rows
        // and identity fields stay hidden.
        assertTrue(text(dash, R.id.tvRenewalDate), text(dash, R.id.tvRenewalDate).matches(Regex("Data renewal date : \\d{4}-\\d\\d-\\d\\d")))
        for (id in listOf(R.id.tvName, R.id.tvGmail, R.id.tvRoundedProfile, R.id.cvChangePassword, R.id.cvDeleteAccount))
            assertFalse(shown(dash, id))

        // Support is for accounts: the guest is asked to log in or buy, and Purchase opens the plans.
        dash.findViewById<View>(R.id.cvSupport)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(dash.getString(R.string.login_req), dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // tvOk is the Purchase choice of the login-or-buy dialog and opens PlanActivity.
        dialog.findViewById<TextView>(R.id.tvOk)!!.performClick()
        assertEquals(PlanActivity::class.java, Host.next()!!.javaClass)
    }

    @Test
    fun changePasswordOnTheServerWrongCurrentShowsServerMessage() {
        val dash = myAccount()
        dash.findViewById<View>(R.id.cvChangePassword)!!.performClick()
        val change = Host.next() as ChangePasswordActivity
        fun send(current: String) {
            change.binding.edtCurrentPsw.setText(current)
            change.binding.edtNewPsw.setText("newsecret1")
            change.binding.edtNewConfirmPsw.setText("newsecret1")
            change.binding.btnChangePassword.performClick()
        }
        // A wrong current password reaches the server, whose error message is shown while the
        // screen stays open. The right one finishes the screen and changes the password on the
        // server.
        send("wrongpass1")
        assertTrue(Host.shows(change, "The current password is incorrect"))
        assertFalse(change.isFinishing)

        send(password)
        assertTrue(Host.waitUntil { change.isFinishing })
        assertTrue(server.passwordMatches(email, "newsecret1"))
        // The result goes back to the profile, which shows the success message.
        shadowOf(dash).receiveResult(change.intent, shadowOf(change).resultCode, shadowOf(change).resultIntent)
        assertTrue(Host.shows(dash, dash.getString(R.string.password_reset_success)))
    }

    /**
     * The form checks, in order current → new → confirm, on the trimmed lengths (8 to 20, both
     * inclusive) and the confirmation; nothing reaches the server until they pass, and an edit
     * clears the field's error.
     */
    @Test
    fun changePasswordFormChecksLengthsAndConfirmationBeforeSending() {
        val dash = myAccount()
        dash.findViewById<View>(R.id.cvChangePassword)!!.performClick()
        val change = Host.next() as ChangePasswordActivity
        val b = change.binding
        // The expected error is the length message formatted with 8 and 20.
        val lengths = change.getString(R.string.error_min_max_psw, 8, 20)
        fun send(current: String, new: String, confirm: String) {
            b.edtCurrentPsw.setText(current); b.edtNewPsw.setText(new); b.edtNewConfirmPsw.setText(confirm)
            b.btnChangePassword.performClick()
        }
        // Seven characters fail the current-password check; typing a valid length clears that
        // field's error at once.
        send("1234567", "newsecret1", "newsecret1")
        assertEquals(lengths, b.tlCurrentPsw.error)
        b.edtCurrentPsw.setText("12345678")
        assertFalse(b.tlCurrentPsw.isErrorEnabled)
        // The current password padded with spaces trims to a valid length, so the check moves on
        // and 21 characters fail the new password. Next, 20 characters pass and the empty
        // confirmation fails.
        send(" $password ", "a".repeat(21), "a".repeat(21))
        assertEquals(lengths, b.tlNewPsw.error)
        send(password, "a".repeat(20), "")
        assertEquals(lengths, b.tlConfirmNewPsw.error)
        // Valid lengths that differ give the mismatch error. Half a second later the server still
        // has the old password, showing none of these attempts was sent.
        send(password, "a".repeat(20), "b".repeat(20))
        assertEquals(change.getString(R.string.error_password_no_match), b.tlConfirmNewPsw.error)
        Host.waitUntil(500) { false }
        assertTrue(server.passwordMatches(email, password))

        // Trimming makes the confirmation equal to the new password, so this attempt is sent and
        // the server stores 12345678.
        send(" $password ", "12345678", "12345678 ")
        assertTrue(Host.waitUntil { change.isFinishing })
        assertTrue(server.passwordMatches(email, "12345678"))
    }

    @Test
    fun aboutShowsVersionTermsAndPrivacy() {
        val dash = myAccount()
        dash.findViewById<View>(R.id.cvAbout)!!.performClick()
        val about = Host.next() as AboutActivity
        // Both rows have icons. Each opens WebViewLoadActivity with its title and the page URL as
        // passed through server.rewrite.
        assertEquals("Version 1.0", about.binding.tvAppVersion.text.toString())
        assertTrue(about.binding.ivTermsCondition.drawable != null && about.binding.ivPrivacyPolicy.drawable != null)
        about.binding.cvTermsCondition.performClick()
        val terms = Host.next() as WebViewLoadActivity
        assertEquals(about.getString(R.string.terms_and_conditions), text(terms, R.id.tvTitle))
        assertEquals(server.rewrite("https://www.provider.example/terms-of-service/"), shadowOf(terms.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        about.binding.cvPrivacyPolicy.performClick()
        val privacy = Host.next() as WebViewLoadActivity
        assertEquals(about.getString(R.string.privacy_policy), text(privacy, R.id.tvTitle))
        assertEquals(server.rewrite("https://www.provider.example/privacy-policy/"), shadowOf(privacy.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun supportOpensTheSupportPage() {
        val dash = myAccount()
        dash.findViewById<View>(R.id.cvSupport)!!.performClick()
        val support = Host.next() as WebViewLoadActivity
        assertEquals(dash.getString(R.string.support), text(support, R.id.tvTitle))
        assertEquals(server.rewrite("https://www.provider.example/dashboard/supporttickets.php"),
            shadowOf(support.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    /** The Home switch connects the selected slot's WireGuard tunnel. */
    private fun connect(dash: DashboardActivity) {
        // The Home fragment is found by its tag, and its binding is null until its view exists, so
        // the test waits for it before tapping the switch.
        val home = dash.supportFragmentManager.findFragmentByTag("star_vpn") as HomeFragment
        assertTrue(Host.waitUntil { home.binding != null })
        home.binding!!.ivSwitch.performClick()
        // Connecting counts as done once the tunnel backend lists a running tunnel, with up to 20
        // s allowed.
        assertTrue(Host.waitUntil(20_000) { Application.getBackend().runningTunnelNames.isNotEmpty() })
    }

    private fun confirm() =
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun logOutTakesTunnelsDownAndDeletesThemEndsTheSessionAndOpensLogIn() {
        val dash = Host.signIn(email, password) as DashboardActivity
        connect(dash)
        // While connected, the account holds one active token on the server; log-out must bring it
        // to 0.
        assertEquals(1, server.account(email).activeTokens())
        Host.tab(dash, R.id.navMyAccount)
        dash.findViewById<View>(R.id.cvLogout)!!.performClick()
        assertEquals(dash.getString(R.string.logout_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        val yes = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // The Yes button's text must reach a contrast ratio of at least 3 against white.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(yes.currentTextColor, android.graphics.Color.WHITE) >= 3.0)
        confirm()

        val login = Host.next() as LoginActivity
        assertEquals(dash.getString(R.string.yes), login.intent.getStringExtra("fromLogout"))
        // Log-out stops the running tunnel and deletes it from the tunnel manager; the deletion
        // may finish later, hence the wait.
        assertTrue(Application.getBackend().runningTunnelNames.isEmpty())
        assertTrue(Host.waitUntil { Application.tunnelManager.getTunnels().isEmpty() })
        assertEquals(0, server.account(email).activeTokens())
        assertEquals("", PreferenceManager(Host.app).authToken)
        assertEquals("", PreferenceManager(Host.app).email)
    }

    @Test
    fun deleteAccountCancelsTheActivePlanFirstThenDeletesItAndOpensLogIn() {
        val dash = Host.signIn(email, password) as DashboardActivity
        Host.tab(dash, R.id.navMyAccount)
        // The plan ended on the server meanwhile: the cancellation is refused, so nothing is deleted.
        server.seedAccount(email, password, "", 0)
        dash.findViewById<View>(R.id.cvDeleteAccount)!!.performClick()
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString().startsWith("Your active plan will be cancelled."))
        confirm()
        // The server's refusal message is shown and the delete step is never reached.
        assertTrue(Host.shows(dash, "No active plan to cancel"))
        assertTrue(server.account(email) != null)

        // With the plan back, cancellation succeeds, the account is deleted on the server, the
        // token is cleared and log-in opens with fromLogout.
        server.seedAccount(email, password, "Datacenter VPN", 2)
        dash.findViewById<View>(R.id.cvDeleteAccount)!!.performClick()
        confirm()
        val login = Host.next() as LoginActivity
        assertEquals(dash.getString(R.string.yes), login.intent.getStringExtra("fromLogout"))
        assertEquals(null, server.account(email))
        assertEquals("", PreferenceManager(Host.app).authToken)
    }

    /** A guest (OpenVPN is a guest's protocol) connected through the Home switch. */
    private fun guestOnOpenVpn(): DashboardActivity {
        val service = Host.openVpnService()
        // The guest allowed the app to run unrestricted in the background earlier.
        shadowOf(Host.app.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(Host.app.packageName, true)
        val dash = Host.guest() as DashboardActivity
        val home = dash.supportFragmentManager.findFragmentByTag("star_vpn") as HomeFragment
        assertTrue(Host.waitUntil { home.binding != null })
        home.binding!!.ivSwitch.performClick()
        var start: Intent? = null
        // Robolectric records started services without running them. The test finds the OpenVPN
        // start intent carrying a profile UUID and delivers it to the service itself.
        assertTrue(Host.waitUntil { start = shadowOf(Host.app).nextStartedService; start?.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID) == true })
        service.onStartCommand(start, 0, 1)
        assertTrue(Host.waitUntil { home.dashboardViewModel.isOpenVPNConnected })
        return dash
    }

    @Test
    fun upgradeDisconnectsOpenVpnThenOpensThePlans() {
        val dash = guestOnOpenVpn()
        val profile = Host.tab(dash, R.id.navMyAccount) as ProfileFragment
        dash.findViewById<View>(R.id.btnUpgradePlan)!!.performClick()
        // Upgrade first disconnects OpenVPN: a progress bar shows and nothing is started yet.
        // After 4 s of simulated time the plans open and the connection is down.
        assertEquals(View.VISIBLE, profile.binding!!.progressBar.visibility)
        assertEquals(null, shadowOf(Host.app).peekNextStartedActivity())
        Host.advance(4000)
        val plans = Host.next() as PlanActivity
        assertEquals("yes", plans.intent.getStringExtra("fromUpgradePlan"))
        assertFalse(profile.dashboardViewModel.isOpenVPNConnected)
    }

    @Test
    fun logOutWithOpenVpnConnectedDisconnectsItThenLogsOut() {
        val dash = guestOnOpenVpn()
        // The guest's native client, started by the dashboard, runs.
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Started with the START action, the service holds its wake lock.
        val ndk = Robolectric.buildService(NDKService::class.java, Intent(Host.app, NDKService::class.java).setAction(Actions.START.name))
            .create().startCommand(0, 1)
        assertTrue(ndk.get().wakeLock!!.isHeld)
        val profile = Host.tab(dash, R.id.navMyAccount) as ProfileFragment
        dash.findViewById<View>(R.id.cvLogout)!!.performClick()
        confirm()
        assertTrue(Host.next() is LoginActivity)
        assertFalse(profile.dashboardViewModel.isOpenVPNConnected)
        // Log-out also leaves guest mode.
        assertFalse(PreferenceManager(Host.app).isGuestMode)
        // The system ends the stopped service: with the stop flags it stops the client and lets the wake lock go.
        ndk.destroy()
        assertFalse(ndk.get().wakeLock!!.isHeld)
        // After destroy, the stored web-socket flag reads false.
        assertFalse(PreferenceManager(Host.app).isWebSocketConnected)
    }
}
