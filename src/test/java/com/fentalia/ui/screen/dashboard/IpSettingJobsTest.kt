/*
 * Robolectric tests that drive the IP settings screen opened from a row of the slots tab and check
 * both its form and the seeded backend server's account. Each test signs in through
 * `Slots.dashboard`, opens a row with `open`, works the form's pop-up lists through `popRows` and
 * `pickRow`, and saves or updates the slot. Results are checked on the server's account and, after
 * `back` hands the screen's result to the dashboard, on the refreshed slots list. Every test gets
 * a fresh server from `setUp`, which `tearDown` stops.
 */
package com.fentalia.ui.screen.dashboard

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.ui.adapter.ipsetting.PopWindowAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Taps a row of an open selection list (IP settings or guest settings) by its first text. */
internal fun pickRow(popup: android.widget.PopupWindow?, text: String) {
    // Throws if no pop-up is open (`!!`) or if its content is not a `RecyclerView`.
    val rv = popup!!.contentView as RecyclerView
    // Measures the list 1000 by 20000 px and lays it out, so every row becomes an attached child
    // and can be searched; a short viewport would attach only the first few rows.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1000, 20000)
    // `first` throws `NoSuchElementException` when no row's `tvPopItem` text equals `text`, so a
    // misspelt or missing choice fails the test here.
    val row = (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvPopItem)!!.text.toString() == text }
    row.findViewById<View>(R.id.cvRoot)!!.performClick()
    // The condition never holds, so it never ends this wait early; it leaves time for the click's
    // effects to land before the next step reads the form.
    Host.waitUntil(200) { false }
}

/**
 * Returns a copy of the open pop-up's items in adapter order, read from whichever of the two
 * pop-up adapters the screen used.
 */
