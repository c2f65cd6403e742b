/*
 * Robolectric test of which servers the slots tab connects through for each VPN protocol and
 * BitTorrent mode. The helper sets both preferences, then leaves the tab and returns to it so the
 * tab rebuilds its `serverList` from the full comma-separated list. The expected lists are filters
 * over that same list in its order: OpenVPN keeps hosts containing "vpn.udp." or "vpn.tcp.",
 * BitTorrent on keeps only ".bt." hosts, and BitTorrent off drops them.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.Host
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the slots tab's connects rest on. */
@RunWith(RobolectricTestRunner::class)
class ManageSlotRulesTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() = server.stop()

    /** OpenVPN keeps the hosts of its transport; BitTorrent mode keeps only ".bt." hosts, otherwise drops them. */
    @Test
    fun serverListKeepsTheProtocolsHostsAndFollowsBitTorrentMode() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 1)
        val prefs = PreferenceManager(dashboard)
        val all = prefs.dataClosetVpnServer.split(",")
        fun list(protocol: String, bitTorrent: Boolean): List<String> {
            prefs.currentVpnProtocol = protocol
            prefs.isBitTorrentServerOn = bitTorrent
            // Going home and back makes the tab rebuild `serverList` with the new settings.
            Slots.home(dashboard)
            return Slots.tab(dashboard).serverList.toList()
        }
        assertEquals(all.filter { it.contains("vpn.udp.") && !it.contains(".bt.") }, list(VPNProtocol.OPENVPN_UDP.value, false))
        assertEquals(all.filter { it.contains("vpn.tcp.") && !it.contains(".bt.") }, list(VPNProtocol.OPENVPN_TCP.value, false))
        assertEquals(all.filter { !it.contains(".bt.") }, list(VPNProtocol.WIREGUARD.value, false))
        assertEquals(all.filter { it.contains(".bt.") }, list(VPNProtocol.AMNEZIA_WG.value, true))
        // Guards the seeded data: more than four hosts, with some ".bt." hosts, so every filter
        // above separates something.
        assertTrue(all.size > 4 && all.any { it.contains(".bt.") })
    }
}
