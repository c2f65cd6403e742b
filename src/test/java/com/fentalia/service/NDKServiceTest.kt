/*
 * Drives one NDKService instance from START to STOP under Robolectric and checks what each command
 * changes: the cache log, the shared preference flag, the wake lock and the notification. START
 * goes through the ServiceController, so onCreate runs before the command. STOP is delivered by
 * calling onStartCommand on that same instance, so every STOP check looks at the object that took
 * the lock and posted the notification. The start line is polled because it appears later, but the
 * stop effects are asserted at once, so STOP must complete them before it returns.
 */
package com.fentalia.service

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import com.fentalia.Host
import com.fentalia.data.enum_.Actions
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.account.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * NDKService START runs the native client (its log file grows) and shows the notification,
 * which opens the splash; STOP stops the client and the service.
 */
@RunWith(RobolectricTestRunner::class)
class NDKServiceTest {
    @Test
    fun startRunsTheClientWithItsNotificationAndStopEndsIt() {
        // The permission is granted before the service is built, so it is in place when the
        // notification is posted.
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildService(NDKService::class.java, Intent(Host.app, NDKService::class.java).setAction(Actions.START.name))
        // create() runs onCreate, then startCommand(0, 1) delivers the START intent with flags 0
        // and start id 1; get() returns the live service for the later direct calls.
        val service = controller.create().startCommand(0, 1).get()
        val log = File(service.cacheDir, "log.txt")
        // The test fails if the log never shows the start line while Host.waitUntil keeps
        // checking.
        assertTrue(Host.waitUntil { log.exists() && log.readText().contains("wsclient started") })
        assertTrue(PreferenceManager(Host.app).isWebSocketConnected)
        assertTrue(service.wakeLock!!.isHeld)

        val manager = Host.app.getSystemService(NotificationManager::class.java)
        // Id 2 is the posted notification, and the next assertion requires it to be the same one
        // given to startForeground.
        val notification = shadowOf(manager).getNotification(2)
        assertNotNull(notification)
        assertEquals(notification, shadowOf(service).lastForegroundNotification)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component!!.className)
        // Starting the saved intent proves it actually resolves to SplashActivity, not only that
        // it names the class.
        assertEquals(SplashActivity::class.java, Host.start(opens).javaClass)

        // Start id 2 follows the first command's id 1, and nothing after this call waits.
        service.onStartCommand(Intent(Host.app, NDKService::class.java).setAction(Actions.STOP.name), 0, 2)
        assertTrue(log.readText().contains("wsclient stopped"))
        assertFalse(PreferenceManager(Host.app).isWebSocketConnected)
        assertFalse(service.wakeLock!!.isHeld)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Stopping also removes notification 2 from the manager.
        assertNull(shadowOf(manager).getNotification(2))
    }
}
