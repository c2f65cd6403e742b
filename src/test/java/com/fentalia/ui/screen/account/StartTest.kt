/*
 * Follows the app from its launcher: the first activity must be the splash screen, and after 3.5
 * seconds of looper time the next one must be Welcome, with the log-in and sign-up texts and a
 * three-page intro slider with one dot per page. The server is stopped in finally even when an
 * assertion fails.
 */
package com.fentalia.ui.screen.account

import com.fentalia.Host
import com.fentalia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun newUserReachesWelcomeWithItsButtons() {
        val server = Host.startServer()
        try {
            Host.online()
            val splash = Host.launcher()
            assertEquals(SplashActivity::class.java, splash.javaClass)
            Host.advance(3500)
            val welcome = Host.next() as WelcomeActivity
            val texts = Host.texts(welcome)
            assertTrue(texts.toString(), texts.contains(welcome.getString(R.string.login)))
            assertTrue(texts.toString(), texts.contains(welcome.getString(R.string.signup)))
            assertEquals(3, welcome.binding.vpIntroSlider.adapter!!.count)
            assertEquals(3, welcome.binding.dotIndicator.childCount)
        } finally {
            server.stop()
        }
    }
}
