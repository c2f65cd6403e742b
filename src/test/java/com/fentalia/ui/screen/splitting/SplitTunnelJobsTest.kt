/*
 * Tests split tunnelling from the Settings tab on a device where three extra launcher apps are
 * registered: listing, searching, choosing a mode, storing the chosen package names and writing
 * them into the next WireGuard config. The account is seeded inside settings(), not in setUp, so
 * each test can pick its plan; that helper then signs in and opens the Settings tab. rows lays out
 * the screen's app list at a fixed size so its rows exist, and names reads their labels. The mode
 * and selection are checked in PreferenceManager, and the connected tunnel's config shows how they
 * are applied.
 */
package com.fentalia.ui.screen.splitting

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.fentalia.Application
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.dashboard.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** Split tunnelling, from the program's start (signed in → Settings → Split tunneling). */
@RunWith(RobolectricTestRunner::class)
class SplitTunnelJobsTest {
    private lateinit var server: BackendServer
    private val email = "kim.park@mail.test"
    private val password = "secret123"
    private val pref get() = PreferenceManager(Host.app)

    @Before
    fun setUp() {
        Host.freshViewModels()
        ShadowVpnService.setPrepareResult(null)
        server = Host.startServer()
        Host.online()
        // Apps installed on the device besides this one.
        for ((pkg, label) in listOf("com.example.maps" to "Maps", "com.example.mail" to "Mail", "org.example.chess" to "Chess")) {
            // Each app is registered as a result for the launcher intent, with a package name,
            // activity name, application info and label, so it shows up among the installed apps.
            shadowOf(Host.app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg } }
                    nonLocalizedLabel = label
                })
        }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Takes the plan name; "Free VPN" leads to the refusal tested below.
     */
    private fun settings(pkg: String): DashboardActivity {
        server.seedAccount(email, password, pkg, 1)
        val dash = Host.signIn(email, password) as DashboardActivity
        Host.tab(dash, R.id.navSettings)
        return dash
    }

    /**
     * The list is measured and laid out at 1080 by 5000 pixels so every row is created; without
     * this childCount would be zero.
     */
    private fun rows(screen: SplittingTunnelActivity): List<View> {
        val rv = screen.binding.rvAppList
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(screen: SplittingTunnelActivity) = rows(screen).map { it.findViewById<TextView>(R.id.tvAppText)!!.text.toString() }

    @Test
    fun listsAppsSearchesStoresTheModeAndTheNextConfigExcludesTheSelectedApp() {
        val dash = settings("Datacenter VPN")
        dash.findViewById<View>(R.id.cvsplitTunnel)!!.performClick()
        val screen = Host.next() as SplittingTunnelActivity
        assertTrue(Host.waitUntil { names(screen).size == 3 })
        // The three apps are expected in label order, whatever order they were registered in.
        assertEquals(listOf("Chess", "Mail", "Maps"), names(screen))
        // All apps use the VPN: nothing to tick.
        assertTrue(screen.binding.rbAllAppUse.isChecked)
        // In all-apps mode the row's checkbox is GONE.
        assertEquals(View.GONE, rows(screen)[0].findViewById<View>(R.id.checkBoxSplit)!!.visibility)

        // "MA" matches both Mail and Maps, so the search ignores case; "org.example" matches only
        // Chess, so package names are searched too.
        screen.binding.edtAppSearch.setText("MA")
        assertEquals(listOf("Mail", "Maps"), names(screen))
        screen.binding.edtAppSearch.setText("org.example")
        assertEquals(listOf("Chess"), names(screen))
        // Clearing the search brings back the full list before rows are clicked.
        screen.binding.edtAppSearch.setText("")

        // All apps but the selected ones.
        screen.binding.rbSelectedAppNotUse.performClick()
        rows(screen).first { it.findViewById<TextView>(R.id.tvAppText)!!.text == "Maps" }
            .findViewById<CheckBox>(R.id.checkBoxSplit)!!.performClick()
        // Ticking Maps stores its package name, not its label, and the exclude mode sets
        // isAppExcluded.
        assertEquals("com.example.maps", pref.selectedAppNames)
        assertTrue(pref.isAppExcluded)

        // Only the selected ones, then all apps again.
        screen.binding.rbSelectedAppUse.performClick()
        assertFalse(pref.isAppExcluded)
        // Changing the mode keeps the stored selection and only flips isAppExcluded.
        assertEquals("com.example.maps", pref.selectedAppNames)
        // Back to exclude mode before leaving, so the config below lists Maps as excluded.
        screen.binding.rbSelectedAppNotUse.performClick()

        // The next connect writes the choice into the config.
        screen.binding.ivBack.performClick()
        val home = Host.tab(dash, R.id.navFentaLia) as HomeFragment
        assertTrue(Host.waitUntil { home.binding != null })
        home.binding!!.ivSwitch.performClick()
        assertTrue(Host.waitUntil(20_000) { Application.getBackend().runningTunnelNames.isNotEmpty() })
        val tunnel = Application.tunnelManager.getTunnels().single()
        // The exclude mode puts the package into excludedApplications and leaves
        // includedApplications empty.
        assertTrue(tunnel.config!!.getInterface().excludedApplications.contains("com.example.maps"))
        assertTrue(tunnel.config!!.getInterface().includedApplications.isEmpty())

        // Back on the screen, "all apps" drops the selection.
        Host.tab(dash, R.id.navSettings)
        dash.findViewById<View>(R.id.cvsplitTunnel)!!.performClick()
        val again = Host.next() as SplittingTunnelActivity
        // Reopening the screen restores the stored exclude mode.
        assertTrue(again.binding.rbSelectedAppNotUse.isChecked)
        // The ticked row appears only once the list has loaded, hence the wait.
        assertTrue(Host.waitUntil { rows(again).any { it.findViewById<CheckBox>(R.id.checkBoxSplit)!!.isChecked } })
        again.binding.rbAllAppUse.performClick()
        // Choosing all apps again clears the stored selection to an empty string.
        assertEquals("", pref.selectedAppNames)
    }

    @Test
    fun refusedOnTheFreePlan() {
        val dash = settings("Free VPN")
        dash.findViewById<View>(R.id.cvsplitTunnel)!!.performClick()
        // On the free plan the row shows the not-available message instead of opening the screen.
        assertTrue(Host.shows(dash, dash.getString(R.string.this_feature_not_availaible)))
        // A null next activity proves that no split-tunnel screen was started.
        assertEquals(null, shadowOf(Host.app).nextStartedActivity)
    }
}
