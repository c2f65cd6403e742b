/*
 * Drives the usage screen from the Home tab against the test backend, once as a signed-in paid
 * user and once as a guest. Each test records usage on the server under the account's key (the
 * e-mail, or the guest's device ID), taps the usage icon, and waits for the fields the screen
 * fills asynchronously. The server started in setUp is stopped after every test so the next one
 * can start its own.
 */
package com.fentalia.ui.screen.dashboard

import android.provider.Settings
import android.view.View
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneOffset

/** UsageActivity, opened from the Home tab's usage icon. */
@RunWith(RobolectricTestRunner::class)
class UsageTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = DashboardStart.setUp()
    }

    @After
    fun tearDown() = server.stop()

    /** A paid user, connected: access point, protocol, IP, the traffic chart and "used / unmetered". */
    @Test
    fun paidUserSeesConnectionTrafficAndUsedOfUnmetered() {
        val dashboard = DashboardStart.signedIn(server)
        val home = DashboardStart.home(dashboard)!!
        DashboardStart.tapSwitch(home, connected = true)
        // 5 × 1048576 bytes is 5 MB; the regex below accepts 5.00 to 5.09 MB, so only the first
        // decimal is fixed.
        server.recordUsage(DashboardStart.EMAIL, 5L * 1048576)

        home.binding!!.IvUsage.performClick()
        val usage = Host.next() as UsageActivity
        val b = usage.binding
        val unmetered = usage.getString(R.string.unmetered)
        assertTrue(b.tvUsage.text.toString(), Host.waitUntil { b.tvUsage.text.matches(Regex("5\\.0\\d MB / $unmetered")) })
        assertEquals(home.dashboardViewModel.serverRtt[0].endPoint, b.tvAccessPoint.text.toString())
        assertEquals(VPNProtocol.WIREGUARD.value, b.tvProtocol.text.toString())
        val ip = server.account(DashboardStart.EMAIL)!!.slots[0].exitIp()
        assertTrue(b.tvIp.text.toString(), Host.waitUntil { b.tvIp.text.toString() == ip })
        assertEquals(View.GONE, b.tvRenewal.visibility)
        // One point a second, from the second sample on.
        assertTrue(Host.waitUntil(5000) { (b.chart.data?.entryCount ?: 0) >= 1 })
    }

    /** A guest sees the month's use against the free limit and the renewal date. */
    @Test
    fun guestSeesUsedOfLimitAndRenewalDate() {
        // Fixing the system ANDROID_ID makes the guest's device ID the same on every run, so the
        // usage recorded under it reaches this device.
        Settings.Secure.putString(Host.app.contentResolver, Settings.Secure.ANDROID_ID, "5f2c9a7e1b3d4c60")
        val dashboard = DashboardStart.guest()
        val home = DashboardStart.home(dashboard)!!
        server.recordUsage(PreferenceManager(dashboard).deviceID, 7L * 1048576)

        home.binding!!.IvUsage.performClick()
        val usage = Host.next() as UsageActivity
        val b = usage.binding
        assertTrue(b.tvUsage.text.toString(), Host.waitUntil { b.tvUsage.text.toString() == "7 MB / 10240 MB" })
        // The guest's renewal date is one month after today in UTC, in ISO form.
        val renewal = LocalDate.now(ZoneOffset.UTC).plusMonths(1).toString()
        assertTrue(Host.waitUntil { b.tvRenewal.text.toString() == renewal })
        assertEquals(usage.getString(R.string.data_renewal_date), b.textView9.text.toString())
        assertEquals(View.VISIBLE, b.tvRenewal.visibility)
    }
}