internal fun popRows(popup: android.widget.PopupWindow?): List<String> {
    val adapter = (popup!!.contentView as RecyclerView).adapter!!
    // Any adapter that is not a `PopWindowAdapter` is cast to `GuestPopWindowAdapter`; a third
    // kind would throw `ClassCastException`.
    return if (adapter is PopWindowAdapter) adapter.popList.toList()
    else (adapter as com.fentalia.ui.adapter.ipsetting.GuestPopWindowAdapter).popList.toList()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class IpSettingJobsTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the settings of the slots tab's row [index] (Set up or Edit). */
    private fun open(dashboard: DashboardActivity, tab: ManageSlotFragment, index: Int, button: Int): IpSettingActivity {
        // Taps `button` in row `index`; the started activity is read from the dashboard's shadow
        // instead of being launched by the framework.
        Slots.rows(tab)[index].findViewById<View>(button)!!.performClick()
        val started = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(IpSettingActivity::class.java.name, started.intent.component!!.className)
        // Waits until the screen's type list has loaded from the server, so the pop-ups have rows
        // to show.
        val settings = Host.start(started.intent) as IpSettingActivity
        assertTrue(Host.waitUntil { settings.typeResult.getIpConfigList!!.isNotEmpty() })
        return settings
    }

    /**
     * Passes the finished screen's result code and intent back to the dashboard, as the framework
     * would on return, then leaves time for the list to refresh.
     */
    private fun back(dashboard: DashboardActivity, settings: Activity) {
        val s = shadowOf(settings)
        shadowOf(dashboard).receiveResult(settings.intent, s.resultCode, s.resultIntent)
        Host.waitUntil(500) { false }
    }

    /**
     * Set up: the lists come from the server's IP configuration for the plan; the slot is renamed and
     * saved on the server, and the slots list shows it on return.
     */
    @Test
    fun setUpPicksFromTheServersListsRenamesSavesAndTheListUpdates() {
        // Two slots with only one configured, so row index 1 is the unconfigured slot that offers
        // Set up.
        val dashboard = Slots.dashboard(server, "Business Residential VPN", 2, 1)
        val tab = Slots.tab(dashboard)
        val settings = open(dashboard, tab, 1, R.id.btnSetup)
        val b = settings.binding
        assertEquals("Slot 2", b.edtSlot.text.toString())
        // The form is laid out on screen, not only reachable by code.
        for (field in listOf(b.edtType, b.edtCountry, b.edtRegion, b.edtIsp, b.btnSaveSetting))
            assertTrue(field.getGlobalVisibleRect(android.graphics.Rect()))

        b.edtType.performClick()
        assertEquals(listOf("Static Residential", "Static Datacenter"), popRows(settings.popupWindow))
        pickRow(settings.popupWindow, "Static Datacenter")
        b.edtCountry.performClick()
        assertEquals(listOf("Canada", "Germany", "Japan", "Netherlands", "United Kingdom", "United States"), popRows(settings.popupWindow))
        pickRow(settings.popupWindow, "Germany")
        b.edtRegion.performClick()
        pickRow(settings.popupWindow, "Frankfurt")
        b.edtIsp.performClick()
        // Sorted because the order of the ISP list is not under test here.
        assertEquals(listOf("Clearpath DC", "Northbeam Hosting"), popRows(settings.popupWindow).sorted())
        pickRow(settings.popupWindow, "Clearpath DC")
        // Picking the ISP leaves the chosen region in place.
        assertEquals("Frankfurt", b.edtRegion.text.toString())
        b.edtSlot.setText("Frankfurt box")
        b.btnSaveSetting.performClick()
        assertTrue(Host.waitUntil { settings.isFinishing })

        // The server stores keys, not display names: "Germany" is saved as "de", "Frankfurt" as
        // "fra", and the type as "Static Datacenter IP".
        val slot = server.account(Slots.EMAIL)!!.slots[1]
        assertEquals(listOf("Static Datacenter IP", "de", "fra", "clearpath"), listOf(slot.ipType(), slot.country(), slot.region(), slot.isp()))
        assertEquals("yes", shadowOf(settings).resultIntent.getStringExtra("IpSettingSaved"))
        back(dashboard, settings)
        val row = Slots.rows(tab)[1]
        assertEquals("Frankfurt box", Slots.text(row, R.id.tvSlot))
        assertEquals("Static Datacenter", Slots.text(row, R.id.tvType))
        assertEquals("Germany", Slots.text(row, R.id.tvCountryName))
        assertEquals("Frankfurt | Clearpath DC", Slots.text(row, R.id.tvRegionIsp))
    }

    /** Update IP: the updates left are shown, one is used for a new address, none left is refused. */
    @Test
    fun updateIpShowsUpdatesLeftGetsANewAddressAndRefusesWhenNoneLeft() {
        // A Free plan with one slot and a single IP update left, opened through Edit on its
        // configured row.
        val dashboard = Slots.dashboard(server, "Free VPN", 1)
        val tab = Slots.tab(dashboard)
        val settings = open(dashboard, tab, 0, R.id.tvEdit)
        val b = settings.binding
        val label = settings.getString(R.string.remaining_i)
        assertEquals("$label: 1", b.tvRemainingIp.text.toString())
        val before = server.account(Slots.EMAIL)!!.slots[0].exitIp()

        b.btnUpdateIp.performClick()
        assertTrue(Host.waitUntil { b.tvRemainingIp.text.toString() == "$label: 0" })
        val after = server.account(Slots.EMAIL)!!.slots[0].exitIp()
        assertTrue("$before -> $after", after != before)
        assertTrue(Host.texts(settings).contains(settings.getString(R.string.ip_updated_successfully)))

        b.btnUpdateIp.performClick()
        // The refused request may not change any text the test could wait on, so it waits a fixed
        // time and then checks for the limit message.
        Host.waitUntil(1000) { false }
        assertTrue(Host.texts(settings).toString(), Host.texts(settings).contains(settings.getString(R.string.error_ip_update_limit)))
        // After the refusal, the exit IP and the remaining count of 0 are both unchanged on the
        // server.
        assertEquals(after, server.account(Slots.EMAIL)!!.slots[0].exitIp())
        assertEquals(0, server.account(Slots.EMAIL)!!.slots[0].updatesLeft()["Static Datacenter"])
    }
}
