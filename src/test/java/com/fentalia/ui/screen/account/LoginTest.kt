/*
 * Tests login against the local server's seeded accounts. A wrong password shows the server's
 * message and leaves the form ready to try again. A correct password opens the dashboard, or the
 * plans screen when the account has an empty package name and 0. The form checks run in the
 * activity alone, with no server. The forgot-password link opens the server's reset page in
 * WebViewLoadActivity. Each test stops its server in finally.
 */
package com.fentalia.ui.screen.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fentalia.Host
import com.fentalia.R
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.payment.PlanActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun fresh() {
        // Clears the view models left by an earlier test.
        Host.freshViewModels()
        // A null result means VPN consent is treated as already given.
        ShadowVpnService.setPrepareResult(null)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * The screen is reached from the welcome screen by its button, as a user would reach it, and
     * Host.next() returns the activity that was started.
     */
    private fun loginScreen(): Activity {
        Host.welcome().click(R.id.btnLogin)
        return Host.next() as LoginActivity
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessageAndTheRightOneOpensTheDashboard() {
        val server = Host.startServer()
        try {
            Host.online()
            // This account has a package name and 1, while the plan-less account below has an
            // empty name and 0.
            server.seedAccount("bob@example.com", "secret123", "Datacenter VPN", 1)
            val login = loginScreen()
            login.type(R.id.edtEmail, "bob@example.com")
            // The password differs by its last character only, so the email check passes and only
            // the password is refused.
            login.type(R.id.edtPassword, "secret124")
            login.click(R.id.btnLogin)
            // The server's own message is shown word for word.
            assertTrue(Host.waitUntil { Host.texts(login).contains("Email or password is invalid") })
            // After a refused login, the button label is restored, the spinner is hidden, nothing
            // is started and no token is stored.
            assertEquals(login.getString(R.string.login), login.findViewById<Button>(R.id.btnLogin)!!.text)
            assertEquals(View.GONE, login.findViewById<View>(R.id.progressBar)!!.visibility)
            assertNull(shadowOf(Host.app).nextStartedActivity)
            assertEquals("", PreferenceManager(Host.app).authToken)

            login.type(R.id.edtPassword, "secret123")
            login.click(R.id.btnLogin)
            assertEquals(DashboardActivity::class.java, Host.next()?.javaClass)
            val prefs = PreferenceManager(Host.app)
            assertEquals("Datacenter VPN", prefs.packageName)
            // Exactly one token is active, so the refused attempt created none.
            assertEquals(1, server.account("bob@example.com")!!.activeTokens())
        } finally {
            server.stop()
        }
    }

    @Test
    fun aUserWithoutAnActivePlanGoesToThePlans() {
        val server = Host.startServer()
        try {
            Host.online()
            server.seedAccount("carol@example.com", "secret123", "", 0)
            val login = loginScreen()
            login.type(R.id.edtEmail, "carol@example.com")
            login.type(R.id.edtPassword, "secret123")
            login.click(R.id.btnLogin)
            assertEquals(PlanActivity::class.java, Host.next()?.javaClass)
        } finally {
            server.stop()
        }
    }

    @Test
    fun formChecksEmailFirstThenPasswordLength() {
        val login = Host.start(Intent(Host.app, LoginActivity::class.java))
        val email = login.findViewById<TextInputLayout>(R.id.tlEmail)!!
        val password = login.findViewById<TextInputLayout>(R.id.tlPassword)!!
        login.type(R.id.edtEmail, "bob@example")
        login.type(R.id.edtPassword, "short")
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.error_invalid_email), email.error)
        assertEquals(null, password.error)
        login.type(R.id.edtEmail, "bob@example.com")
        assertTrue(!email.isErrorEnabled)
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.error_min_max_psw, 8, 20), password.error)
        login.type(R.id.edtPassword, "p".repeat(21))
        assertTrue(!password.isErrorEnabled)
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.error_min_max_psw, 8, 20), password.error)
        assertNull(shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun forgotPasswordOpensTheResetPageTheServerServes() {
        val server = Host.startServer()
        try {
            Host.online()
            loginScreen().click(R.id.tvForgotPassword)
            val web = Host.next() as WebViewLoadActivity
            assertEquals(web.getString(R.string.forgott_password), web.binding.tvTitle.text)
            val url = shadowOf(web.binding.webView).lastLoadedUrl
            // server.rewrite maps the public address onto the local server, and the web view must
            // load exactly that rewritten URL.
            assertEquals(server.rewrite("https://www.provider.example/dashboard/pwreset.php"), url)
            // Fetching the loaded URL directly shows that the server really serves the reset page.
            val page = java.net.URL(url).readText()
            assertTrue(page, page.contains("Reset your password"))
        } finally {
            server.stop()
        }
    }
}
