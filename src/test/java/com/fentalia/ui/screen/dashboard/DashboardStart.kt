/*
 * Shared steps for the dashboard tests. setUp prepares a test; signedIn or guest then carries the
 * app to the dashboard with the Home fragment's view bound; tapSwitch and pass drive the switch
 * and the looper's clock. setUp must run first, since the other steps use the server and network
 * it prepares.
 */
package com.fentalia.ui.screen.dashboard

import android.app.Activity
import com.fentalia.Host
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * The dashboard tests' start: the program started from its launcher and followed to the open
 * dashboard, signed in (an account on the replacement server) or as a guest.
 */
object DashboardStart {
    const val EMAIL = "dana@mail.test"
    const val PASSWORD = "secret12"

    /** Each test's start: the replacement server, a validated network, the app's VPN allowed earlier. */
    fun setUp(): backend.BackendServer {
        Host.freshViewModels()
        // A null prepare result means VpnService.prepare asks for no permission, so connects go
        // straight through.
        ShadowVpnService.setPrepareResult(null)
        val server = Host.startServer()
        Host.online()
        return server
    }

    /**
     * An account (plan [pkg], [slots] slots) signed in through Welcome → Log in from the
     * program's start; the dashboard the app opens, with its Home tab up.
     */
    fun signedIn(server: backend.BackendServer, pkg: String = "Datacenter VPN", slots: Int = 2): DashboardActivity {
        server.seedAccount(EMAIL, PASSWORD, pkg, slots)
        return opened(Host.signIn(EMAIL, PASSWORD))
    }

    /** A guest from the program's start (Welcome → Continue as guest). */
    fun guest(): DashboardActivity = opened(Host.guest())

    private fun opened(activity: Activity): DashboardActivity {
        val dashboard = activity as DashboardActivity
        // Home's binding is null until its view is created; waiting for it lets callers use
        // home(dashboard)!!.binding at once.
        assertTrue(Host.waitUntil(3000) { home(dashboard)?.binding != null })
        return dashboard
    }

    /**
     * Home is found by the fragment tag "star_vpn"; another fragment under that tag gives null.
     */
    fun home(activity: DashboardActivity): HomeFragment? =
        activity.supportFragmentManager.findFragmentByTag("star_vpn") as? HomeFragment

    /** Taps the Home switch and waits until the status shows [connected]. */
    fun tapSwitch(home: HomeFragment, connected: Boolean) {
        home.binding!!.ivSwitch.performClick()
        val want = if (connected) "on" else "off"
        assertTrue("switch did not turn $want", Host.waitUntil(20_000) {
            // The switch must be enabled again as well as tagged, so it has finished its change
            // before the caller goes on.
            home.binding!!.ivSwitch.tag == want && home.binding!!.ivSwitch.isEnabled
        })
    }

    /** Runs the main looper's clock on by [ms] in one-second steps, letting answers arrive between. */
    fun pass(ms: Long, until: () -> Boolean = { false }): Boolean {
        var left = ms
        while (left > 0) {
            Host.advance(1000)
            // Each step advances one second of looper time, then waits up to 500 ms for answers;
            // pass(5000), for example, makes at most five steps and returns as soon as until
            // holds.
            if (Host.waitUntil(500) { until() }) return true
            left -= 1000
        }
        return until()
    }

    fun configFile(name: String) = File(Host.app.getExternalFilesDir("file"), name)
}
