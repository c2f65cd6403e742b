/*
 * Tests AccountRepository against the replacement server by collecting what its listener receives,
 * then checking what the preferences hold. Each test starts its own server, which also resets view
 * models, and stops it at the end. The call helper launches on MainScope and waits in real time
 * until a result other than InProgress arrives. Preferences are read through a new
 * PreferenceManager each time, so no state is cached between reads.
 */
package com.fentalia.data

import android.content.Intent
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.SignUp
import com.fentalia.data.entity.vpn.CurrentLatLong
import com.fentalia.data.enum_.APIErrorCode
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.AccountRepository
import com.fentalia.ui.screen.account.LoginActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    /**
     * A getter, so each use builds a PreferenceManager on the current test's application.
     */
    private val prefs get() = PreferenceManager(Host.app)

    /** Runs one repository call on the main thread; what its listener got, once a final answer came. */
    private fun call(block: suspend AccountRepository.((APIResult<*>) -> Unit) -> Unit): List<APIResult<*>> {
        val got = ArrayList<APIResult<*>>()
        val repo = AccountRepository(Host.app)
        MainScope().launch { repo.block { got.add(it) } }
        // The result of waitUntil is ignored: after a 10 s timeout the list is returned as
        // collected, and the test's assertions on it fail instead.
        Host.waitUntil { got.any { it !is APIResult.InProgress } }
        return got
    }

    private fun login(email: String, password: String) = call { login(email, password, it) }

    @Test
    fun loginStoresTheAccountItsSelectedSlotAndTheProtocolOfItsPlan() {
        val server = Host.startServer()
        try {
            Host.online()
            // Seeds a Premium Residential VPN account with two slots; a later seed for the same
            // email replaces plan and slots.
            server.seedAccount("gil@example.com", "secret123", "Premium Residential VPN", 2)
            assertTrue(login("gil@example.com", "secret123").last() is APIResult.Success<*>)
            val p = prefs
            assertEquals("gil@example.com", p.email)
            assertEquals("gil", p.firstName)
            assertEquals("Tester", p.lastName)
            assertEquals("yes", p.emailVerified)
            // A session token of 64 characters is stored.
            assertEquals(64, p.authToken.length)
            assertEquals("Premium Residential VPN", p.packageName)
            assertEquals("Active", p.planStatus)
            assertEquals(server.account("gil@example.com")!!.nextDueDate(), p.nextDueDate)
            assertEquals(2, p.totalSlots)
            // One ipTypes entry per slot, numbered by port: 1 and 2.
            assertEquals(listOf(1, 2), p.ipTypes.map { it.port })
            // nothing chosen before: the first slot with a VPN user is selected, with its DNS
            assertEquals(1, p.selectedIpTypeGet().port)
            assertEquals("1.1.1.1,8.8.8.8", p.currentDnsValue)
            assertEquals(VPNProtocol.WIREGUARD.value, p.currentVpnProtocol)
            assertTrue(p.isConnectAllow)
            assertEquals("", p.msgNotAllow)

            // a slot chosen earlier stays chosen; a Free VPN account is switched to OpenVPN TCP
            p.selectedPort = "2"
            assertTrue(login("gil@example.com", "secret123").last() is APIResult.Success<*>)
            assertEquals(2, prefs.selectedIpTypeGet().port)
            // Reseeding switches the account to Free VPN with one slot, which is what makes login
            // change the protocol.
            server.seedAccount("gil@example.com", "secret123", "Free VPN", 1)
            p.selectedPort = ""
            assertTrue(login("gil@example.com", "secret123").last() is APIResult.Success<*>)
            assertEquals(VPNProtocol.OPENVPN_TCP.value, prefs.currentVpnProtocol)
        } finally {
            server.stop()
        }
    }

    @Test
    fun failuresCarryTheServersMessageOrTheAppsOwnWhenOfflineOrUnreachable() {
        val server = Host.startServer()
        run {
            server.seedAccount("hal@example.com", "secret123", "Datacenter VPN", 1)
            // offline: one failure, nothing sent
            assertEquals(listOf(APIResult.Failure(APIErrorCode.NETWORK_ERROR, Host.app.getString(R.string.network_error_msg))),
                login("hal@example.com", "secret123"))
            Host.online()
            // A wrong password reaches the server: InProgress first, then a failure carrying the
            // server's own message.
            assertEquals(listOf(APIResult.InProgress, APIResult.Failure(APIErrorCode.NO_RESPONSE, "Email or password is invalid")),
                login("hal@example.com", "secret124"))
            val taken = SignUp().apply { firstName = "Hal"; lastName = "Jordan"; email = "hal@example.com"; password = "secret123"; country = "US" }
            assertEquals(APIResult.Failure(APIErrorCode.NO_RESPONSE, "A user already exists with that email address"),
                call { signup(taken, it) }.last())
            // None of the failed calls stored a session token.
            assertEquals("", prefs.authToken)
            // With the server gone, the failure carries the app's generic error_msg instead of a
            // server message.
            server.stop()
            assertEquals(APIResult.Failure(APIErrorCode.NO_RESPONSE, Host.app.getString(R.string.error_msg)),
                login("hal@example.com", "secret123").last())
        }
    }

    @Test
    fun refreshStoresRemainingUpdatesAndBlocksASuspendedFreePlan() {
        val server = Host.startServer()
        try {
            Host.online()
            server.seedAccount("ivy@example.com", "secret123", "Datacenter VPN", 2)
            login("ivy@example.com", "secret123")
            assertTrue(call { refreshDataVolley(false, it) }.last() is APIResult.Success<*>)
            // The server's remaining Static Datacenter updates per slot, compared in slot order
            // with what the refresh stored.
            val left = server.account("ivy@example.com")!!.slots().map { it.updatesLeft()["Static Datacenter"] }
            assertEquals(listOf(1, 2), prefs.remainingPortGet().map { it.port })
            assertEquals(left, prefs.remainingPortGet().map { it.staticDataCenter })
            // a refresh from the main screen also sends the slot's default DNS to the server
            call { refreshDataVolley(true, it) }
            assertTrue(Host.waitUntil {
                server.account("ivy@example.com")!!.slots().all { it.dnsserver1() == "1.1.1.1,8.8.8.8" }
            })

            server.seedAccount("ivy@example.com", "secret123", "Free VPN", 1)
            // 10240 × 1048576 bytes is 10240 MiB, or 10 GiB, of usage, which pushes the Free VPN
            // plan over its daily limit.
            server.recordUsage("ivy@example.com", 10240L * 1048576)
            assertTrue(call { refreshDataVolley(false, it) }.last() is APIResult.Success<*>)
            assertEquals("Suspended", prefs.planStatus)
            assertFalse(prefs.isConnectAllow)
            assertEquals("Daily Bandwidth Limit Exceeded", prefs.msgNotAllow)

            // An account with no plan and no slots is refused with its own message.
            server.seedAccount("ivy@example.com", "secret123", "", 0)
            assertTrue(call { refreshDataVolley(false, it) }.last() is APIResult.Success<*>)
            assertFalse(prefs.isConnectAllow)
            assertEquals("No Active Subscriptions.", prefs.msgNotAllow)
        } finally {
            server.stop()
        }
    }

    /**
     * Each refresh's request queue, and that of the DNS update a main-screen refresh sends, ends
     * with its answer; a reply that is not JSON is a failure.
     */
    @Test
    fun refreshLeavesNoQueueThreadsAndANonJsonReplyIsAFailure() {
        val server = Host.startServer()
        // Counts the live Volley NetworkDispatcher threads, one set per request queue.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is com.android.volley.NetworkDispatcher }
        try {
            Host.online()
            server.seedAccount("kit@example.com", "secret123", "Datacenter VPN", 1)
            login("kit@example.com", "secret123")
            // The baseline is taken after login, so only the refreshes' queues are measured.
            val before = dispatchers()
            repeat(3) { assertTrue(call { refreshDataVolley(true, it) }.last() is APIResult.Success<*>) }
            // The message shows both counts if the extra threads never go away.
            assertTrue("${dispatchers()} > $before", Host.waitUntil { dispatchers() <= before })
        } finally {
            server.stop()
        }
        // This server replaces the replacement server and answers every request with HTML.
        val page = Host.replyingServer { "<html><body>Down for maintenance</body></html>" }
        try {
            assertEquals(APIResult.Failure(APIErrorCode.NO_RESPONSE, Host.app.getString(R.string.error_msg)),
                call { refreshDataVolley(false, it) }.last())
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun ipLookupGivesAndStoresThePlaceOfTheAddress() {
        val server = Host.startServer()
        try {
            Host.online()
            val place = (call { getIpApiVolley("203.0.113.25", it) }.last() as APIResult.Success<*>).data as CurrentLatLong
            assertEquals("New York", place.cityName)
            assertEquals("US", place.countryCode)
            // Compared with a tolerance of 0.0001 degrees.
            assertEquals(40.7128, place.latitude, 0.0001)
            assertEquals("203.0.113.25", prefs.currentLatLong.ip)
            assertEquals("New York", prefs.currentLatLong.cityName)
            // while one tunnel is up the place before it, kept as the offline one, stays
            prefs.isWireGuardConnected = true
            call { getIpApiVolley("198.51.100.7", it) }
            assertEquals("198.51.100.7", prefs.currentLatLong.ip)
            assertEquals("203.0.113.25", prefs.offlineLatLong.ip)
        } finally {
            server.stop()
        }
    }

    @Test
    fun authorizationFailedClearsTheSessionButKeepsTheDeviceAndOpensLogIn() {
        val server = Host.startServer()
        try {
            Host.online()
            server.seedAccount("jan@example.com", "secret123", "", 0)
            login("jan@example.com", "secret123")
            val p = prefs
            p.deviceID = "device-1"
            p.deviceToken = "push-1"
            p.guestVpnProtocol = VPNProtocol.OPENVPN_TCP.value
            p.isPowerSavingEnabled = true
            p.authToken = "0".repeat(64)
            val got = ArrayList<APIResult<*>>()
            // Called directly instead of through call, because this request ends with no final
            // answer and call would wait out its timeout.
            MainScope().launch { AccountRepository(Host.app).actReactFreeVpn("setup_free_product") { got.add(it) } }
            var next: Intent? = null
            assertTrue(Host.waitUntil { next = shadowOf(Host.app).nextStartedActivity; next != null })
            assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
            // CLEAR_TASK means Log in replaces the whole task rather than stacking on it.
            assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            // the listener saw the request start, and no answer
            assertEquals(listOf(APIResult.InProgress), got)
            assertEquals("", p.authToken)
            assertEquals("", p.email)
            assertEquals("device-1", p.deviceID)
            assertEquals("push-1", p.deviceToken)
            assertEquals(VPNProtocol.OPENVPN_TCP.value, p.guestVpnProtocol)
            assertTrue(p.isPowerSavingEnabled)
            // The free product was never set up on the server.
            assertEquals("", server.account("jan@example.com")!!.packageName())
        } finally {
            server.stop()
        }
    }

    @Test
    fun guestModeStartsOnItsOwnSettingsAndLeavingItKeepsThem() {
        val p = prefs
        // Entries are separated by spaces, each written as name=servers; guest mode picks the
        // Cloudflare entry.
        p.dataDnsServer = "Google=8.8.8.8,8.8.4.4 Cloudflare=1.1.1.1,1.0.0.1"
        val repo = AccountRepository(Host.app)
        repo.setGuestMode(Host.app)
        assertTrue(p.isGuestMode)
        assertEquals(VPNProtocol.OPENVPN_UDP.value, p.currentVpnProtocol)
        assertEquals("Cloudflare", p.currentDnsServer)
        assertEquals("1.1.1.1,1.0.0.1", p.currentDnsValue)
        // A protocol chosen while in guest mode.
        p.currentVpnProtocol = VPNProtocol.OPENVPN_TCP.value

        // Leaving guest mode brings back WireGuard and keeps the guest's choice in
        // guestVpnProtocol.
        repo.resetGuestMode(Host.app)
        assertFalse(p.isGuestMode)
        assertEquals(VPNProtocol.WIREGUARD.value, p.currentVpnProtocol)
        assertEquals(VPNProtocol.OPENVPN_TCP.value, p.guestVpnProtocol)

        repo.setGuestMode(Host.app)
        // Entering guest mode again restores that saved choice instead of the OpenVPN UDP default.
        assertEquals(VPNProtocol.OPENVPN_TCP.value, p.currentVpnProtocol)
    }
}
