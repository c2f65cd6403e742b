/*
 * Robolectric tests that drive the boot and shutdown broadcasts through the app's receivers and
 * check what they leave behind. The first test checks the boot path: a splash activity and a
 * delayed job that starts NDKService. The other tests bring up a WireGuard or AmneziaWG tunnel, or
 * store a connected OpenVPN profile, before the broadcasts. Each of these tests sets the protocol,
 * isRebootOn and a connected flag in PreferenceManager first, then calls shutDown, then
 * Application.onCreate to play a new process, then sends BOOT_COMPLETED. Every broadcast is
 * followed by idling the main looper so that the work the receivers post has run before anything
 * is asserted.
 */
package com.fentalia.vpn

import android.app.job.JobScheduler
import android.content.Intent
import backend.BackendServer
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.amnezia.util.AWGHelper
import com.fentalia.data.entity.account.IpTypes
import com.fentalia.data.entity.vpn.TunnelDetail
import com.fentalia.data.enum_.Actions
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.service.BootOpenVPNService
import com.fentalia.service.NDKService
import com.fentalia.service.NdkJob
import com.fentalia.service.ServerPingService
import com.fentalia.ui.screen.account.SplashActivity
import com.fentalia.util.FileUtils
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.Helper
import com.fentalia.vpn.utilvpn.TunnelImporter
import com.wireguard.android.backend.Tunnel
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import kotlinx.coroutines.runBlocking
import org.amnezia.awg.backend.Tunnel.State as AwgState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * The boot and shutdown broadcasts, delivered to the receivers the manifest declares.
 */
@RunWith(RobolectricTestRunner::class)
class BootTest {
    /**
     * A getter rather than a stored value, so each use reads Host.app as it is at that moment.
     */
    private val app get() = Host.app

    /**
     * The shutdown as Android 9 and later deliver it: only to the receiver the app registered at
     * run time (the manifest's receiver, which also takes BOOT_COMPLETED, is passed over).
     */
    private fun shutDown() {
        // single() fails the test unless exactly one registered receiver has SHUTDOWN without
        // BOOT_COMPLETED. onReceive is called directly rather than through sendBroadcast, so the
        // manifest receiver never sees this shutdown.
        shadowOf(app).registeredReceivers
            .single { it.intentFilter.hasAction(Intent.ACTION_SHUTDOWN) && !it.intentFilter.hasAction(Intent.ACTION_BOOT_COMPLETED) }
            .broadcastReceiver.onReceive(app, Intent(Intent.ACTION_SHUTDOWN))
        // Runs whatever the receiver posted to the main thread, so the saved state exists before
        // the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun bootOpensTheSplashAndSchedulesTheNdkJobThatStartsTheService() {
        // Starts true so that the assertion below can show that boot clears the flag.
        PreferenceManager(app).isServiceStarted = true
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The broadcast and the receivers' posted work only run when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // nextStartedActivity takes the oldest started activity off the queue, so this is the
        // first one the boot started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        // A receiver is not an activity, so Android only lets it start an activity in a new task.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertFalse(PreferenceManager(app).isServiceStarted)
        // single() also proves that boot scheduled no second job.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(1001, job.id)
        assertEquals(NdkJob::class.java.name, job.service.className)
        // The NDK job waits at least 60,000 ms, which is one minute, after boot.
        assertEquals(60_000L, job.minLatencyMillis)
        assertTrue(job.isPersisted)

        // The job is run by hand with null parameters; the test only needs to see which service it
        // starts.
        Robolectric.buildService(NdkJob::class.java).create().get().onStartJob(null)
        val service = shadowOf(app).nextStartedService
        assertEquals(NDKService::class.java.name, service.component!!.className)
        assertEquals(Actions.START.name, service.action)
    }

