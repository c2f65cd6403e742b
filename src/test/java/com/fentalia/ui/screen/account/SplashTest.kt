/*
 * Starts the app through the launcher for users with stored sessions and checks where the splash
 * screen sends them. Earlier sessions are created by the app's own AccountRepository against the
 * local server. The server's account state is then changed, so the splash screen's refresh decides
 * the result. The activity opened after the splash delays shows the outcome: dashboard, plans, or
 * login after a forced logout. One test uses Host.replyingServer, which gives the same reply to
 * every request, to feed one exact server response.
 */
package com.fentalia.ui.screen.account

import com.fentalia.Host
import com.fentalia.data.entity.APIResult
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.AccountRepository
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.payment.PlanActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService
import java.net.HttpURLConnection
import java.net.URL

/** The program's start for a user who has used the app before. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun fresh() {
        Host.freshViewModels()
        // A null prepare result means the VPN consent dialog is never needed.
        ShadowVpnService.setPrepareResult(null)
    }

    /** An earlier session: the app's own login stored this user's data. */
    private fun signedInBefore(email: String, password: String) {
        var result: APIResult<*>? = null
        // The callback stores the result, and the wait ends only on APIResult.Success. Any other
        // result is printed in the assertion message.
        MainScope().launch { AccountRepository(Host.app).login(email, password) { result = it } }
        assertTrue(result.toString(), Host.waitUntil { result is APIResult.Success })
    }

    private fun startAgain(): Class<*>? {
        // The app is started again from the launcher, and the class of the activity opened after
        // the splash delays is returned, or null when none opens.
        Host.launcher()
        return Host.nextAfterDelays()?.javaClass
    }

    @Test
    fun signedInUserGoesToTheDashboardWithAnActivePlanAndToThePlansWithout() {
        val server = Host.startServer()
        try {
            Host.online()
            server.seedAccount("dora@example.com", "secret123", "Business Residential VPN", 1)
            signedInBefore("dora@example.com", "secret123")
            assertEquals(DashboardActivity::class.java, startAgain())

            // the plan ended on the server meanwhile: the splash's refresh learns it
            server.seedAccount("dora@example.com", "secret123", "", 0)
            assertEquals(PlanActivity::class.java, startAgain())
            assertEquals("", PreferenceManager(Host.app).packageName)
        } finally {
            server.stop()
        }
    }

    @Test
    fun guestGoesToTheDashboard() {
        val server = Host.startServer()
        try {
            Host.online()
            // Guest mode is stored directly, without any server account.
            AccountRepository(Host.app).setGuestMode(Host.app)
            assertEquals(DashboardActivity::class.java, startAgain())
        } finally {
            server.stop()
        }
    }

    @Test
    fun authorizationFailedLogsTheUserOutToLogIn() {
        val server = Host.startServer()
        try {
            Host.online()
            server.seedAccount("erin@example.com", "secret123", "Datacenter VPN", 1)
            signedInBefore("erin@example.com", "secret123")
            val prefs = PreferenceManager(Host.app)
            // A push token is stored here to check that logging out keeps it.
            prefs.deviceToken = "push-token-1"
            // the password is reset on the web: every session of the account ends
            post(server.rewrite("https://www.provider.example/dashboard/pwreset.php"), "email=erin%40example.com")
            val link = server.outbox("erin@example.com").last().substringAfter(": ")
            post(server.rewrite(link), "password=newsecret1")
            assertEquals(0, server.account("erin@example.com")!!.activeTokens())

            Host.launcher()
            val login = Host.nextAfterDelays()
            assertEquals(LoginActivity::class.java, login?.javaClass)
            // The login screen gets the yes string as its fromLogout extra.
            assertEquals(login!!.getString(com.fentalia.R.string.yes), login.intent.getStringExtra("fromLogout"))
            // The logout clears the token and email and sets isFromLogout, but the push token
            // stays.
            assertEquals("", prefs.authToken)
            assertEquals("", prefs.email)
            assertTrue(prefs.isFromLogout)
            assertEquals("push-token-1", prefs.deviceToken)
            // Log in after a logout fetches the configs of all four protocols again
            assertTrue(Host.waitUntil {
                prefs.awgDefaultFileData.isNotEmpty() && prefs.defaultTCPFileData.isNotEmpty() && prefs.defaultUDPFileData.isNotEmpty()
            })
        } finally {
            server.stop()
        }
    }

    /** The refresh refused as "authorization failed" (in its own case) with the session still stored: the splash moves on. */
    @Test
    fun authorizationFailedWithTheSessionStillStoredMovesOn() {
        // Every request gets the same "authorization failed" error, and the token is set directly
        // with no package name stored, so the splash screen goes on to the plans.
        val http = Host.replyingServer { """{"result":"error","message":"authorization failed"}""" }
        try {
            Host.online()
            PreferenceManager(Host.app).authToken = "token-1"
            Host.launcher()
            assertEquals(PlanActivity::class.java, Host.nextAfterDelays(10_000)?.javaClass)
        } finally {
            http.stop(0)
        }
    }

    /**
     * Redirects are not followed, so a 3xx reply counts as success because the status only has to
     * be between 200 and 399.
     */
    private fun post(url: String, form: String) {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.instanceFollowRedirects = false
        c.outputStream.use { it.write(form.toByteArray()) }
        assertTrue(c.responseCode in 200..399)
        c.disconnect()
    }
}
