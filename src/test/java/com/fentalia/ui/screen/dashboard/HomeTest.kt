/*
 * Tests the Home tab of the dashboard: the connect switch for a signed-in user's WireGuard tunnel
 * and for a guest's OpenVPN profile, the slot details and map it shows, and the cards and icons
 * that open other screens. Each test starts from DashboardStart.setUp and then a sign-in or guest
 * start. Tunnel state is read from the app's backends and from the files it writes, and slot data
 * from the test server's seeded account.
 */
package com.fentalia.ui.screen.dashboard

import android.content.Intent
import android.os.PowerManager
import android.view.View
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.util.constant.FileConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import de.blinkt.openvpn.core.OpenVPNService
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Home tab, from the program's start with a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = DashboardStart.setUp()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The switch connects the selected slot's WireGuard tunnel to the fastest of the servers,
     * status, lock and timer follow; switching off takes the tunnel down again.
     */
    @Test
    fun switchConnectsSelectedSlotToFastestServerAndDisconnects() {
        val dashboard = DashboardStart.signedIn(server)
        val home = DashboardStart.home(dashboard)!!
        val b = home.binding!!
        assertEquals(dashboard.getString(R.string.vpn_disconnected), b.tvStatus.text.toString())

        DashboardStart.tapSwitch(home, connected = true)
        assertEquals(dashboard.getString(R.string.vpn_connected), b.tvStatus.text.toString())
        assertEquals(View.VISIBLE, b.ivLock.visibility)
        assertEquals(View.GONE, b.ivLockOpen.visibility)
        assertEquals(View.VISIBLE, b.cmTimer.visibility)
        // Exactly one tunnel runs on the WireGuard backend once connected.
        assertEquals(1, Application.getBackend().runningTunnelNames.size)

        // Every server was pinged; the tunnel goes to the first of them, fastest first.
        val rtt = home.dashboardViewModel.serverRtt
        // There is one ping result for each server in the Home list.
        assertEquals(home.serverList.size, rtt.size)
        // serverRtt must already be in speed order, so sorting it changes nothing.
        assertEquals(rtt.sortedBy { it.speed }.map { it.endPoint }, rtt.map { it.endPoint })
        val config = DashboardStart.configFile(FileConstant.WG_CONFIG).readText()
        val slot = server.account(DashboardStart.EMAIL)!!.slots[0]
        assertTrue(config, config.contains("PrivateKey = ${slot.wgPrivateKey()}"))
        // The written config carries the slot's key and the endpoint of the first, fastest server,
        // followed by a port.
        assertTrue(config, config.contains("Endpoint = ${rtt[0].endPoint}:"))

        DashboardStart.tapSwitch(home, connected = false)
        assertEquals(dashboard.getString(R.string.vpn_disconnected), b.tvStatus.text.toString())
        assertEquals(View.VISIBLE, b.ivLockOpen.visibility)
        assertEquals(View.INVISIBLE, b.cmTimer.visibility)
        assertTrue(Application.getBackend().runningTunnelNames.isEmpty())
    }

    /** A guest's protocol is OpenVPN: the switch starts the profile for the free server and stops it. */
    @Test
    fun guestSwitchConnectsAndDisconnectsOpenVpn() {
        // The service is obtained before the guest starts, because the start intent is handed to
        // it by hand further down.
        val service = Host.openVpnService()
        // A guest connects only with the app let off battery optimisation.
        shadowOf(Host.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(Host.app.packageName, true)
        val dashboard = DashboardStart.guest()
        val home = DashboardStart.home(dashboard)!!
        assertEquals(VPNProtocol.OPENVPN_UDP.value, home.dashboardViewModel.currentVpnProtocol)

        home.binding!!.ivSwitch.performClick()
        var start: Intent? = null
        // Started services are polled until one carries a profile UUID; if none does, the texts on
        // screen become the failure message.
        assertTrue(Host.texts(dashboard).toString(), Host.waitUntil {
            start = shadowOf(Host.app).nextStartedService
            start?.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID) == true
        })
        // Robolectric only records a started service, so the intent is passed to onStartCommand
        // here to bring the profile up.
        service.onStartCommand(start, 0, 1)
        assertTrue(Host.waitUntil { home.binding!!.ivSwitch.tag == "on" })
        assertEquals(dashboard.getString(R.string.vpn_connected), home.binding!!.tvStatus.text.toString())
        assertTrue(home.dashboardViewModel.isOpenVPNConnected)

        DashboardStart.tapSwitch(home, connected = false)
        assertEquals(dashboard.getString(R.string.vpn_disconnected), home.binding!!.tvStatus.text.toString())
        assertFalse(home.dashboardViewModel.isOpenVPNConnected)
    }

    /** The selected slot's public IP, country, region / ISP and IP type; the map gets the country. */
    @Test
    fun showsSelectedSlotsIpCountryAndRegionIsp() {
        val dashboard = DashboardStart.signedIn(server)
        val home = DashboardStart.home(dashboard)!!
        val slot = server.account(DashboardStart.EMAIL)!!.slots[0]
        // The IP appears once the slot's details have loaded; the other fields are read after
        // that.
        assertTrue(Host.waitUntil { home.binding!!.tvIpAddress.text.toString() == slot.exitIp() })
        val b = home.binding!!
        // The server's seeded slots are static datacenter IPs in New York at Northbeam Hosting.
        assertEquals("United States", b.tvCountryName.text.toString())
        assertEquals("New York | Northbeam Hosting", b.tvRegionIsp.text.toString())
        assertEquals("Static Datacenter", b.tvType.text.toString())
        val map = shadowOf(b.wvMap)
        // The map page is loaded from MAP_URL, and the slot reaches it later through evaluated
        // JavaScript that contains the exit IP.
        assertEquals(HomeFragment.MAP_URL, map.lastLoadedUrl)
        assertTrue(Host.waitUntil { map.lastEvaluatedJavascript?.contains(slot.exitIp()) == true })
    }

    @Test
    fun usageIconOpensUsage() {
        val home = DashboardStart.home(DashboardStart.signedIn(server))!!
        home.binding!!.IvUsage.performClick()
        assertTrue(Host.next() is UsageActivity)
    }

    /** Both cards open the selected slot's IP settings. */
    @Test
    fun serverAndIpTypeCardsOpenSlotSettings() {
        val home = DashboardStart.home(DashboardStart.signedIn(server))!!
        // The port identifies the selected slot in the intent that both cards pass on.
        val selected = home.dashboardViewModel.selectedIpType.port
        for (card in listOf(home.binding!!.cvServer, home.binding!!.cvIpType)) {
            card.performClick()
            // Each click's started activity is taken off the queue, so the second card is checked
            // against its own intent.
            val intent = shadowOf(Host.app).nextStartedActivity
            assertEquals(IpSettingActivity::class.java.name, intent.component!!.className)
            @Suppress("DEPRECATION")
            assertEquals(selected, intent.getParcelableExtra<IpTypes>("editSlotModel")!!.port)
        }
    }
}
