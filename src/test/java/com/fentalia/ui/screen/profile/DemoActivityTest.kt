/*
 * Checks that DemoActivity's review button asks for a review at most once a day. The first tap,
 * with the review flow failing, shows a fallback dialog, and a second tap the same day only shows
 * a toast.
 */
package com.fentalia.ui.screen.profile

import android.content.Intent
import com.fentalia.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DemoActivityTest {
    @Test
    fun reviewIsAskedAtMostOnceADayWithTheFallbackDialogWhenTheFlowFails() {
        val activity = Host.start(Intent(Host.app, DemoActivity::class.java)) as DemoActivity

        // No Play Store here: the review flow fails and the fallback dialog shows.
        activity.binding.btnReview.performClick()
        Host.waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)

        // A second tap on the same day does not ask again.
        dialog.dismiss()
        activity.binding.btnReview.performClick()
        // Two seconds pass, so a wrongly started second flow would have shown a new dialog; the
        // latest dialog must still be the dismissed one.
        Host.waitUntil(2000) { false }
        assertEquals("not the right time ", ShadowToast.getTextOfLatestToast())
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }
}
