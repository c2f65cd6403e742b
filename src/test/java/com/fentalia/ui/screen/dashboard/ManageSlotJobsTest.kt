/*
 * Robolectric tests of the slots tab, run from the program's start with a seeded, signed-in plan.
 * `Slots` is the shared helper: `dashboard` seeds and signs in, `tab` and `home` switch the bottom
 * navigation, `rows` reads the attached slot rows, and `pass` moves the simulated clock until a
 * condition holds. The tests tap a row's switch or the row itself and check the tunnel backends,
 * the OpenVPN profile and service, the saved selection and the dialogs. After each test,
 * `tearDown` resets OpenVPN's static status and stops the server.
 */
package com.fentalia.ui.screen.dashboard

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.account.PortTitle
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.payment.PlanConfigureActivity
import com.fentalia.util.constant.FileConstant
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/** The slots tab's start: a seeded plan signed in, the program run from its launcher to the dashboard. */
internal object Slots {
    /**
     * The seeded account every helper and test reads back through `server.account`.
     */
    const val EMAIL = "sam@example.com"

    /** Signed in from the start (Welcome → Log in) with [pkg] and its slots; [before] runs on the dashboard's prefs. */
    fun dashboard(server: backend.BackendServer, pkg: String, slots: Int, configured: Int = slots,
                  before: (PreferenceManager) -> Unit = {}): DashboardActivity {
        // Fresh view models keep state from an earlier test from answering for this one.
        Host.freshViewModels()
        // A null prepare result means the VPN permission is already granted, so connects proceed
        // without a consent screen.
        ShadowVpnService.setPrepareResult(null)
        // Seeds `slots` slots of which the first `configured` are set up; e.g. `(pkg, 4, 3)`
        // leaves slot 4 showing Setup.
        server.seedAccount(EMAIL, "secret12", pkg, slots, configured)
        val dashboard = Host.signIn(EMAIL, "secret12") as DashboardActivity
        // The dashboard's first refresh (remaining IP updates, upgrade link) answers on its own thread.
        assertTrue(Host.waitUntil { PreferenceManager(dashboard).remainingPortGet().isNotEmpty() })
        // `before` runs only after the first refresh has landed.
        before(PreferenceManager(dashboard))
        return dashboard
    }

    /**
     * The result of the wait is not checked, so a tab that never shows rows still returns; the
     * cast throws if another fragment is showing.
     */
    fun tab(dashboard: DashboardActivity): ManageSlotFragment {
        dashboard.findViewById<BottomNavigationView>(R.id.bvBottomNav)!!.selectedItemId = R.id.navManageSlots
        Host.waitUntil(2000) { rows(current(dashboard)).isNotEmpty() }
        return current(dashboard) as ManageSlotFragment
    }

    /**
     * Waits up to 1000 ms for the home fragment but does not fail if it never appears.
     */
    fun home(dashboard: DashboardActivity) {
        dashboard.findViewById<BottomNavigationView>(R.id.bvBottomNav)!!.selectedItemId = R.id.navFentaLia
        Host.waitUntil(1000) { current(dashboard) is HomeFragment }
    }

    fun current(dashboard: DashboardActivity) = dashboard.supportFragmentManager.findFragmentById(R.id.flContainer)

