/*
 * Runs ServerPingService against the local server from Host.startServer and checks the foreground
 * notification, the ping text and STOP. The access point is stored in preferences before the
 * service starts, so the service reads it from there. The server is stopped in finally so that a
 * failed assertion does not leave it running for later tests.
 */
package com.fentalia.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.fentalia.Host
import com.fentalia.data.enum_.Actions
import com.fentalia.data.local.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The service a tunnel's coming up (or the boot restore) starts: it goes foreground at once on
 * its channel, pings the server in use into its notification, and STOP ends it.
 */
@RunWith(RobolectricTestRunner::class)
class ServerPingServiceTest {
    @Test
    fun startShowsTheConnectionAndThePingAndStopEndsIt() {
        val server = Host.startServer()
        try {
            // This value is read from preferences, so it must be stored before the START command
            // is delivered.
            PreferenceManager(Host.app).accessPoint = "us1.vpn.example"
            val controller = Robolectric.buildService(
                ServerPingService::class.java,
                Intent(Host.app, ServerPingService::class.java).setAction(Actions.START.name)
            )
            val service = controller.create().startCommand(0, 1).get()
            // This is read straight after startCommand with no waiting, so the service must call
            // startForeground while it handles START.
            val foreground = shadowOf(service).lastForegroundNotification
            assertEquals(ServerPingService.CHANNEL_ID, foreground.channelId)

            val manager = Host.app.getSystemService(NotificationManager::class.java)
            // Each call reads the posted notification again and returns null until one with
            // NOTIFICATION_ID exists. The assertion prints the last text it saw if the wait fails.
            fun text() = shadowOf(manager).getNotification(ServerPingService.NOTIFICATION_ID)
                ?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            // The ping result arrives later than the foreground call, so this polls until the text
            // begins with the response phrase.
            assertTrue(text(), Host.waitUntil { text()?.startsWith("Server responds in") == true })

            service.onStartCommand(Intent(Host.app, ServerPingService::class.java).setAction(Actions.STOP.name), 0, 2)
            // STOP has to both stop the service and take it out of the foreground.
            assertTrue(shadowOf(service).isStoppedBySelf)
            assertTrue(shadowOf(service).isForegroundStopped)
        } finally {
            server.stop()
        }
    }
}
