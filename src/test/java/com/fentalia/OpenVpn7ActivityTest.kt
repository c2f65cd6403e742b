/*
 * Starts openVpn7Activity directly and checks that it adds an OpenVpnFragment tagged "OpenVpn"
 * whose view sits inside R.id.container. It also checks that the connect button's label is among
 * the visible texts, so the button is really shown and not just present.
 */
package com.fentalia

import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenVpn7ActivityTest {
    @Test
    fun opensAndShowsTheOpenVpnFragment() {
        val activity = Host.start(Intent(Host.app, openVpn7Activity::class.java)) as openVpn7Activity
        val fragment = activity.supportFragmentManager.findFragmentByTag("OpenVpn")
        assertTrue(fragment is OpenVpnFragment)
        assertEquals(R.id.container, (fragment!!.requireView().parent as android.view.View).id)
        val connect = fragment.requireView().findViewById<Button>(R.id.btnConnect)!!
        assertTrue(Host.texts(activity).contains(connect.text.toString()))
    }
}
