/*
 * Checks WebViewLoadActivity, which picks a title and an address from its "webViewLoad" extra. One
 * test walks every page key and checks the title, the loaded address and that the content behind
 * that address really answers with a heading. The other drives the WebViewClient by hand to check
 * two things: the view stays hidden until a page finishes, and only the password-reset
 * confirmation address closes the screen, after the forgot_duration resource.
 */
package com.fentalia.ui.screen.account

import android.content.Intent
import android.view.View
import com.fentalia.Host
import com.fentalia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebViewLoadTest {
    /**
     * Starts the activity directly with the page key, skipping the screens that lead to it.
     */
    private fun open(page: String) =
        Host.start(Intent(Host.app, WebViewLoadActivity::class.java).putExtra("webViewLoad", page)) as WebViewLoadActivity

    @Test
    fun eachPageLoadsItsAddressUnderItsTitleAndTheAddressAnswers() {
        val server = Host.startServer()
        try {
            val pages = listOf(
                Triple("forgotPassword", R.string.forgott_password, server.rewrite("https://www.provider.example/dashboard/pwreset.php")),
                Triple("support", R.string.support, server.rewrite("https://www.provider.example/dashboard/supporttickets.php")),
                Triple("termsAndCondition", R.string.terms_and_conditions, server.rewrite("https://www.provider.example/terms-of-service/")),
                Triple("privacyPolicy", R.string.privacy_policy, server.rewrite("https://www.provider.example/privacy-policy/")),
                Triple("mockInstruction", R.string.dialog_instruction, "file:///android_asset/mock.html"),
                Triple("killSwitchInfo", R.string.android_native_kill_switch, "file:///android_asset/kill_switch.html"),
            )
            for ((page, title, url) in pages) {
                val web = open(page)
                assertEquals(page, web.getString(title), web.binding.tvTitle.text.toString())
                assertEquals(page, url, shadowOf(web.binding.webView).lastLoadedUrl)
                // Asset pages are read from the app's own assets, since no server serves them; the
                // others are fetched over HTTP and must answer 200.
                val html = if (url.startsWith("file:///android_asset/"))
                    Host.app.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
                else (URL(url).openConnection() as HttpURLConnection).run {
                    assertEquals(page, 200, responseCode)
                    inputStream.bufferedReader().readText()
                }
                assertTrue(page, html.contains("<h1>"))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aFinishedPageIsShownAndTheResetConfirmationClosesAfterTheForgotDuration() {
        val server = Host.startServer()
        try {
            val web = open("forgotPassword")
            val view = web.binding.webView
            assertEquals(View.INVISIBLE, view.visibility)
            val client = shadowOf(view).webViewClient
            // Nothing really loads under Robolectric, so the first page's finish is reported by
            // hand with the address it was given.
            client.onPageFinished(view, shadowOf(view).lastLoadedUrl)
            assertEquals(View.VISIBLE, view.visibility)
            assertEquals(View.GONE, web.binding.progressAnimation.visibility)
            Host.advance(5000)
            // Five seconds after an ordinary page finishes, the screen is still open: only the
            // confirmation address starts the close timer.
            assertFalse(web.isFinishing)

            client.onPageFinished(view, server.rewrite("https://www.provider.example/dashboard/index.php?rp=/password/reset/email/validate"))
            // The close time is checked on both sides: 100 ms before forgot_duration the screen
            // stays, and 200 ms later, 100 ms past it, it is finishing.
            Host.advance(web.resources.getInteger(R.integer.forgot_duration) - 100L)
            assertFalse(web.isFinishing)
            Host.advance(200)
            assertTrue(web.isFinishing)
        } finally {
            server.stop()
        }
    }
}
