/*
 * Takes WireGuard and AmneziaWG tunnels from a signed-in slot to a running tunnel and back. Each
 * test downloads the template, fills it with the helper, imports it, switches it through
 * BaseFragment and deletes it. Other tests cover the consent branch, an AmneziaWG error that
 * arrives after the fragment is gone, and a config file that cannot be written. setUp starts a
 * fresh backend and sets VPN consent as already given; the tests that need the consent dialog
 * replace that prepare result themselves. Tunnel states are checked three ways: by the states the
 * fragment records, by the manager, and by the backend's set of running tunnel names.
 */
package com.fentalia.vpn

import android.app.Activity
import android.content.Intent
import backend.BackendServer
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.util.FileUtils
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.utilvpn.TunnelImporter
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * Jobs 1 and 2: the signed-in user's slot becomes a config (downloaded template filled by the
 * helper), is imported as a tunnel, brought up and down through BaseFragment, and deleted; and
 * BaseFragment's VPN-consent branch.
 */
@RunWith(RobolectricTestRunner::class)
class TunnelTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Host.startServer()
        Host.online()
        // Consent is given by default; the consent tests replace this value before switching a
        // tunnel.
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun wireGuardSlotTunnelIsImportedBroughtUpAndDownAndDeleted() {
        val slot = SignedIn.slot(server, "wg@example.com")
        val detail = SignedIn.tunnelDetail(slot)
        // The download returns a Job, and the !! fails the test if it gives none. join waits until
        // the template is saved, before it is read back below.
        runBlocking { Helper.downloadConfigFile(Host.app, VPNProtocol.WIREGUARD.value)!!.join() }
        val file = File(Host.app.getExternalFilesDir("file"), FileConstant.WG_CONFIG)
        // The downloaded template is read back, filled with the slot's detail, and written where
        // the importer will read it.
        file.writeText(Helper.replaceFileData(Host.app, Helper.readFile(Host.app, "file", FileConstant.WG_CONFIG), detail))
        val messages = ArrayList<CharSequence>()
        // The importer's messages are kept only to show in the failure message if the name
        // assertion below fails.
        runBlocking { TunnelImporter.importTunnel(Host.app.contentResolver, FileUtils.getUri(file)) { messages.add(it) } }

        val manager = Application.tunnelManager
        val tunnel = manager.getTunnels().single()
        assertEquals(messages.toString(), "wg_vpn", tunnel.name)
        assertEquals(slot.wgprivatekey, tunnel.config!!.getInterface().privateKey)
        // The WireGuard template sends traffic to the host on port 51820.
        assertEquals("${detail.endpoint}:51820", tunnel.config!!.peers.single().endpoint)

        val fragment = SignedIn.fragment()
        fragment.setTunnelState(tunnel, true)
        // The states must be exactly [UP], which also shows that no DOWN or repeated state came
        // before it.
        assertTrue(fragment.states.toString(), Host.waitUntil { fragment.states == listOf(Tunnel.State.UP) })
        assertEquals(Tunnel.State.UP, runBlocking { manager.getTunnelState(tunnel) })
        // The backend's running set shows the tunnel is really up, and not just marked UP in the
        // manager.
        assertEquals(setOf("wg_vpn"), Application.getBackend().runningTunnelNames)

        fragment.setTunnelState(tunnel, false)
        assertTrue(Host.waitUntil { fragment.states == listOf(Tunnel.State.UP, Tunnel.State.DOWN) })
        assertEquals(Tunnel.State.DOWN, runBlocking { manager.getTunnelState(tunnel) })

        runBlocking { tunnel.deleteAsync() }
        assertTrue(manager.getTunnels().isEmpty())
        // Deleting the tunnel also removes its .conf file from the app's files directory.
        assertTrue(Host.app.filesDir.list()!!.none { it.endsWith(".conf") })
    }

    @Test
    fun amneziaSlotTunnelIsImportedBroughtUpAndDownAndDeleted() {
        val slot = SignedIn.slot(server, "awg@example.com")
        val detail = SignedIn.tunnelDetail(slot)
        runBlocking { Helper.downloadConfigFile(Host.app, VPNProtocol.AMNEZIA_WG.value)!!.join() }
        val file = File(Host.app.getExternalFilesDir("file"), FileConstant.AWG_CONFIG)
        file.writeText(AWGHelper.replaceFileData(Host.app, AWGHelper.readFile(Host.app, "file", FileConstant.AWG_CONFIG), detail))
        runBlocking { com.fentalia.amnezia.util.TunnelImporter.importTunnel(Host.app.contentResolver, FileUtils.getUri(file)) { } }

        val manager = Application.tunnelManagerAWG
        val tunnel = manager.getTunnels().single()
        val config = AWGHelper.getTunnelConfig(tunnel)!!
        assertEquals(slot.wgprivatekey, config.getInterface().privateKey)
        // Both addresses are there. By ConfigRulesTest's rule, the IPv6 address only appears when
        // isIPv6Leak is true, so this comes from the repository's default setting.
        assertEquals(listOf("${slot.awgipv4}/32", "${slot.awgipv6}/128"), config.getInterface().addresses)
        // The parsed config carries the AmneziaWG-only fields jc and h4, which come from the
        // downloaded template.
        assertTrue(config.getInterface().jc != null && config.getInterface().h4 != null)
        // The AmneziaWG template uses port 51821, one more than WireGuard's.
        assertEquals("${detail.endpoint}:51821", config.peers.single().endpoint)

        val up = org.amnezia.awg.backend.Tunnel.State.UP
        val down = org.amnezia.awg.backend.Tunnel.State.DOWN
        val fragment = SignedIn.fragment()
        fragment.setTunnelStateAWG(tunnel, true)
        assertTrue(fragment.states.toString(), Host.waitUntil { fragment.states == listOf(up) })
        assertEquals(up, runBlocking { manager.getTunnelState(tunnel) })

        fragment.setTunnelStateAWG(tunnel, false)
        assertTrue(Host.waitUntil { fragment.states == listOf(up, down) })
        // After DOWN, the backend keeps no running tunnel.
        assertEquals(emptySet<String>(), Application.getBackendAWG().runningTunnelNames)

        runBlocking { tunnel.deleteAsync() }
        assertTrue(manager.getTunnels().isEmpty())
    }

    /** An AmneziaWG change that fails once its screen is gone still shows the error. */
    @Test
    fun amneziaErrorAfterTheScreenIsGoneIsShown() {
        // prepare asks for consent, so the stub GoBackend refuses to go up with "VPN permission
        // not granted".
        ShadowVpnService.setPrepareResult(Intent("com.android.vpndialogs.CONFIRM"))
        val detail = TunnelDetail().apply { privateKey = "a2V5"; awgAddressV4 = "10.67.0.9"; endpoint = "us1.vpn.example" }
        val config = org.amnezia.awg.config.Config.parse(AWGHelper.replaceFileData(Host.app, "", detail).byteInputStream())
        val tunnel = Application.tunnelManagerAWG.create("gone", config)
        val fragment = SignedIn.fragment()
        // The first state given back removes the fragment, so the error is reported to a fragment
        // that is no longer added.
        fragment.afterAWG = { fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow() }
        // This is the call made after the consent answer; it goes straight to the backend, whose
        // consent check fails.
        fragment.setTunnelStateWithPermissionsResultAWG(tunnel, true)
        // The wait ends once a state was recorded and the fragment is gone. The toast assertion
        // then shows that the error was still reported after the fragment went away.
        assertTrue(Host.waitUntil { fragment.states.isNotEmpty() && !fragment.isAdded })
        assertEquals(Host.app.getString(R.string.error_up, "VPN permission not granted"), ShadowToast.getTextOfLatestToast())
    }

    /** A downloaded config that cannot be written ends the download quietly, the app still running. */
    @Test
    fun aConfigThatCannotBeWrittenEndsTheDownloadWithoutACrash() {
        // A directory now stands where the config file goes, so writing the downloaded config
        // fails.
        File(Host.app.getExternalFilesDir("file"), FileConstant.WG_CONFIG).mkdirs()
        val job = Helper.downloadConfigFile(Host.app, VPNProtocol.WIREGUARD.value)!!
        runBlocking { job.join() }
        // The job ends normally, not cancelled, even though the write failed.
        assertFalse(job.isCancelled)
        // Nothing was stored as the template, so defaultFileData stays empty.
        assertEquals("", PreferenceManager(Host.app).defaultFileData)
    }

    @Test
    fun upAsksForVpnConsentFirstAndARefusalLeavesTheTunnelDownWithTheError() {
        val consent = Intent("com.android.vpndialogs.CONFIRM")
        ShadowVpnService.setPrepareResult(consent)
        val detail = TunnelDetail().apply { privateKey = "a2V5"; wgAddressV4 = "10.66.0.9"; endpoint = "us1.vpn.example" }
        val config = Config.parse(Helper.replaceFileData(Host.app, "", detail).byteInputStream())
        val tunnel = Application.tunnelManager.create("consent", config)
        val fragment = SignedIn.fragment()
        val activity = shadowOf(fragment.requireActivity())

        // Consent is needed, so this only starts the consent activity; no state is given back
        // until it answers.
        fragment.setTunnelState(tunnel, true)
        val asked = activity.nextStartedActivityForResult
        assertEquals(consent.action, asked.intent.action)
        assertTrue(fragment.states.isEmpty())
        // A refusal gives DOWN and the error toast; the tunnel is never brought up.
        activity.receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertTrue(Host.waitUntil { fragment.states == listOf(Tunnel.State.DOWN) })
        assertEquals(Host.app.getString(R.string.error_up, "VPN permission not granted"), ShadowToast.getTextOfLatestToast())

        fragment.setTunnelState(tunnel, true)
        // Set before the answer is given, so the backend's own consent check passes this time.
        ShadowVpnService.setPrepareResult(null)
        // The second request is taken from the queue and answered with OK, and the tunnel comes
        // up.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(Host.waitUntil { fragment.states == listOf(Tunnel.State.DOWN, Tunnel.State.UP) })
        assertEquals(setOf("consent"), Application.getBackend().runningTunnelNames)
    }
}