    /**
     * Returns no rows for any other fragment or one without a binding; only laid-out children
     * count, which the tall `h1200dp` screen makes all rows.
     */
    fun rows(fragment: androidx.fragment.app.Fragment?): List<View> {
        val rv = (fragment as? ManageSlotFragment)?.binding?.rvSlot ?: return listOf()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

    /** Runs the main looper's clock on in one-second steps until [until] holds. */
    fun pass(ms: Long, until: () -> Boolean): Boolean {
        var left = ms
        while (left > 0) {
            Host.advance(1000)
            Host.waitUntil(100) { false }
            if (until()) return true
            left -= 1000
        }
        return until()
    }

    /**
     * Throws if no alert dialog has been shown.
     */
    fun yes() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * The WireGuard config last written to the app's external "file" directory.
     */
    fun wgConfig() = File(Host.app.getExternalFilesDir("file"), FileConstant.WG_CONFIG).readText()
}

/** The slots tab, from the program's start with a signed-in paid plan. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ManageSlotJobsTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() {
        // OpenVPN's status is static: the next test starts from no process.
        VpnStatus.updateStateString("NOPROCESS", "")
        server.stop()
    }

    /** Set-up and active rows (alias, type, country, region | ISP or interval, switch) and the plan's slot count. */
    @Test
    fun listsEachSlotWithItsDetailsAndThePlansSlotCount() {
        // Four slots with three configured, and port 2 given the alias "Office".
        val dashboard = Slots.dashboard(server, "Premium Residential VPN", 4, 3) {
            it.portTitleSet(arrayListOf(PortTitle("Office", 2)))
        }
        val tab = Slots.tab(dashboard)
        assertEquals("You have 4 slots.", tab.binding!!.tvSubTitle.text.toString())
        val rows = Slots.rows(tab)
        assertEquals(4, rows.size)
        assertEquals("Slot 1", Slots.text(rows[0], R.id.tvSlot))
        assertEquals("Static Residential", Slots.text(rows[0], R.id.tvType))
        assertEquals("United States", Slots.text(rows[0], R.id.tvCountryName))
        assertEquals("New York | Metro Cable", Slots.text(rows[0], R.id.tvRegionIsp))
        assertEquals("off", rows[0].findViewById<View>(R.id.ivSwitch)!!.tag)
        assertEquals("Office", Slots.text(rows[1], R.id.tvSlot))
        assertEquals("Static Datacenter", Slots.text(rows[1], R.id.tvType))
        assertEquals("New York | Northbeam Hosting", Slots.text(rows[1], R.id.tvRegionIsp))
        // A rotating slot shows its interval where other types show their ISP.
        assertEquals("Rotating/Sticky", Slots.text(rows[2], R.id.tvType))
        assertEquals("New York | 10 Minutes", Slots.text(rows[2], R.id.tvRegionIsp))
        assertEquals("Slot 4", Slots.text(rows[3], R.id.tvSlot))
        assertEquals(View.VISIBLE, rows[3].findViewById<View>(R.id.btnSetup)!!.visibility)
        assertEquals("Setup", Slots.text(rows[3], R.id.btnSetup))
    }

