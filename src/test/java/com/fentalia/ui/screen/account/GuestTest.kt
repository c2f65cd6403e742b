/*
 * Covers the guest button on the welcome screen, online and offline. Online, one tap against the
 * local server fills several preferences: the chosen free host, the access point, the OpenVPN user
 * name, the TCP and UDP configs, the guest flag and the protocol. The dashboard opens only after
 * 3000 ms of delay are advanced. Offline, the same tap shows the network error and changes neither
 * the guest flag nor the screen.
 */
package com.fentalia.ui.screen.account

import android.view.View
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.dashboard.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class GuestTest {
    @Before
    fun fresh() {
        // Clears the view models left by earlier tests.
        Host.freshViewModels()
        // A null prepare result makes VpnService.prepare report that no consent dialog is needed.
        ShadowVpnService.setPrepareResult(null)
    }

    @Test
    fun guestGetsAFreeHostItsOpenVpnAccountAndConfigsThenTheDashboard() {
        val server = Host.startServer()
        try {
            Host.online()
            val welcome = Host.welcome()
            welcome.findViewById<View>(R.id.btnGuestMode)!!.performClick()
            // The spinner is already showing straight after the tap, before any reply arrives.
            assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.progressBar)!!.visibility)
            val prefs = PreferenceManager(Host.app)
            // All four values arrive asynchronously, and the test waits until every one of them is
            // non-empty.
            assertTrue(Host.waitUntil {
                prefs.selectedFreeHostGet().endPoint.isNotEmpty() && prefs.vpnUserName.isNotEmpty() &&
                    prefs.defaultFreeTCPFileData.isNotEmpty() && prefs.defaultFreeUDPFileData.isNotEmpty()
            })
            // the first entry of the server's free-host list
            val host = prefs.selectedFreeHostGet()
            assertEquals("us-free1.vpnservice.example", host.endPoint)
            assertEquals("US", host.country)
            assertEquals("203.0.113.25", host.publicIp)
            // The access point is set to the chosen host's endpoint.
            assertEquals(host.endPoint, prefs.accessPoint)
            // the guest's OpenVPN account, as the server hands it out
            assertTrue(prefs.vpnUserName, prefs.vpnUserName.startsWith("guest"))
            assertTrue(prefs.defaultFreeUDPFileData.contains("(free, UDP)"))
            assertTrue(prefs.isGuestMode)
            assertEquals(VPNProtocol.OPENVPN_UDP.value, prefs.currentVpnProtocol)

            // The dashboard appears only once this 3000 ms delay has passed, after the data has
            // been saved.
            Host.advance(3000)
            assertEquals(DashboardActivity::class.java, Host.next()?.javaClass)
            assertTrue(welcome.isFinishing)
        } finally {
            server.stop()
        }
    }

    @Test
    fun offlineTheGuestButtonOnlySaysSo() {
        val welcome = Host.welcome()
        welcome.findViewById<View>(R.id.btnGuestMode)!!.performClick()
        Host.advance(3000)
        // Host.texts collects the texts on the screen, and the error message must be among them.
        assertTrue(Host.texts(welcome).contains(welcome.getString(R.string.network_error_msg)))
        assertFalse(PreferenceManager(Host.app).isGuestMode)
        assertNull(shadowOf(Host.app).nextStartedActivity)
    }
}
