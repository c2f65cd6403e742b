/*
 * Robolectric test that starts `NodeTestActivity` directly after a connect from the home screen
 * and checks that it shows the WireGuard config file. It compares the shown text with the file
 * itself and checks for the endpoint of the first server by RTT.
 */
package com.fentalia.ui.screen.dashboard

import android.content.Intent
import com.fentalia.Host
import com.fentalia.util.constant.FileConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** NodeTestActivity (a screen nothing starts) shows the WireGuard config file. */
@RunWith(RobolectricTestRunner::class)
class NodeTestActivityTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = DashboardStart.setUp()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun showsTheWireGuardConfigOfTheLastConnect() {
        val dashboard = DashboardStart.signedIn(server)
        val home = DashboardStart.home(dashboard)!!
        // Connects first, so a WireGuard config file exists to be shown.
        DashboardStart.tapSwitch(home, connected = true)

        val screen = Host.start(Intent(dashboard, NodeTestActivity::class.java)) as NodeTestActivity
        val text = screen.binding.tvFileDetail.text.toString()
        assertEquals(DashboardStart.configFile(FileConstant.WG_CONFIG).readText(), text)
        // The endpoint line holds the host of the home view model's first server-RTT entry,
        // followed by a colon and the port.
        assertTrue(text, text.contains("Endpoint = ${home.dashboardViewModel.serverRtt[0].endPoint}:"))
    }
}