    @Test
    fun shutdownSavesTheUpTunnelAndBootRestoresItWithThePingService() {
        // The backend is stopped in finally, so a failed assertion does not leave the server
        // running.
        val server: BackendServer = Host.startServer()
        try {
            Host.online()
            // A null prepare result means VPN consent is already given, so the backend lets
            // tunnels go up.
            ShadowVpnService.setPrepareResult(null)
            val detail = SignedIn.tunnelDetail(SignedIn.slot(server, "boot@example.com"))
            val file = File(app.getExternalFilesDir("file"), FileConstant.WG_CONFIG)
            // The template is empty, so the config comes from the detail alone, as in
            // ConfigRulesTest.
            file.writeText(Helper.replaceFileData(app, "", detail))
            runBlocking { TunnelImporter.importTunnel(app.contentResolver, FileUtils.getUri(file)) { } }
            val pref = PreferenceManager(app)
            // These flags are what the shutdown and boot receivers have to work with; the tunnel's
            // state lives only in the backend.
            pref.currentVpnProtocol = VPNProtocol.WIREGUARD.value
            pref.isRebootOn = true
            pref.isWireGuardConnected = true
            // getTunnels()[0] is the tunnel just imported, since the manager starts empty in each
            // test.
            runBlocking { Application.tunnelManager.getTunnels()[0].setStateAsync(Tunnel.State.UP) }

            shutDown()

            // The device restarts: a new process with a fresh backend, nothing running.
            (app as Application).onCreate()
            // After the fake restart, the saved tunnel is listed again but down, so any UP seen
            // below comes from the boot.
            assertEquals(Tunnel.State.DOWN, Application.tunnelManager.getTunnels().single().state)
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(android.os.Looper.getMainLooper()).idle()

            val tunnel = Application.tunnelManager.getTunnels().single()
            assertEquals(Tunnel.State.UP, tunnel.state)
            // The backend's running set proves the tunnel is really up, and not just marked UP in
            // the manager.
            assertEquals(setOf(tunnel.name), Application.getBackend().runningTunnelNames)
            // generateSequence keeps taking started services until nextStartedService returns
            // null, so every service started since the last read is checked, whatever its order.
            val started = generateSequence { shadowOf(app).nextStartedService }.toList()
            // If the assertion fails, its message is the list of started services.
            assertTrue(started.toString(), started.any {
                it.component!!.className == ServerPingService::class.java.name && it.action == Actions.START.name
            })
        } finally {
            server.stop()
        }
    }

    @Test
    fun amneziaTunnelIsSavedAtShutdownAndRestoredAtBoot() {
        ShadowVpnService.setPrepareResult(null)
        // This is the least detail AWGHelper needs for a config that parses; no backend account is
        // involved.
        val detail = TunnelDetail().apply { privateKey = "a2V5"; awgAddressV4 = "10.67.0.9"; endpoint = "us1.vpn.example" }
        val config = org.amnezia.awg.config.Config.parse(AWGHelper.replaceFileData(app, "", detail).byteInputStream())
        val pref = PreferenceManager(app)
        pref.currentVpnProtocol = VPNProtocol.AMNEZIA_WG.value
        pref.isRebootOn = true
        pref.isAwgConnected = true
        // The name "awg" is what the running-name set must hold after boot.
        runBlocking { Application.tunnelManagerAWG.create("awg", config).setStateAsync(AwgState.UP) }

        shutDown()
        (app as Application).onCreate()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // single() also shows that boot restored the saved tunnel and did not add a second one.
        assertEquals(AwgState.UP, Application.tunnelManagerAWG.getTunnels().single().state)
        assertEquals(setOf("awg"), Application.getBackendAWG().runningTunnelNames)
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any {
            it.component!!.className == ServerPingService::class.java.name
        })
    }

    @Test
    fun connectedOpenVpnIsStartedAgainAtBootWithTheStoredProfile() {
        ShadowVpnService.setPrepareResult(null)
        // The profile is saved through ProfileManager, so the boot path can find it again by the
        // UUID stored in the preferences.
        val profile = VpnProfile("FentaLia")
        ProfileManager.saveProfile(app, profile)
        val pref = PreferenceManager(app)
        pref.openVPNUuid = profile.uuidString
        pref.currentVpnProtocol = VPNProtocol.OPENVPN_UDP.value
        pref.isRebootOn = true
        pref.isOpenVPNConnected = true
        // The access point and the slot credentials below are what the boot service is expected to
        // copy into the stored profile.
        pref.accessPoint = "us2.vpn.example"
        pref.selectedIpTypeInsert(IpTypes().apply { vpnusername = "u7s1"; vpnpassword = "pw7" })

        // There is no shutDown call here: for OpenVPN, the connected flag and isRebootOn alone
        // make boot start BootOpenVPNService.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // first() fails with NoSuchElementException if boot never started BootOpenVPNService.
        val boot = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == BootOpenVPNService::class.java.name }
        assertEquals(Actions.START.name, boot.action)
        // The service is built with the boot intent and its command is run by hand, with flags 0
        // and start ID 1.
        Robolectric.buildService(BootOpenVPNService::class.java, boot).create().startCommand(0, 1)

        val start = shadowOf(app).nextStartedService
        assertEquals(OpenVPNService::class.java.name, start.component!!.className)
        assertEquals(profile.uuidString, start.getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID))
        val stored = ProfileManager.get(app, profile.uuidString)!!
        // The profile is read back from storage, which shows that the boot service saved the
        // preference values into it before it started OpenVPNService.
        assertEquals(listOf("u7s1", "pw7", "us2.vpn.example"), listOf(stored.mUsername, stored.mPassword, stored.mServerName))
    }
}
