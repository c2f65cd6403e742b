/*
 * Tests the slot settings screen that a guest reaches from the dashboard's Manage Slots tab.
 * guestSettings opens a new guest dashboard, selects that tab and returns the
 * GuestIpSettingActivity it starts, keeping the dashboard so a test can return to it. The tests
 * compare the rows of the screen's popup list, each a label and a mark after a comma, and check
 * which dialog or activity each locked field leads to.
 */
package com.fentalia.ui.screen.dashboard

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.adapter.ipsetting.GuestPopWindowAdapter
import com.fentalia.ui.screen.account.LoginActivity
import com.fentalia.ui.screen.payment.PlanActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A guest's slots tab. */
@RunWith(RobolectricTestRunner::class)
class GuestIpSettingTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() = server.stop()

    private lateinit var dashboard: DashboardActivity

    private fun guestSettings(): GuestIpSettingActivity {
        Host.freshViewModels()
        dashboard = Host.guest() as DashboardActivity
        dashboard.findViewById<BottomNavigationView>(R.id.bvBottomNav)!!.selectedItemId = R.id.navManageSlots
        val next = Host.next()
        assertTrue(next.toString(), next is GuestIpSettingActivity)
        assertTrue(next!!.intent.getBooleanExtra("isManageScreen", false))
        return next as GuestIpSettingActivity
    }

    /** Country, region and server come from the free-host list; saving selects that host, and Home shows it. */
    @Test
    fun slotsTabPicksFromTheFreeHostsAndSavingSelectsTheHost() {
        val settings = guestSettings()
        val b = settings.binding
        b.edtGuestCountry.performClick()
        val rows = popRows(settings.popupWindow)
        // The first three rows are the free countries, each marked Free VPN.
        assertEquals(listOf("United States,Free VPN", "Netherlands,Free VPN", "Germany,Free VPN"), rows.take(3))
        pickRow(settings.popupWindow, "Netherlands")
        // Picking a country fills in its region.
        assertEquals("Amsterdam", b.edtGuestRegion.text.toString())
        b.edtGuestIsp.performClick()
        // The server list then holds only that country's free host.
        assertEquals(listOf("nl-free1.vpnservice.example,Free VPN"), popRows(settings.popupWindow))
        pickRow(settings.popupWindow, "nl-free1.vpnservice.example")
        b.btnGuestSaveSetting.performClick()
        // Saving closes the screen and stores the host both as the selected free host and as the
        // access point.
        assertTrue(settings.isFinishing)
        val prefs = PreferenceManager(settings)
        assertEquals("nl-free1.vpnservice.example", prefs.selectedFreeHostGet().endPoint)
        assertEquals("NL", prefs.selectedFreeHostGet().country)
        assertEquals("nl-free1.vpnservice.example", prefs.accessPoint)
        Host.returnTo(dashboard)
        // Home shows the country's full name, while the stored host keeps the code NL.
        assertEquals("Netherlands", DashboardStart.home(dashboard)!!.binding!!.tvCountryName.text.toString())
    }

    /** The premium fields stay locked: touching one asks to log in or buy a plan. */
    @Test
    fun premiumRowsAreLockedAndAskToLogInOrBuy() {
        val settings = guestSettings()
        settings.binding.edtType.performClick()
        var dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Touching the type field shows the log-in prompt, and its positive button opens
        // LoginActivity.
        assertEquals(settings.getString(R.string.login_req_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, started())

        settings.binding.btnUpdateIp.performClick()
        dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The update-IP button's dialog leads to PlanActivity through its negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(PlanActivity::class.java.name, started())

        // A paid plan's country in the country list is locked the same way.
        assertTrue(Host.waitUntil { settings.dashboardViewModel.typeResult.getIpConfigList!!.isNotEmpty() })
        settings.binding.edtGuestCountry.performClick()
        // A paid row is one whose mark is the go_pro text; the country list has such rows only
        // after the IP config list has loaded.
        val pro = popRows(settings.popupWindow).first { it.endsWith("," + settings.getString(R.string.go_pro)) }
        // a row that showed a free country, bound again to this one, shows its "Pro" mark
        val adapter = (settings.popupWindow!!.contentView as RecyclerView).adapter as GuestPopWindowAdapter
        // Binding the same holder twice checks that onBindViewHolder sets the mark's visibility on
        // every bind instead of relying on a newly created view.
        val holder = adapter.onCreateViewHolder(FrameLayout(settings), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, adapter.popList.indexOf(pro))
        assertEquals(View.VISIBLE, holder.binding.ivPro.visibility)
        pickRow(settings.popupWindow, pro.substringBefore(","))
        // Picking the paid country shows a new dialog, not the one from above, instead of
        // selecting the country.
        assertTrue(ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing)
    }

    private fun started(): String? {
        var intent: android.content.Intent? = null
        // Waits up to two seconds, keeping the first started activity's intent; the result is null
        // if no activity started.
        Host.waitUntil(2000) { intent = shadowOf(Host.app).nextStartedActivity; intent != null }
        return intent?.component?.className
    }
}
