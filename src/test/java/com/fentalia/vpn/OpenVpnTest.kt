/*
 * Drives ConnectVPNHelper through an OpenVPN connection against a local test backend. The helper
 * asks for VPN consent through its callback, and the test answers with onActivityResult. The
 * helper then builds and stores the profile and starts OpenVPNService; the test delivers that
 * start intent to the service by hand and waits for CONNECTED. Statuses records every callback in
 * order, so each step is checked by the last entry it added. The second test stops the backend and
 * checks that the built-in TCP and UDP templates are filled in from the preferences alone.
 */
package com.fentalia.vpn

import android.app.Activity
import android.content.Intent
import backend.BackendServer
import com.fentalia.Host
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.helper.ConnectVPNCallback
import com.fentalia.util.helper.ConnectVPNHelper
import com.fentalia.util.helper.OpenVPNHelper
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/**
 * ConnectVPNHelper asks for the VPN permission, then makes the OpenVPN profile from the
 * downloaded .ovpn template with the signed-in user's credentials and host, starts it on
 * OpenVPNService, hears CONNECTED, and disconnects through the bound service.
 */
@RunWith(RobolectricTestRunner::class)
class OpenVpnTest {
    private lateinit var server: BackendServer
    /**
     * A SupervisorJob, so that one failing child coroutine does not cancel the helper's other
     * work; tearDown cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var helper: ConnectVPNHelper? = null

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() {
        // The helper is unregistered before the scope is cancelled and the server stopped. It is
        // still null if the test failed before creating it.
        helper?.unregisterOnDetach()
        scope.cancel()
        server.stop()
    }

    /**
     * Every callback becomes one string in seen: statuses by name, and the permission request
     * together with its request code.
     */
    private class Statuses : ConnectVPNCallback {
        val seen = ArrayList<String>()
        override fun openVPNEmptyError() { seen.add("empty") }
        override fun openVPNException() { seen.add("exception") }
        override fun newStatus(status: String, message: String) { seen.add(status) }
        override fun prepareProfileError() { seen.add("profile error") }
        override fun connectVPNException() { seen.add("connect exception") }
        override fun callStartActivityForResult(vpnIntent: Intent, requestCode: Int) { seen.add("permission $requestCode") }
    }

    @Test
    fun profileFromTemplateConnectsAndDisconnects() {
        val slot = SignedIn.slot(server, "ovpn@example.com")
        val detail = SignedIn.tunnelDetail(slot)
        val pref = PreferenceManager(Host.app)
        pref.currentVpnProtocol = VPNProtocol.OPENVPN_TCP.value
        // The OpenVPNService the test hands the start intent to by hand.
        val service = Host.openVpnService()

        val statuses = Statuses()
        helper = ConnectVPNHelper(Host.app, scope).setResultCallback(statuses)
        helper!!.setServerName(detail, slot)
        helper!!.bindOpenVPNConnectionService()
        // At this point the prepare result still asks for consent, so the helper must call
        // callStartActivityForResult; the assertion shows that it did, with request code 8.
        helper!!.prepareStartProfile(ConnectVPNHelper.PROFILE_ADD_NEW)
        assertEquals("permission 8", statuses.seen.last())
        // Set before the result comes back, so the helper's second prepare check finds consent
        // already given.
        ShadowVpnService.setPrepareResult(null)
        helper!!.onActivityResult(ConnectVPNHelper.PROFILE_ADD_NEW, Activity.RESULT_OK, null)

        var start: Intent? = null
        // Each poll takes one started service off the queue, so services started without a profile
        // UUID are passed over until one carries it. If it times out, the message shows every
        // status seen.
        assertTrue(statuses.seen.toString(), Host.waitUntil {
            start = shadowOf(Host.app).nextStartedService
            start?.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID) == true
        })
        // The helper stored the new profile's UUID in the preferences, and the profile is read
        // back through it.
        val profile = ProfileManager.get(Host.app, pref.openVPNUuid)!!
        assertEquals(slot.vpnusername, profile.mUsername)
        assertEquals(slot.vpnpassword, profile.mPassword)
        assertEquals(detail.endpoint, profile.mServerName)
        // The TCP template connects to the endpoint on port 443, and the CA certificate below
        // comes from the downloaded template.
        assertTrue(profile.mConfigText, profile.mConfigText.contains("remote ${detail.endpoint} 443"))
        assertTrue(profile.mConfigText.contains("-----BEGIN CERTIFICATE-----"))

        // The service does not run by itself under Robolectric, so the start intent is passed to
        // it directly.
        service.onStartCommand(start, 0, 1)
        assertTrue(statuses.seen.toString(), Host.waitUntil { statuses.seen.lastOrNull() == "CONNECTED" })

        // The status is checked at once, without waiting, so NOPROCESS must reach the callback
        // while disconnect is still running.
        helper!!.mService!!.disconnect()
        assertEquals("NOPROCESS", statuses.seen.last())
    }

    /** With no download and nothing stored, the built-in TCP and UDP templates come filled in. */
    @Test
    fun withNoDownloadTheBuiltInTemplateIsFilledIn() {
        // With the server stopped, the download fails and the helpers have to use the built-in
        // templates.
        server.stop()
        val pref = PreferenceManager(Host.app)
        pref.accessPoint = "us1.vpnservice.example"
        pref.currentDnsValue = "1.1.1.1,8.8.8.8"
        // Each protocol is paired with the port its remote line must carry: TCP 443, UDP 1194.
        for ((protocol, port) in listOf(VPNProtocol.OPENVPN_TCP to 443, VPNProtocol.OPENVPN_UDP to 1194)) {
            pref.currentVpnProtocol = protocol.value
            val config = runBlocking {
                if (protocol == VPNProtocol.OPENVPN_TCP) OpenVPNHelper.readTCPFileData(Host.app) else OpenVPNHelper.readUDPFileData(Host.app)
            }
            assertTrue(config, config.contains("remote us1.vpnservice.example $port\n") && config.contains("dhcp-option DNS 8.8.8.8"))
            // Any "{" left in the output fails the test, which catches a template field that was
            // not filled in.
            assertFalse(config, config.contains("{"))
        }
    }
}
