/*
 * Drives ConfigFileActivity from the dashboard's Settings tab, against the server and network that
 * DashboardStart prepares before each test and stops after it. One test deletes the stored
 * WireGuard config, waits for the screen to fetch it again and checks that it shows the config
 * with the slot's private key filled in. The other changes the stored protocol between two opens
 * and checks that the text shown is the one for that protocol, with every placeholder in braces
 * replaced.
 */
package com.fentalia.ui.screen.dashboard

import android.view.View
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.constant.FileConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ConfigFileActivity, opened from the Settings tab. */
@RunWith(RobolectricTestRunner::class)
class ConfigFileTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = DashboardStart.setUp()
    }

    @After
    fun tearDown() = server.stop()

    /** With no WireGuard config on the device it is downloaded, filled in for the slot and shown. */
    @Test
    fun downloadsTheMissingWireGuardConfigAndShowsIt() {
        val dashboard = DashboardStart.signedIn(server)
        val file = DashboardStart.configFile(FileConstant.WG_CONFIG)
        file.delete()
        dashboard.findViewById<View>(R.id.navSettings)!!.performClick()
        // The condition never holds, so this only gives the tab switch a second to settle before
        // its card is tapped.
        Host.waitUntil(1000) { false }
        dashboard.findViewById<View>(R.id.cvConfigFile)!!.performClick()
        val screen = Host.next() as ConfigFileActivity
        assertEquals(View.VISIBLE, screen.binding.progressBar.visibility)

        assertTrue(Host.waitUntil { file.exists() && file.length() > 0 })
        // Ten seconds of looper time let the screen finish filling in the text and hide its
        // progress bar after the file appears.
        Host.advance(10_000)
        val shown = screen.binding.tvConfig.text.toString()
        val key = server.account(DashboardStart.EMAIL)!!.slots[0].wgPrivateKey()
        assertTrue(shown, shown.contains("[Interface]") && shown.contains("PrivateKey = $key"))
        assertFalse(shown, shown.contains("{wgprivatekey}"))
        assertEquals(View.GONE, screen.binding.progressBar.visibility)
    }

    /**
     * Before any connect, the stored WireGuard template and the OpenVPN file (fetched here) are
     * shown filled in, for a server of the current protocol.
     */
    @Test
    fun showsTheFilledInConfigOfTheCurrentProtocolBeforeAnyConnect() {
        val dashboard = DashboardStart.signedIn(server)
        assertTrue(Host.waitUntil { DashboardStart.configFile(FileConstant.WG_CONFIG).exists() })
        val settings = Host.tab(dashboard, R.id.navSettings)
        // Each call taps the card again and reads the newest ConfigFileActivity once its text is
        // filled.
        fun open(): String {
            settings.requireView().findViewById<View>(R.id.cvConfigFile)!!.performClick()
            val screen = Host.next() as ConfigFileActivity
            assertTrue(Host.waitUntil { screen.binding.tvConfig.text.isNotEmpty() })
            return screen.binding.tvConfig.text.toString()
        }
        var shown = open()
        assertTrue(shown, Regex("Endpoint = us1\\.vpnservice\\.example:\\d+").containsMatchIn(shown))
        assertFalse(shown, shown.contains("{"))

        // Only the stored preference changes; the next open reads it and so shows the OpenVPN TCP
        // file, here with port 443.
        PreferenceManager(dashboard).currentVpnProtocol = VPNProtocol.OPENVPN_TCP.value
        shown = open()
        assertTrue(shown, shown.contains("remote us1.vpn.tcp.vpnservice.example 443"))
        assertFalse(shown, shown.contains("{"))
    }
}
