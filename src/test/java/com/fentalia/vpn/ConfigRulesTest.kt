/*
 * Builds one TunnelDetail at a time and runs it through both config writers,
 * Helper.replaceFileData and AWGHelper.replaceFileData, each with an empty template. Each result
 * is parsed with its own library's Config.parse. build gathers the interface and peer values into
 * pairs, WireGuard first, and both() makes the expected pair when the two protocols must agree.
 * The split-tunnel test changes the preferences between builds within one test, so its three cases
 * depend on the order in which they run.
 */
package com.fentalia.vpn

import com.fentalia.Host
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.helper.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules by which Helper.replaceFileData (WireGuard) and AWGHelper.replaceFileData (AmneziaWG)
 * turn the tunnel settings into the config: DNS, kill switch, IPv6 and the split-tunnel apps.
 * Each result is read back with the tunnel library's parser, as the importer does.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {
    /**
     * A new PreferenceManager on each access; values written through one are read by the helpers
     * through their own.
     */
    private val pref get() = PreferenceManager(Host.app)

    /**
     * Only DNS, kill switch and IPv6 vary; the keys, addresses and endpoint are fixed, so that
     * each assertion can name the exact addresses it expects.
     */
    private fun detail(dns: String = "", kill: Boolean = false, ipv6: Boolean = false) = TunnelDetail().apply {
        privateKey = "cHEijdJ0XFrqlOCvgBYanFThOEcpjwn8PAPsr1W5sZx="
        wgAddressV4 = "10.66.0.2"
        wgAddressV6 = "fd66:66::2"
        awgAddressV4 = "10.67.0.2"
        awgAddressV6 = "fd67:67::2"
        endpoint = "us1.vpn.example"
        this.dns = dns
        isKill = kill
        isIPv6Leak = ipv6
    }

    /** Interface and peer values of both helpers' configs, WireGuard first. */
    private class Built(val addresses: List<List<String>>, val dns: List<List<String>>, val allowed: List<List<String>>,
                        val included: List<List<String>>, val excluded: List<List<String>>)

    /**
     * peers.single() below requires each config to have exactly one peer. A config that fails to
     * parse throws here, before any assertion.
     */
    private fun build(d: TunnelDetail): Built {
        val wg = com.wireguard.config.Config.parse(Helper.replaceFileData(Host.app, "", d).byteInputStream())
        val awg = org.amnezia.awg.config.Config.parse(AWGHelper.replaceFileData(Host.app, "", d).byteInputStream())
        return Built(
            listOf(wg.getInterface().addresses, awg.getInterface().addresses),
            listOf(wg.getInterface().dnsServers, awg.getInterface().dnsServers),
            listOf(wg.peers.single().allowedIps, awg.peers.single().allowedIps),
            listOf(wg.getInterface().includedApplications, awg.getInterface().includedApplications),
            listOf(wg.getInterface().excludedApplications, awg.getInterface().excludedApplications),
        )
    }

    /**
     * The expected pair for a rule that WireGuard and AmneziaWG must both follow.
     */
    private fun <T> both(v: T) = listOf(v, v)

    @Test
    fun dnsIsTheChosenServersOrLeftOut() {
        assertEquals(both(listOf("1.1.1.1", "8.8.8.8")), build(detail(dns = "1.1.1.1,8.8.8.8")).dns)
        assertEquals(both(emptyList<String>()), build(detail(dns = "")).dns)
    }

    @Test
    fun killSwitchRoutesEverythingAndIpv6AddsTheV6Address() {
        val killOn = build(detail(kill = true, ipv6 = true))
        assertEquals(both(listOf("0.0.0.0/0", "::/0")), killOn.allowed)
        // Each protocol uses its own addresses: IPv4 gets /32, and the IPv6 address is added with
        // /128.
        assertEquals(listOf(listOf("10.66.0.2/32", "fd66:66::2/128"), listOf("10.67.0.2/32", "fd67:67::2/128")), killOn.addresses)

        val killOff = build(detail(kill = false, ipv6 = false))
        assertEquals(both(listOf("0.0.0.0/1", "128.0.0.0/1", "::/1", "8000::/1")), killOff.allowed)
        // Without IPv6 only the IPv4 address is kept. Kill switch and IPv6 are changed together,
        // so this test does not tell their effects apart.
        assertEquals(listOf(listOf("10.66.0.2/32"), listOf("10.67.0.2/32")), killOff.addresses)
    }

    @Test
    fun splitTunnelAppsAreIncludedOrExcluded() {
        val none = build(detail())
        assertEquals(both(emptyList<String>()), none.included)
        // With no apps chosen, nothing is included and only com.fentalia.service is excluded.
        assertEquals(both(listOf("com.fentalia.service")), none.excluded)

        pref.selectedAppNames = "org.mozilla.firefox,com.android.chrome"
        pref.isAppExcluded = false
        val included = build(detail())
        // Included mode adds com.fentalia after the chosen apps, keeping their order.
        assertEquals(both(listOf("org.mozilla.firefox", "com.android.chrome", "com.fentalia")), included.included)
        assertEquals(both(emptyList<String>()), included.excluded)

        pref.isAppExcluded = true
        val excluded = build(detail())
        assertEquals(both(emptyList<String>()), excluded.included)
        // Excluded mode adds com.fentalia.service after the chosen apps; the include list stays
        // empty.
        assertEquals(both(listOf("org.mozilla.firefox", "com.android.chrome", "com.fentalia.service")), excluded.excluded)
    }
}
