/*
 * Robolectric tests for the rules behind the IP settings screen: which IP types each plan is
 * offered, how remaining updates are counted per slot, how regions and ISPs are ordered, and how
 * slots and ISPs survive a parcel. The type checks call `DashboardViewModel` directly through
 * `types`, and the ordering check feeds hand-built JSON to `DashboardRepository`. The update
 * counts are read off `IpSettingActivity` screens, each started with one slot from the
 * preferences. Each test starts from a fresh server, which `tearDown` stops.
 */
package com.fentalia.ui.screen.dashboard

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.DnsServer1
import com.fentalia.data.entity.vpn.Isp
import com.fentalia.data.entity.vpn.TypeNameCountryArray
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.DashboardRepository
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the IP settings screen rests on. */
@RunWith(RobolectricTestRunner::class)
class IpSettingRulesTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Calls the guest or plan IP configuration API and returns the type names in server order;
     * `InProgress` updates are skipped, so `result` is the first final answer.
     */
    private fun types(vm: DashboardViewModel, guest: Boolean = false): List<String> {
        var result: APIResult<*>? = null
        val listener: (APIResult<*>) -> Unit = { if (it !is APIResult.InProgress) result = it }
        if (guest) vm.getIpConfigDataStoreApi(listener) else vm.getIpConfigurationApi(listener)
        assertTrue(Host.waitUntil { result != null })
        // A non-`Success` answer throws `ClassCastException` here, which fails the calling test.
        return ((result as APIResult.Success).data as TypeResult).getIpConfigList!!.map { it.getIpName }
    }

    /** Datacenter and Free plans see datacenter IPs, Business adds residential, Premium (and trial, and guests) all four. */
    @Test
    fun eachPlanSeesItsIpTypes() {
        // Fresh view models make sure no cached IP configuration from an earlier test answers for
        // a plan.
        Host.freshViewModels()
        val prefs = PreferenceManager(Host.app)
        val vm = DashboardViewModel(Host.app)
        val all = listOf("Static Residential IP", "Static Datacenter IP", "Rotating IP", "Mobile Wireless IP")
        val expected = mapOf(
            "Free VPN" to listOf("Static Datacenter IP"),
            "Datacenter VPN" to listOf("Static Datacenter IP"),
            "Business Residential VPN" to listOf("Static Residential IP", "Static Datacenter IP"),
            "Premium Residential VPN" to all,
            "Premium Residential VPN Trial" to all,
        )
        // The package name stored in preferences picks the plan the API answers for, e.g.
        // "Business Residential VPN" gives the two static types in that order.
        for ((pkg, want) in expected) {
            prefs.packageName = pkg
            assertEquals(pkg, want, types(vm))
        }
        prefs.packageName = ""
        // The guest call answers all four types, while the plan call with the package name cleared
        // answers none.
        assertEquals(all, types(vm, guest = true))
        assertEquals(listOf<String>(), types(vm))
        // Every type's country list came from the server.
        prefs.packageName = "Premium Residential VPN"
        types(vm)
        // `getTypeResult` holds what the last `types` call stored, so this reads the Premium
        // answer just fetched.
        assertTrue(prefs.getTypeResult().getIpConfigList!!.all { it.countryList!!.isNotEmpty() })
    }

    /** Each slot's remaining updates are those of its own port and IP type. */
    @Test
    fun updatesLeftAreCountedPerSlotAndType() {
        val dashboard = Slots.dashboard(server, "Premium Residential VPN", 4)
        val prefs = PreferenceManager(dashboard)
        // Waits until the remaining updates of all four ports have loaded, so each screen below
        // has a count to show.
        assertTrue(Host.waitUntil { prefs.remainingPortGet().size == 4 })
        val label = dashboard.getString(R.string.remaining_i)
        // Opens the settings of the slot on `port` in non-edit mode and returns its "remaining"
        // line.
        fun shown(port: Int): String {
            val slot = prefs.ipTypes.first { it.port == port }
            val settings = Host.start(Intent(dashboard, IpSettingActivity::class.java)
                .putExtra("editSlot", "no").putExtra("editSlotModel", slot)) as IpSettingActivity
            return settings.binding.tvRemainingIp.text.toString()
        }
        // Slots 1-4 are static residential, static datacenter, rotating and mobile.
        assertEquals(listOf("$label: 10", "$label: 10", "$label: 30", "$label: 10"), (1..4).map { shown(it) })
        val slot3 = prefs.ipTypes.first { it.port == 3 }
        val settings = Host.start(Intent(dashboard, IpSettingActivity::class.java)
            .putExtra("editSlot", "no").putExtra("editSlotModel", slot3)) as IpSettingActivity
        // One update on slot 3 (rotating) takes its count from 30 to 29.
        settings.binding.btnUpdateIp.performClick()
        assertTrue(Host.waitUntil { settings.binding.tvRemainingIp.text.toString() == "$label: 29" })
        // Slot 1 still shows 10 after the update, so the count is kept per slot and type rather
        // than shared.
        assertEquals(listOf("$label: 10", "$label: 29"), listOf(1, 3).map { shown(it) })
    }

    /** Regions and ISPs whose key holds "random" come first, in list order; the rest by name. */
    @Test
    fun randomRegionsAndIspsComeFirst() {
        // Numbered keys give the order of names, and each name maps to an object holding its
        // `key`; the ISPs hang under region "West".
        val isps = """{"0":"Zeta","1":"Random A","2":"Alpha","3":"Random B","Zeta":{"key":"zeta"},
            "Random A":{"key":"random-a"},"Alpha":{"key":"alpha"},"Random B":{"key":"random-b"}}"""
        val data = JSONObject("""{"countries":{"0":"Germany","Germany":{"key":"DE","region":{"0":"West","1":"Random 1",
            "2":"East","3":"Random 2","West":{"key":"west","isp":$isps},"Random 1":{"key":"random-1"},
            "East":{"key":"east"},"Random 2":{"key":"random-2"}}}}}""")
        // The result starts with one empty type entry, so index 0 passed to the repository exists.
        val result = TypeResult().apply { getIpConfigList!!.add(TypeNameCountryArray()) }
        val repository = DashboardRepository(Host.app)
        // Names are added first; the second call then fills in the keys, regions and ISPs of those
        // countries.
        repository.addCountryNameVolley(data, result, 0)
        repository.addCountryKeyRegionIspVolley(data, result, 0)
        val regions = result.getIpConfigList!![0].countryList!![0].regions!!
        // Regions whose key holds "random" keep their list order (1 before 2), and East and West
        // follow by name, which puts West at index 3.
        assertEquals(listOf("Random 1", "Random 2", "East", "West"), regions.map { it.regionName })
        assertEquals(listOf("Random A", "Random B", "Alpha", "Zeta"), regions[3].ispList!!.map { it.ispName })
    }

    /** A slot, and an ISP, sent in an intent arrive with their country name and DNS servers. */
    @Test
    fun slotAndIspKeepTheirDnsThroughAParcel() {
        // Writes `value` to a parcel and reads it back with `creator`; without the rewind to
        // position 0 the read would start at the end of the written data.
        fun <T : Parcelable> again(value: T, creator: Parcelable.Creator<T>): T {
            val parcel = Parcel.obtain()
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel).also { parcel.recycle() }
        }
        val dns = arrayListOf(DnsServer1("9.9.9.9", "Quad9"))
        // The slot carries a DNS list and both single DNS fields, so all three must come back from
        // the parcel.
        val slot = again(IpTypes().apply { port = 2; countryName = "Germany"; dnsServers = dns; dnsserver1 = "9.9.9.9"; dnsserver2 = "1" }, IpTypes.CREATOR)
        assertEquals(listOf(2, "Germany", "9.9.9.9", "1"), listOf(slot.port, slot.countryName, slot.dnsserver1, slot.dnsserver2))
        assertEquals(listOf("Quad9"), slot.dnsServers.map { it.dnsName })
        assertEquals(listOf("9.9.9.9"), again(Isp("HomeFiber", "homefiber", 7, 1, true, dns), Isp.CREATOR).dnsServers.map { it.dnsValue })
    }
}
