/*
 * Tests the dashboard activity around its tabs: the bottom navigation, the periodic account
 * refresh, what an inactive plan or failed refreshes do to a running tunnel, and push-notification
 * dialogs. Each test signs in through DashboardStart. The refresh tests move the stored refresh
 * time back instead of waiting, after firstRefreshStored has made sure the opening refresh has
 * landed. serverUp records whether a test has already stopped the server itself, so tearDown does
 * not stop it twice.
 */
package com.fentalia.ui.screen.dashboard

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.profile.ProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The dashboard around its tabs, from the program's start with a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var server: backend.BackendServer
    private var serverUp = false

    @Before
    fun setUp() {
        server = DashboardStart.setUp()
        serverUp = true
    }

    @After
    fun tearDown() {
        if (serverUp) server.stop()
    }

    @Test
    fun bottomBarSwitchesTheFourTabs() {
        val dashboard = DashboardStart.signedIn(server)
        val nav = dashboard.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bvBottomNav)!!
        val tabs = listOf(
            Triple(R.id.navManageSlots, "manage_slot", ManageSlotFragment::class.java),
            Triple(R.id.navMyAccount, "my_account", ProfileFragment::class.java),
            Triple(R.id.navSettings, "settings", SettingsFragment::class.java),
            Triple(R.id.navFentaLia, "star_vpn", HomeFragment::class.java),
        )
        // Home comes last, so each tab is checked after switching away from another, and the
        // dashboard ends on the tab it opened with.
        for ((item, tag, cls) in tabs) {
            nav.selectedItemId = item
            Host.waitUntil(2000) { false }
            val shown = dashboard.supportFragmentManager.findFragmentById(R.id.flContainer)!!
            assertEquals(cls, shown.javaClass)
            assertEquals(tag, shown.tag)
            assertTrue(nav.menu.findItem(item).isChecked)
        }
    }

    /**
     * The account is refreshed at once on a first open, then when the last refresh is five minutes
     * (truncated to whole minutes: more than four) old, not before. The timer ticks on the looper's
     * clock; the time of the last refresh is wall-clock time, so the test moves that back instead.
     */
    @Test
    fun refreshesTheAccountEveryFiveMinutes() {
        val dashboard = DashboardStart.signedIn(server)
        val prefs = PreferenceManager(dashboard)
        // refreshCallTime stays "0" until the first refresh answers.
        assertTrue(DashboardStart.pass(5000) { prefs.refreshCallTime != "0" })
        // 210 s is three and a half minutes, three in whole minutes, so no refresh may be sent
        // during the next five seconds.
        lastRefreshAgo(prefs, 210_000)
        val early = prefs.refreshCallTime
        assertFalse(DashboardStart.pass(5000) { prefs.refreshCallTime != early })
        // 300 s is five whole minutes, more than four, so a refresh is due within the next five
        // seconds.
        lastRefreshAgo(prefs, 300_000)
        val due = prefs.refreshCallTime
        assertTrue(DashboardStart.pass(5000) { prefs.refreshCallTime != due })
        // The new value is a fresh wall-clock stamp, not the moved-back one.
        assertTrue(prefs.refreshCallTime.toLong() >= System.currentTimeMillis() - 10_000)
    }

    /** A refresh that answers after the dashboard is gone starts no timer again: nothing of it is left to run. */
    @Test
    fun aRefreshAnsweredAfterTheDashboardIsGoneStartsNoTimer() {
        val dashboard = DashboardStart.signedIn(server)
        val prefs = PreferenceManager(dashboard)
        firstRefreshStored(dashboard)
        lastRefreshAgo(prefs, 300_000)
        val due = prefs.refreshCallTime
        Host.advance(1000)
        // One second lets the timer send the overdue refresh; the dashboard is then closed before
        // the answer is handled.
        Host.close(dashboard)
        assertTrue(Host.waitUntil { prefs.refreshCallTime != due })
        DashboardStart.pass(3000)
        // A zero next scheduled time means the main looper has no task queued, so no timer was
        // started again.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).nextScheduledTaskTime)
    }

    /** A plan that is no longer active takes the tunnel down and tells why. */
    @Test
    fun inactivePlanTakesTheTunnelDownWithItsMessage() {
        val dashboard = DashboardStart.signedIn(server)
        val home = DashboardStart.home(dashboard)!!
        DashboardStart.tapSwitch(home, connected = true)
        firstRefreshStored(dashboard)
        // The plan is cancelled elsewhere (the web site) while connected.
        cancelPlan(PreferenceManager(dashboard).authToken)
        // The next refresh then finds the plan cancelled.
        lastRefreshAgo(PreferenceManager(dashboard), 300_000)
        // Up to ten seconds of looper time for the due refresh to come back and turn the switch
        // off.
        assertTrue(DashboardStart.pass(10_000) { home.binding!!.ivSwitch.tag == "off" })
        assertTrue(Host.shows(dashboard, "No Active Subscriptions."))
        assertTrue(Application.getBackend().runningTunnelNames.isEmpty())
        assertEquals(dashboard.getString(R.string.vpn_disconnected), home.binding!!.tvStatus.text.toString())
    }

    /** Three refreshes in a row that fail take the (AmneziaWG) tunnel down with the error. */
    @Test
    fun threeFailedRefreshesTakeTheTunnelDown() {
        val dashboard = DashboardStart.signedIn(server)
        val home = DashboardStart.home(dashboard)!!
        // AmneziaWG chosen in the Settings tab.
        home.dashboardViewModel.currentVpnProtocol = VPNProtocol.AMNEZIA_WG.value
        DashboardStart.tapSwitch(home, connected = true)
        assertEquals(1, Application.getBackendAWG().runningTunnelNames.size)
        firstRefreshStored(dashboard)

        // With the server gone every refresh fails; the test allows fifteen seconds of looper time
        // for the three failures.
        server.stop()
        // Marks the server as stopped already, so tearDown skips it.
        serverUp = false
        lastRefreshAgo(PreferenceManager(dashboard), 300_000)
        assertTrue(DashboardStart.pass(15_000) { home.binding!!.ivSwitch.tag == "off" })
        assertTrue(Application.getBackendAWG().runningTunnelNames.isEmpty())
        assertTrue(Host.shows(dashboard, dashboard.getString(R.string.error_msg)))
    }

    /**
     * The refresh that the dashboard sends on opening has answered: an answer still on its way
     * would stamp the refresh time after the test has moved it back.
     */
    private fun firstRefreshStored(dashboard: DashboardActivity) =
        assertTrue(Host.waitUntil { PreferenceManager(dashboard).refreshCallTime != "0" })

    /** A push notification's extras show the notification dialog; OK runs its action. */
    @Test
    fun pushNotificationOpensTheDialogAndItsAction() {
        val dashboard = DashboardStart.signedIn(server)
        // The broadcast carries the fields a push would: title, body and click_action, where "1"
        // leads to the location settings screen, as the last assertion checks.
        dashboard.sendBroadcast(
            Intent("SHOW_NOTIFIX").setPackage(dashboard.packageName)
                .putExtra("title", "Location").putExtra("body", "Turn on location for better results")
                .putExtra("click_action", "1")
        )
        Host.waitUntil(1000) { false }
        val dialog = ShadowDialog.getLatestDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals("Location", dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("Turn on location for better results", dialog.findViewById<TextView>(R.id.tvSubTitle)!!.text.toString())
        // Earlier starts are cleared, so the next started activity is the one that OK opens.
        shadowOf(Host.app).clearNextStartedActivities()
        dialog.findViewById<TextView>(R.id.tvOk)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Host.app).nextStartedActivity.action)
    }

    /** As if the last refresh was [ms] ago. */
    private fun lastRefreshAgo(prefs: PreferenceManager, ms: Long) {
        // The refresh time is kept as a string of wall-clock milliseconds; 300_000, for example,
        // stores now minus five minutes.
        prefs.refreshCallTime = (System.currentTimeMillis() - ms).toString()
    }

    private fun cancelPlan(authToken: String) {
        // Posts the cancel command straight to the server as a form, the way another client would,
        // with each value URL-encoded.
        val form = mapOf("command" to "vpn_cancel_plan", "email" to DashboardStart.EMAIL, "auth_token" to authToken,
            "type" to "Immediate", "custom" to "1")
            .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val c = URL(server.rewrite("https://api2.vpnhome.example/")).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        val answer = c.inputStream.bufferedReader().readText()
        // The server's answer must contain "success", or the test fails here.
        assertTrue(answer, answer.contains("success"))
    }
}