    /** The switch brings the slot's WireGuard tunnel up (its key, then home); off asks and takes it down. */
    @Test
    fun wireGuardSwitchConnectsTheSlotAndSwitchesOff() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 2)
        var tab = Slots.tab(dashboard)
        Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.performClick()
        // The tunnel comes up asynchronously, so simulated time is advanced until the backend
        // reports one running tunnel.
        assertTrue(Slots.pass(20_000) { Application.getBackend().runningTunnelNames.size == 1 })
        val key = server.account(Slots.EMAIL)!!.slots[0].wgPrivateKey()
        assertTrue(Slots.wgConfig(), Slots.wgConfig().contains("PrivateKey = $key"))
        // Once up, the app goes home.
        assertTrue(Slots.pass(10_000) { Slots.current(dashboard) is HomeFragment })

        // The tab is reopened because the app has moved to home; the old fragment's rows are gone.
        tab = Slots.tab(dashboard)
        assertTrue(Slots.pass(5000) { Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.tag == "on" })
        Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.performClick()
        assertEquals(dashboard.getString(R.string.would_you_like_disconnect),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        Slots.yes()
        assertTrue(Slots.pass(10_000) { Application.getBackend().runningTunnelNames.isEmpty() })
        assertTrue(Slots.pass(5000) { Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.tag == "off" })
    }

    /** With AmneziaWG set, the switch brings up an AmneziaWG tunnel, not a WireGuard one. */
    @Test
    fun amneziaSwitchConnectsTheSlot() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 1) { it.currentVpnProtocol = VPNProtocol.AMNEZIA_WG.value }
        val tab = Slots.tab(dashboard)
        Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.performClick()
        assertTrue(Slots.pass(20_000) { Application.getBackendAWG().runningTunnelNames.size == 1 })
        // Only the AmneziaWG backend runs a tunnel; the WireGuard backend stays empty.
        assertTrue(Application.getBackend().runningTunnelNames.isEmpty())
    }

    /** With OpenVPN set, the switch starts the slot's OpenVPN profile; off disconnects it. */
    @Test
    fun openVpnSwitchConnectsTheSlotAndSwitchesOff() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 1) { it.currentVpnProtocol = VPNProtocol.OPENVPN_TCP.value }
        // The service is fetched before the connect, so the test can later deliver the captured
        // start intent to it.
        val service = Host.openVpnService()
        var tab = Slots.tab(dashboard)
        Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.performClick()
        var start: Intent? = null
        assertTrue(Slots.pass(15_000) {
            // Keeps only a started service intent with extras, which is taken as the connect
            // request.
            shadowOf(Host.app).nextStartedService?.let { if (it.extras != null) start = it }
            start != null && PreferenceManager(dashboard).isOpenVpnProfileAdd
        })
        // The profile that was added is found by the UUID saved in preferences, and its username
        // must be the slot's VPN username.
        val profile = ProfileManager.get(Host.app, PreferenceManager(dashboard).openVPNUuid)!!
        assertEquals(server.account(Slots.EMAIL)!!.slots[0].vpnUsername(), profile.mUsername)
        // Started services are only recorded here, so the test passes the captured intent to the
        // service itself.
        service.onStartCommand(start, 0, 1)
        assertTrue(Slots.pass(5000) { PreferenceManager(dashboard).isOpenVPNConnected })
        assertTrue(Slots.pass(10_000) { Slots.current(dashboard) is HomeFragment })

        tab = Slots.tab(dashboard)
        assertEquals("on", Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.tag)
        Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.performClick()
        Slots.yes()
        assertTrue(Slots.pass(10_000) { !PreferenceManager(dashboard).isOpenVPNConnected })
        // `firstOrNull` and the safe calls keep polling while the rows are being rebuilt instead
        // of throwing.
        assertTrue(Slots.pass(3000) { Slots.rows(tab).firstOrNull()?.findViewById<View>(R.id.ivSwitch)?.tag == "off" })
    }

    /** While connected, another slot asks first, then the tunnel moves to that slot's key. */
    @Test
    fun tappingAnotherSlotWhileConnectedAsksThenMovesTheTunnel() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 2)
        var tab = Slots.tab(dashboard)
        Slots.rows(tab)[0].findViewById<View>(R.id.ivSwitch)!!.performClick()
        assertTrue(Slots.pass(20_000) { Application.getBackend().runningTunnelNames.size == 1 })
        assertTrue(Slots.pass(10_000) { Slots.current(dashboard) is HomeFragment })
        tab = Slots.tab(dashboard)
        // Tapping the row itself, not its switch, while a tunnel runs asks before moving.
        Slots.rows(tab)[1].performClick()
        assertEquals(dashboard.getString(R.string.would_you_like),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        Slots.yes()
        val key2 = server.account(Slots.EMAIL)!!.slots[1].wgPrivateKey()
        // The old tunnel goes down first and a new one comes up with slot 2's private key.
        assertTrue(Slots.pass(5000) { Application.getBackend().runningTunnelNames.isEmpty() })
        assertTrue(Slots.pass(20_000) { Application.getBackend().runningTunnelNames.size == 1 })
        assertTrue(Slots.wgConfig(), Slots.wgConfig().contains("PrivateKey = $key2"))
        // The selected port is stored as a string.
        assertEquals("2", PreferenceManager(dashboard).selectedPort)
    }

    /** Without a tunnel, tapping a slot only selects it and goes home. */
    @Test
    fun tappingASlotWithoutTunnelSelectsIt() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 2)
        val tab = Slots.tab(dashboard)
        Slots.rows(tab)[1].performClick()
        assertEquals("2", PreferenceManager(dashboard).selectedPort)
        assertEquals(2, PreferenceManager(dashboard).selectedIpTypeGet().port)
        // Selecting a slot does not start any tunnel.
        assertTrue(Application.getBackend().runningTunnelNames.isEmpty())
        assertTrue(Slots.pass(10_000) { Slots.current(dashboard) is HomeFragment })
    }

    /** Upgrade: the dialog opens the upgrade page, or the plan configure screen for an active plan. */
    @Test
    fun upgradeOpensTheDialogWithWebsiteAndPlanConfigure() {
        val dashboard = Slots.dashboard(server, "Datacenter VPN", 1)
        val tab = Slots.tab(dashboard)
        tab.binding!!.btnUpgradePlan.performClick()
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnVisitWebsite)!!.performClick()
        val web = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(PreferenceManager(dashboard).upgradeUrl, web.dataString)
        // The upgrade link is the one saved by the dashboard's first refresh.
        assertTrue(web.dataString!!.startsWith("https://"))

        // The dialog is opened a second time to take its other button.
        tab.binding!!.btnUpgradePlan.performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnManageSlots)!!.performClick()
        val next = Host.next()
        assertTrue(next.toString(), next is PlanConfigureActivity)
        // The plan configure screen receives the current plan's name.
        assertEquals("Datacenter VPN", next!!.intent.getStringExtra("planName"))
    }
}
