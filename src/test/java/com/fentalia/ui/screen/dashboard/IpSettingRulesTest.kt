package com.fentalia.ui.screen.dashboard

import android.content.Intent
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.vpn.TypeResult
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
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

    private fun types(vm: DashboardViewModel, guest: Boolean = false): List<String> {
        var result: APIResult<*>? = null
        val listener: (APIResult<*>) -> Unit = { if (it !is APIResult.InProgress) result = it }
        if (guest) vm.getIpConfigDataStoreApi(listener) else vm.getIpConfigurationApi(listener)
        assertTrue(Host.waitUntil { result != null })
        return ((result as APIResult.Success).data as TypeResult).getIpConfigList!!.map { it.getIpName }
    }

    /** Datacenter and Free plans see datacenter IPs, Business adds residential, Premium (and trial, and guests) all four. */
    @Test
    fun eachPlanSeesItsIpTypes() {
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
        for ((pkg, want) in expected) {
            prefs.packageName = pkg
            assertEquals(pkg, want, types(vm))
        }
        prefs.packageName = ""
        assertEquals(all, types(vm, guest = true))
        assertEquals(listOf<String>(), types(vm))
        // Every type's country list came from the server.
        prefs.packageName = "Premium Residential VPN"
        types(vm)
        assertTrue(prefs.getTypeResult().getIpConfigList!!.all { it.countryList!!.isNotEmpty() })
    }

    /** Each slot's remaining updates are those of its own port and IP type. */
    @Test
    fun updatesLeftAreCountedPerSlotAndType() {
        val dashboard = Slots.dashboard(server, "Premium Residential VPN", 4)
        val prefs = PreferenceManager(dashboard)
        assertTrue(Host.waitUntil { prefs.remainingPortGet().size == 4 })
        val label = dashboard.getString(R.string.remaining_i)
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
        settings.binding.btnUpdateIp.performClick()
        assertTrue(Host.waitUntil { settings.binding.tvRemainingIp.text.toString() == "$label: 29" })
        assertEquals(listOf("$label: 10", "$label: 29"), listOf(1, 3).map { shown(it) })
    }
}
