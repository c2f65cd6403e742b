package com.fentalia.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.Actions
import com.fentalia.data.local.PreferenceManager
import com.fentalia.data.repository.VpnRepository
import com.fentalia.ui.screen.account.SplashActivity
import com.fentalia.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground service that runs while a WireGuard or AmneziaWG tunnel is up. It is started with
 * START (startForegroundService) when a tunnel comes up and stopped with stopService when it goes
 * down. It shows the connection notification on channel "SERVICE_CHANNEL" and pings the server in
 * use (PreferenceManager.accessPoint) every minute, showing the round trip in the notification.
 */
class ServerPingService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pingJob: Job? = null
    private lateinit var notificationManager: NotificationManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == Actions.STOP.name) {
            stopPinging()
            return START_NOT_STICKY
        }
        // Called for every start request, so startForegroundService is always answered in time.
        startInForeground(buildNotification("Your connection is protected"))
        // A repeated START keeps the loop that already runs.
        if (pingJob?.isActive != true) {
            pingJob = scope.launch {
                while (isActive) {
                    ping()
                    delay(PING_INTERVAL_MS)
                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * One HEAD request to the server; the result replaces the notification's text.
     */
    private fun ping() {
        val host = PreferenceManager(this).accessPoint
        if (host.isBlank()) return
        VpnRepository(application).pingServer(host) { result ->
            val text = when (result) {
                is APIResult.Success -> "Server responds in ${result.data.speed.toLong()} ms"
                else -> "Server does not respond"
            }
            Log.d(TAG, "ping $host: $text")
            notificationManager.notify(NOTIFICATION_ID, buildNotification(text))
        }
    }

    private fun buildNotification(text: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "VPN Service channel",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "VPN connection status"
            channel.setSound(null, null)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, SplashActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("FentaLia VPN connected")
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.notification_icon_transparent)
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    private fun startInForeground(notification: Notification) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(
                    this,
                    NOTIFICATION_ID,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            // e.g. ForegroundServiceStartNotAllowedException when started from the background
            Log.e(TAG, "startForeground: ${e.message}")
        }
    }

    private fun stopPinging() {
        pingJob?.cancel()
        pingJob = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * The data-sync time limit (Android 15) ends the service like a STOP.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        stopPinging()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ServerPingService"
        const val CHANNEL_ID = "SERVICE_CHANNEL"
        const val NOTIFICATION_ID = 1
        const val PING_INTERVAL_MS = 60_000L
    }
}
