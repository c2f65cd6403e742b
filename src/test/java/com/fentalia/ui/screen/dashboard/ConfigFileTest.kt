package com.fentalia.ui.screen.dashboard

import android.view.View
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.util.constant.FileConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6, job 4: ConfigFileActivity, opened from the Settings tab. */
@RunWith(RobolectricTestRunner::class)
class ConfigFileTest {
    private lateinit var server: backend.BackendServer

    @Before
    fun setUp() {
        server = DashboardStart.setUp()
    }

    @After
    fun tearDown() = server.stop()

    /** With no WireGuard config on the device it is downloaded, filled in for the slot and shown. */
    @Test
    fun downloadsTheMissingWireGuardConfigAndShowsIt() {
        val dashboard = DashboardStart.signedIn(server)
        val file = DashboardStart.configFile(FileConstant.WG_CONFIG)
        file.delete()
        dashboard.findViewById<View>(R.id.navSettings)!!.performClick()
        Host.waitUntil(1000) { false }
        dashboard.findViewById<View>(R.id.cvConfigFile)!!.performClick()
        val screen = Host.next() as ConfigFileActivity
        assertEquals(View.VISIBLE, screen.binding.progressBar.visibility)

        assertTrue(Host.waitUntil { file.exists() && file.length() > 0 })
        Host.advance(10_000)
        val shown = screen.binding.tvConfig.text.toString()
        val key = server.account(DashboardStart.EMAIL)!!.slots[0].wgPrivateKey()
        assertTrue(shown, shown.contains("[Interface]") && shown.contains("PrivateKey = $key"))
        assertFalse(shown, shown.contains("{wgprivatekey}"))
        assertEquals(View.GONE, screen.binding.progressBar.visibility)
    }
}
