/*
 * Shared setup for the VPN tests: one call logs a seeded account in through AccountViewModel, the
 * same call the login screen makes, and returns the slot it selected. A second call fetches the
 * host list and fills a TunnelDetail from that slot and the repository's settings. Callers must
 * call slot before tunnelDetail, because the slot is what supplies the keys and addresses.
 * fragment puts a StateFragment on a running activity, and that fragment records each tunnel state
 * BaseFragment gives back.
 */
package com.fentalia.vpn

import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.fentalia.Host
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.DashboardRepository
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.vpn.fragmentvpn.BaseFragment
import com.fentalia.vpn.modulevpm.ObservableTunnel
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/**
 * The engine tests' starting point: a seeded account logged in through AccountViewModel (as the
 * login screen does), its selected slot, and the tunnel detail the dashboard fills from it.
 */
object SignedIn {
    /**
     * The password seeded here must match the one passed to loginApi below.
     */
    fun slot(server: BackendServer, email: String): IpTypes {
        server.seedAccount(email, "secret-pw", "Datacenter", 1)
        // InProgress results are skipped, so result holds the first final answer, whether success
        // or error.
        var result: APIResult<*>? = null
        AccountViewModel(Host.app).loginApi(email, "secret-pw") { if (it != APIResult.InProgress) result = it }
        // waitUntil returns false on timeout, and the test fails as "login".
        assertTrue("login", Host.waitUntil { result != null })
        assertTrue("login: $result", result is APIResult.Success<*>)
        // The login stored the selected slot in the preferences, and it is read back from there.
        return PreferenceManager(Host.app).selectedIpTypeGet()
    }

    /** Filled like HomeFragment does: the slot's keys and addresses, the settings, the first host. */
    fun tunnelDetail(slot: IpTypes): TunnelDetail {
        val repository = DashboardRepository(Host.app)
        // The callback is ignored; what counts is the comma-separated host list the call leaves in
        // dataClosetVpnServer.
        runBlocking { repository.closetVpnGetApi { } }
        // An empty list splits to [""], so the isNotBlank check below also catches a list that was
        // never filled.
        val host = PreferenceManager(Host.app).dataClosetVpnServer.split(",").first()
        assertTrue("no host list", host.isNotBlank())
        // Stored, as the screen does, so that later code reading accessPoint finds the same host
        // as the endpoint.
        PreferenceManager(Host.app).accessPoint = host
        return TunnelDetail().apply {
            // The WireGuard private key is used for both protocols; TunnelTest checks the
            // AmneziaWG config against slot.wgprivatekey.
            privateKey = slot.wgprivatekey
            wgAddressV4 = slot.wgipv4
            wgAddressV6 = slot.wgipv6
            awgAddressV4 = slot.awgipv4
            awgAddressV6 = slot.awgipv6
            dns = repository.currentDnsValue
            isKill = repository.isKillSwitchOn
            isIPv6Leak = repository.isIpv6LeakProtOn
            endpoint = host
        }
    }

    /** A BaseFragment on screen that records every state it is given back. */
    fun fragment(): StateFragment {
        // setup() takes the activity through create, start and resume, so a fragment added to it
        // gets to the resumed state.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = StateFragment()
        // The fragment is added by tag with no container, so it has no view. commitNow attaches it
        // before this returns.
        activity.supportFragmentManager.beginTransaction().add(fragment, "tunnel").commitNow()
        return fragment
    }

    class StateFragment : BaseFragment() {
        /**
         * Holds WireGuard and AmneziaWG states alike, in the order BaseFragment gives them back.
         */
        val states = ArrayList<Any>()
        /** Run after each AmneziaWG state given back (e.g. the screen going away). */
        var afterAWG: () -> Unit = {}
        override fun response(state: Tunnel.State) { states.add(state) }
        /**
         * The state is recorded before afterAWG runs, so a hook that removes the fragment still
         * leaves the state in the list.
         */
        override fun responseAWG(state: org.amnezia.awg.backend.Tunnel.State) { states.add(state); afterAWG() }
        override fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?) {}
        override fun onSelectedTunnelChangedAWG(
            oldTunnel: com.fentalia.amnezia.model.ObservableTunnel?,
            newTunnel: com.fentalia.amnezia.model.ObservableTunnel?
        ) {}
    }
}
