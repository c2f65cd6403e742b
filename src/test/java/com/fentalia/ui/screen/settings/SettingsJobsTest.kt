/*
 * Tests each job the Settings tab does, from sign-in through the dashboard, with the results
 * checked in stored preferences, on the backend server and in the config the running WireGuard or
 * AmneziaWG tunnel or the OpenVPN profile was built with. settings() signs in, can first connect
 * the WireGuard tunnel from Home, then opens Settings and waits for its DNS list, and it sets
 * dash, which view and text read, so it has to be called before them. running() reads the config
 * of the single live tunnel, and passUntil moves the main looper's clock forward so delayed
 * reconnects happen. tearDown stops the server and resets the OpenVPN status so nothing leaks into
 * the next test.
 */
package com.fentalia.ui.screen.settings

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.data.repository.AccountRepository
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.dashboard.ConfigFileActivity
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.dashboard.HomeFragment
import com.fentalia.ui.screen.dashboard.SettingsFragment
import com.fentalia.vpn.activityvpn.LogViewerActivity
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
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

/**
 * The jobs of the Settings tab, from the program's start against the replacement
 * server: signed in → dashboard → Settings.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private lateinit var server: BackendServer
    private val email = "sam.lee@mail.test"
    private val password = "secret123"
    private val pref get() = PreferenceManager(Host.app)

    @Before
    fun setUp() {
        Host.freshViewModels()
        // A null prepare result means VpnService.prepare reports the VPN as already allowed, so
        // connecting goes ahead without a consent screen.
        ShadowVpnService.setPrepareResult(null)
        server = Host.startServer()
        Host.online()
        // Each test signs in again through settings(), which reuses this seeded account.
        server.seedAccount(email, password, "Datacenter VPN", 2)
    }

    @After
    fun tearDown() {
        server.stop()
        Host.resetOpenVpnStatus()
    }

    /**
     * Set only by settings(); any test that calls view or text before settings() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dash: DashboardActivity

    /** Signed in (the WireGuard tunnel connected from Home when asked); the Settings tab, its DNS list loaded. */
    private fun settings(connected: Boolean = false): SettingsFragment {
        dash = Host.signIn(email, password) as DashboardActivity
        if (connected) {
            // The Home fragment is found by its "star_vpn" tag, and the wait lets its binding
            // exist before the switch is clicked.
            val home = dash.supportFragmentManager.findFragmentByTag("star_vpn") as HomeFragment
            assertTrue(Host.waitUntil { home.binding != null })
            home.binding!!.ivSwitch.performClick()
            // Connecting may take a while, so the wait allows up to 20_000 ms before the test
            // fails.
            assertTrue(Host.waitUntil(20_000) { Application.getBackend().runningTunnelNames.isNotEmpty() })
        }
        val settings = Host.tab(dash, R.id.navSettings) as SettingsFragment
        // Settings counts as ready only once dnsNameMain is filled, so the tests that follow start
        // with a loaded DNS list.
        assertTrue(Host.waitUntil { settings.dnsNameMain.isNotEmpty() })
        return settings
    }

    private fun view(id: Int) = dash.findViewById<View>(id)!!
    private fun text(id: Int) = dash.findViewById<TextView>(id)!!.text.toString()

    /** The rows of the popup the fragment shows last, laid out as on screen. */
    private fun popupRows(settings: SettingsFragment): List<TextView> {
        // Asserting that the popup is showing first makes a closed popup fail here instead of with
        // an empty row list.
        assertTrue(settings.popWindow.isShowing)
        val rv = settings.popWindow.contentView as RecyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 600, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvPopItem)!! }
    }

    private fun pick(settings: SettingsFragment, item: String) {
        val row = popupRows(settings).first { it.text.toString() == item }
        generateSequence<View>(row) { it.parent as? View }.first { it.id == R.id.cvRoot }.performClick()
    }

    /** The config the connected WireGuard tunnel runs with. */
    private fun running(): com.wireguard.config.Config {
        // single() throws unless exactly one tunnel exists, and the next line also requires it to
        // be running.
        val tunnel = Application.tunnelManager.getTunnels().single()
        assertTrue(tunnel.name in Application.getBackend().runningTunnelNames)
        return tunnel.config!!
    }

    /** Runs the main looper's clock on until cond holds (the reconnect waits 2 s, then connects). */
    private fun passUntil(cond: () -> Boolean) = Host.waitUntil(20_000) { Host.advance(250); cond() }

    @Test
    fun dnsPopupListsServersStoresChoiceAndTunnelReconnectsWithIt() {
        // Connected first, so picking a DNS has a running tunnel to restart.
        val settings = settings(connected = true)
        view(R.id.cvChooseDns).performClick()
        // The full list in order, ending with the tunnel's own DNS and Local DNS.
        assertEquals(listOf("Cloudflare", "Google", "Quad9", "OpenDNS", "AdGuard DNS", "VPN Tunnel DNS", "Local DNS"),
            popupRows(settings).map { it.text.toString() })
        pick(settings, "Quad9")
        assertEquals("Quad9", text(R.id.tvCurrentDns))
        assertEquals("Quad9", pref.currentDnsServer)
        // The stored value keeps both of Quad9's addresses joined by a comma.
        assertEquals("9.9.9.9,149.112.112.112", pref.currentDnsValue)

        // The tunnel goes down and comes back with a config carrying the new DNS.
        assertTrue(Host.waitUntil { Application.getBackend().runningTunnelNames.isEmpty() })
        // The tunnel drops and must come back up; the reconnect only happens once the clock is
        // advanced.
        assertTrue(passUntil { Application.getBackend().runningTunnelNames.isNotEmpty() })
        // The comma-joined value is split into one DNS entry per address in the new config.
        assertEquals(listOf("9.9.9.9", "149.112.112.112"), running().getInterface().dnsServers)
        // The choice reaches the server, so the dashboard's next refresh keeps it.
        assertTrue(Host.waitUntil { server.account(email)!!.slots[0].dnsserver1 == "9.9.9.9,149.112.112.112" })
        // A separate AccountRepository refresh pulls the account again; if the server had not kept
        // the choice, this refresh could overwrite the stored DNS value.
        val refreshed = AccountRepository(dash)
        var done = false
        // The refresh is started inside runBlocking, and done is set from its callback only when
        // the result is Success.
        kotlinx.coroutines.runBlocking { refreshed.refreshDataVolley { done = it is com.fentalia.data.entity.APIResult.Success } }
        assertTrue(Host.waitUntil { done })
        assertEquals("9.9.9.9,149.112.112.112", pref.currentDnsValue)

        // Local DNS asks first; confirmed, the config names no DNS server.
        view(R.id.cvChooseDns).performClick()
        pick(settings, "Local DNS")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog's message must be the local DNS warning text before anything is confirmed.
        assertEquals(dash.getString(R.string.local_dns_warning), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The choice is stored only after the confirmation, so the test waits for it.
        assertTrue(Host.waitUntil { pref.currentDnsServer == "Local DNS" })
        assertTrue(Host.waitUntil { Application.getBackend().runningTunnelNames.isEmpty() })
        assertTrue(passUntil { Application.getBackend().runningTunnelNames.isNotEmpty() })
        // With Local DNS the config lists no DNS servers, leaving the device's own resolver in
        // use.
        assertEquals(emptyList<String>(), running().getInterface().dnsServers)
    }

    @Test
    fun smartDnsAndParentalControlFetchTheirListKeepTheFastestAndExcludeEachOther() {
        settings()
        // Turning smart streaming on asks for confirmation, and the next line accepts it.
        view(R.id.switchSmartStr).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The flag turns on only after the list is fetched and ranked, so the clock is advanced
        // until it does.
        assertTrue(passUntil { pref.isSmartStreamerOn })
        val smart = listOf("203.0.113.10", "203.0.113.15", "203.0.113.16", "203.0.113.19", "203.0.113.22", "203.0.113.24")
        // The value is passed as the failure message, so a failure shows which address was stored;
        // any one of the six listed is accepted, because the fastest depends on the pings.
        assertTrue(pref.currentDnsValue, pref.currentDnsValue in smart)
        // The chosen address is stored both as the current DNS and as the smart DNS value.
        assertEquals(pref.currentDnsValue, pref.smartDnsValue)
        assertEquals(pref.currentDnsServer, text(R.id.tvCurrentDns))

        // Parental control is refused while smart streaming is on.
        view(R.id.switchParentalControl).performClick()
        // The click is undone at once: the switch stays off and the error text says to turn smart
        // streaming off first.
        assertFalse((view(R.id.switchParentalControl) as android.widget.Switch).isChecked)
        assertTrue(Host.shows(dash, dash.getString(R.string.error_disable_smart_str)))
        assertFalse(pref.isParentalControlOn)

        // Smart streaming off falls back to Google; parental control then takes the fastest filter.
        view(R.id.switchSmartStr).performClick()
        assertFalse(pref.isSmartStreamerOn)
        // Turning smart streaming off sets the DNS back to Google's two addresses.
        assertEquals("8.8.8.8,8.8.4.4", pref.currentDnsValue)
        view(R.id.switchParentalControl).performClick()
        assertTrue(passUntil { pref.isParentalControlOn })
        // Any one of the four filter addresses is accepted; which one wins depends on the ping
        // times.
        assertTrue(pref.currentDnsValue, pref.currentDnsValue in listOf("1.1.1.3", "1.1.1.2", "94.140.14.15", "185.228.168.168"))
        assertEquals(pref.currentDnsValue, pref.secureDnsValue)
        view(R.id.switchSmartStr).performClick()
        assertFalse(pref.isSmartStreamerOn)
        // The refusal works both ways: with parental control on, smart streaming stays off and its
        // own error is shown.
        assertTrue(Host.shows(dash, dash.getString(R.string.error_disable_parental_control)))
    }

    @Test
    fun switchesAreStoredAndUsedWhenTheNextConfigIsBuilt() {
        settings(connected = true)
        val before = running()
        // The starting config has a plain endpoint, an IPv6 /128 address, and allowed IPs split
        // into four /1 ranges that together cover all of IPv4 and IPv6.
        assertFalse(before.peers[0].endpoint.contains(".bt."))
        assertTrue(before.getInterface().addresses.any { it.endsWith("/128") })
        assertEquals(listOf("0.0.0.0/1", "128.0.0.0/1", "::/1", "8000::/1"), before.peers[0].allowedIps)
        // The reboot flag is read first because the click toggles it; the test checks that it
        // flipped, not that it has a fixed value.
        val reboot = pref.isRebootOn
        view(R.id.switchBitTorrent).performClick()
        view(R.id.switchIpv6).performClick()
        view(R.id.switchReconnect).performClick()
        view(R.id.cvKillSwitchNative).performClick()
        // The native kill switch dialog's OK opens the system VPN settings, checked on the next
        // line.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk)!!.performClick()
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(Host.app).nextStartedActivity.action)
        // All three switches are stored at once, before any reconnect has happened.
        assertTrue(pref.isBitTorrentServerOn && !pref.isIpv6LeakProtOn && pref.isKillSwitchOn)
        assertEquals(!reboot, pref.isRebootOn)

        // BitTorrent: a .bt. server; IPv6 leak protection off: no IPv6 address; kill switch: all traffic.
        assertTrue(passUntil { Application.getBackend().runningTunnelNames.isNotEmpty() && running().peers[0].endpoint.contains(".bt.") })
        val after = running()
        assertFalse(after.getInterface().addresses.toString(), after.getInterface().addresses.any { it.endsWith("/128") })
        // With the kill switch on, the allowed IPs become the two /0 routes.
        assertEquals(listOf("0.0.0.0/0", "::/0"), after.peers[0].allowedIps)
    }

    @Test
    fun mockLocationAsksPermissionAndSettingThenPutsTheDeviceAtTheVpnServer() {
        val settings = settings(connected = true)
        // App-op modes are set through the shadow AppOpsManager so the test controls whether this
        // app counts as the mock-location app.
        val appOps = shadowOf(Host.app.getSystemService(android.app.AppOpsManager::class.java))
        fun mockApp(mode: Int) = appOps.setMode(android.app.AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), Host.app.packageName, mode)
        // MODE_ERRORED makes the app not the chosen mock-location app, which forces the detour
        // through developer settings.
        mockApp(android.app.AppOpsManager.MODE_ERRORED)
        // Seen through the tunnel, the public IP is the selected slot's exit IP.
        server.selectSlot(email, 0)
        view(R.id.switchMockLocation).performClick()
        // The switch first asks for fine location only; the grant is recorded and then passed back
        // by calling onRequestPermissionsResult directly.
        val request = shadowOf(dash).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        dash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))

        // The app is not the mock-location app yet: the dialog leads to the developer settings.
        val developer = android.content.Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
        // A resolve entry is registered for the developer-settings intent so it resolves to an
        // activity when the dialog starts it.
        shadowOf(Host.app.packageManager).addResolveInfoForIntent(developer, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "DevelopmentSettings" }
        })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSetting)!!.performClick()
        // Mock location stays off until the app comes back from developer settings.
        assertFalse(pref.isMockOn)
        val asked = shadowOf(dash).nextStartedActivityForResult
        assertEquals(developer.action, asked.intent.action)
        // The mode is allowed before the result is delivered; the test expects mock location to
        // turn on even though the result code is RESULT_CANCELED.
        mockApp(android.app.AppOpsManager.MODE_ALLOWED)
        shadowOf(dash).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null)

        // Back as the mock-location app: the place pushed is the VPN server's (the slot is in New York).
        assertTrue(Host.waitUntil { pref.isMockOn })
        assertTrue((view(R.id.switchMockLocation) as android.widget.Switch).isChecked)
        // The pushed place must match the seeded slot's coordinates to within 1e-4 degrees.
        assertEquals(40.7128, settings.latitude, 1e-4)
        assertEquals(-74.006, settings.longitude, 1e-4)
        view(R.id.switchMockLocation).performClick()
        // Turning the switch off clears the stored flag at once.
        assertFalse(pref.isMockOn)
    }

    @Test
    fun protocolChoiceIsStoredAndUsedByTheNextConnect() {
        settings()
        view(R.id.cvVpnProtocol).performClick()
        // The fragment is looked up by its "settings" tag because this test kept no reference from
        // settings().
        val settings = dash.supportFragmentManager.findFragmentByTag("settings") as SettingsFragment
        // The popup must list exactly the entries of the vpnProtocolList string array, in the same
        // order.
        assertEquals(dash.resources.getStringArray(R.array.vpnProtocolList).toList(), popupRows(settings).map { it.text.toString() })
        pick(settings, "AmneziaWG")
        assertEquals("AmneziaWG", text(R.id.tvCurrentVpnProto))
        assertEquals("AmneziaWG", pref.currentVpnProtocol)

        val home = Host.tab(dash, R.id.navFentaLia) as HomeFragment
        assertTrue(Host.waitUntil { home.binding != null })
        home.binding!!.ivSwitch.performClick()
        // Connecting after choosing AmneziaWG brings up a tunnel on the AmneziaWG backend only;
        // the next line checks that the WireGuard backend stayed idle.
        assertTrue(Host.waitUntil(20_000) { Application.getBackendAWG().runningTunnelNames.isNotEmpty() })
        assertTrue(Application.getBackend().runningTunnelNames.isEmpty())

        // While connected the protocol is not changed.
        Host.tab(dash, R.id.navSettings)
        view(R.id.cvVpnProtocol).performClick()
        // While a tunnel is up, opening the protocol list only shows the disconnect prompt.
        assertEquals(dash.getString(R.string.disconnect_vpn), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    /** OpenVPN UDP, then TCP: the new choice drops the profile made for UDP, so the next connect runs over TCP. */
    @Test
    fun openVpnProtocolChoiceIsUsedByTheNextConnect() {
        // The OpenVPN service instance is taken before signing in and is started by hand for each
        // connect below.
        val service = Host.openVpnService()
        settings()
        // connectOver picks a protocol, connects and disconnects from Home, returns to Settings,
        // and returns the config text of the profile that was used.
        fun connectOver(protocol: String): String {
            view(R.id.cvVpnProtocol).performClick()
            pick(dash.supportFragmentManager.findFragmentByTag("settings") as SettingsFragment, protocol)
            val home = Host.tab(dash, R.id.navFentaLia) as HomeFragment
            assertTrue(Host.waitUntil { home.binding != null })
            home.binding!!.ivSwitch.performClick()
            var start: android.content.Intent? = null
            // Each poll takes the next started service intent, dropping intents without a profile
            // UUID, until one carries it.
            assertTrue(Host.waitUntil(20_000) {
                start = shadowOf(Host.app).nextStartedService
                start?.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID) == true
            })
            // The service is started with the captured intent, which lets the view model see the
            // connection.
            service.onStartCommand(start, 0, 1)
            assertTrue(Host.waitUntil { home.dashboardViewModel.isOpenVPNConnected })
            home.binding!!.ivSwitch.performClick()
            assertTrue(Host.waitUntil { !home.dashboardViewModel.isOpenVPNConnected })
            val settings = Host.tab(dash, R.id.navSettings) as SettingsFragment
            // The wait for the DNS list leaves Settings ready for the next connectOver call.
            assertTrue(Host.waitUntil { settings.dnsNameMain.isNotEmpty() })
            // The profile is looked up by the UUID in the start intent, so the config read is the
            // one this connect actually used.
            return ProfileManager.get(Host.app, start!!.getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID))!!.mConfigText
        }
        assertTrue(connectOver("OpenVPN UDP").contains("proto udp"))
        val tcp = connectOver("OpenVPN TCP")
        // The TCP profile must also name a remote host containing ".vpn.tcp." on port 443; the
        // text is the failure message.
        assertTrue(tcp, tcp.contains("proto tcp") && Regex("remote \\S+\\.vpn\\.tcp\\.\\S+ 443").containsMatchIn(tcp))
    }

    @Test
    fun configFileLogAndNativeKillSwitchOpenTheirScreens() {
        settings()
        view(R.id.cvConfigFile).performClick()
        // Host.next() must hand back a ConfigFileActivity, the screen the config file row starts.
        assertTrue(Host.next() is ConfigFileActivity)
        view(R.id.cvLogFile).performClick()
        val log = Host.next() as LogViewerActivity
        // The log screen's title must be the log viewer title string.
        assertEquals(log.getString(R.string.log_viewer_title), log.title.toString())
        view(R.id.cvKillSwitchNative).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk)!!.performClick()
        // The native kill switch's OK leads to the system VPN settings here too.
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(Host.app).nextStartedActivity.action)
    }
}
