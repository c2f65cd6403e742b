/*
 * Robolectric tests of the rules behind the Settings tab's DNS choice, each run against a backend
 * server started for the test with one seeded account and a signed-in dashboard. The helpers drive
 * the real fragment: tapDns opens the DNS list, rows lays out the popup's RecyclerView at a fixed
 * size so its child rows exist, and pick walks up from the row with a matching label to its cvRoot
 * view and clicks that. Results are read back through PreferenceManager and the dashboard's views.
 * setUp has to run in its order, because signing in needs the server, the online state and the
 * seeded account to be in place first.
 */
package com.fentalia.ui.screen.settings

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.dashboard.SettingsFragment
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The rules the Settings DNS choice rests on: parsing the DNS list, and when a choice is taken. */
@RunWith(RobolectricTestRunner::class)
class SettingsDnsRulesTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private lateinit var server: BackendServer
    private lateinit var dash: DashboardActivity
    /**
     * A getter, so every read builds a new PreferenceManager over the application context instead
     * of keeping one across tests.
     */
    private val pref get() = PreferenceManager(Host.app)

    @Before
    fun setUp() {
        // View models are renewed before anything else so no state carries over from an earlier
        // test.
        Host.freshViewModels()
        server = Host.startServer()
        Host.online()
        server.seedAccount("lee@mail.test", "secret123", "Datacenter VPN", 1)
        // The cast fails at once if signing in lands on any screen other than the dashboard.
        dash = Host.signIn("lee@mail.test", "secret123") as DashboardActivity
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The popup's list is measured and laid out by hand at 600 by 5000 pixels; without this the
     * RecyclerView would have no children and the returned list would be empty.
     */
    private fun rows(settings: SettingsFragment): List<TextView> {
        val rv = settings.popWindow.contentView as RecyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 600, 5000)
        // The !! throws if a row lacks tvPopItem, so a changed row layout fails loudly rather than
        // dropping rows.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvPopItem)!! }
    }

    /**
     * The click goes to the nearest ancestor with id cvRoot, not to the text view; first throws
     * NoSuchElementException if no row has that label or no ancestor has that id.
     */
    private fun pick(settings: SettingsFragment, item: String) =
        generateSequence<View>(rows(settings).first { it.text.toString() == item }) { it.parent as? View }
            .first { it.id == R.id.cvRoot }.performClick()

    private fun tapDns() = dash.findViewById<View>(R.id.cvChooseDns)!!.performClick()

    /**
     * Offline, the list stored by an earlier fetch is used: entries are split at spaces, '#' in a
     * name is a space, an entry without '=' is skipped, and a choice takes the addresses of its
     * own entry.
     */
    @Test
    fun offlineTheStoredListIsParsedAndAChoiceTakesItsOwnAddresses() {
        pref.dataDnsServer = "Cloudflare=1.1.1.1,1.0.0.1 junk My#Home#DNS=192.168.1.1 Google=8.8.8.8,8.8.4.4"
        val cm = Host.app.getSystemService(ConnectivityManager::class.java)!!
        // The active network is given capabilities with nothing set, so the app reads the device
        // as offline and falls back to the stored list.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val settings = Host.tab(dash, R.id.navSettings) as SettingsFragment
        assertTrue(Host.shows(dash, dash.getString(R.string.network_error_msg)))

        tapDns()
        // Three rows in the stored order, which shows the skipped entry leaves no gap.
        assertEquals(listOf("Cloudflare", "My Home DNS", "Google"), rows(settings).map { it.text.toString() })
        pick(settings, "Google")
        assertEquals("Google", pref.currentDnsServer)
        assertEquals("8.8.8.8,8.8.4.4", pref.currentDnsValue)
        tapDns()
        pick(settings, "My Home DNS")
        // A second choice replaces the first value entirely rather than adding to it.
        assertEquals("192.168.1.1", pref.currentDnsValue)
        assertEquals("My Home DNS", dash.findViewById<TextView>(R.id.tvCurrentDns)!!.text.toString())
    }

    /**
     * The DNS ranking answers once every ping has answered: a single server is its own answer,
     * and when the pings fail the servers keep their order.
     */
    @Test
    fun dnsRankingAnswersForASingleServerAndWhenThePingsFail() {
        val viewModel = ViewModelProvider(dash)[DashboardViewModel::class.java]
        // rank passes a copy of the list, then waits for a Success result and returns its data as
        // a string; a failure result never sets the answer, so the wait runs out and rank returns
        // null.
        fun rank(servers: List<String>): String? {
            // An AtomicReference, because the callback may run on a thread other than the one that
            // polls for the answer.
            val answer = java.util.concurrent.atomic.AtomicReference<String>()
            viewModel.getDnsServerRtt(ArrayList(servers)) { if (it is APIResult.Success) answer.set(it.data.toString()) }
            Host.waitUntil { answer.get() != null }
            return answer.get()
        }
        // With one server there is nothing to compare, so that server is the answer.
        assertEquals("1.1.1.3", rank(listOf("1.1.1.3")))
        // Binding port 0 takes a free port, and use closes the socket at once, so nothing is
        // listening on that port afterwards.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        // The fentalia.server property now points at that closed port, so requests made from here
        // on fail to connect.
        System.setProperty("fentalia.server", "http://127.0.0.1:$closedPort")
        // Both pings fail, so the servers come back in the order they were given, joined by a
        // comma.
        assertEquals("1.1.1.3,9.9.9.9", rank(listOf("1.1.1.3", "9.9.9.9")))
    }

    /** Offline, parental control and smart streaming can't load their servers: each switch goes back off. */
    @Test
    fun offlineParentalControlAndSmartStreamingSwitchBackOff() {
        // The Settings tab is opened while still online; only afterwards is the network made to
        // look offline.
        Host.tab(dash, R.id.navSettings)
        val cm = Host.app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val parental = dash.findViewById<Switch>(R.id.switchParentalControl)!!
        parental.performClick()
        // The switch is turned back off asynchronously, so the test waits for it and then checks
        // that the stored flag was never left on.
        assertTrue(Host.waitUntil { !parental.isChecked })
        assertFalse(pref.isParentalControlOn)
        val smart = dash.findViewById<Switch>(R.id.switchSmartStr)!!
        smart.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.waitUntil { !smart.isChecked })
        assertFalse(pref.isSmartStreamerOn)
    }

    /** Local DNS can be declined; while smart streaming or parental control is on, no list opens. */
    @Test
    fun localDnsCanBeDeclinedAndNoChoiceWhileSmartOrParentalIsOn() {
        val settings = Host.tab(dash, R.id.navSettings) as SettingsFragment
        // The wait makes sure the DNS list has loaded before the current name and value are read
        // as the baseline.
        assertTrue(Host.waitUntil { settings.dnsNameMain.isNotEmpty() })
        val name = pref.currentDnsServer
        val value = pref.currentDnsValue
        tapDns()
        pick(settings, dash.getString(R.string.local_dns))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The condition never holds, so this only lets 500 ms pass for any work the decline might
        // have started.
        Host.waitUntil(500) { false }
        assertEquals(name, pref.currentDnsServer)
        assertEquals(value, pref.currentDnsValue)
        // Declining also leaves the popup closed.
        assertFalse(settings.popWindow.isShowing)

        // Each lambda turns one switch on, and the second also turns smart streaming off, so every
        // pass tests exactly one blocking switch.
        for (on in listOf({ pref.isSmartStreamerOn = true }, { pref.isSmartStreamerOn = false; pref.isParentalControlOn = true })) {
            on()
            tapDns()
            assertFalse(settings.popWindow.isShowing)
        }
    }
}
