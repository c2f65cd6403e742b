/*
 * Runs a foreground service that keeps a native client running and is controlled through intent
 * actions. It also posts one notification with id 2 that invites the user to connect.
 * onStartCommand builds the preference wrapper, posts the foreground notification, then dispatches
 * on the action. startService launches the native client once and takes a timed wake lock;
 * stopService reverses both and leaves the foreground state. The preference flags
 * isWebSocketConnected, isWebSocketNotify and isStopWebSocket are shared state that must match the
 * native client across restarts of the service.
 */
package com.fentalia.service

import android.Manifest
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.fentalia.R
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.ui.screen.account.SplashActivity
import com.fentalia.util.Log
import java.io.File

class NDKService : Service() {
    /**
     * Set only in startService; released in stopService and in the isStopWebSocket branch of
     * onDestroy.
     */
    var wakeLock: PowerManager.WakeLock? = null
    lateinit var mNotificationManager: NotificationManager
    /**
     * Assigned in onStartCommand, not onCreate, so startService, stopService and
     * createNotification throw UninitializedPropertyAccessException if they run before the first
     * start command.
     */
    lateinit var pref: PreferenceManager


    companion object {
        /**
         * Runs when the class is first initialized, so the native library is loaded before any
         * instance can call startWSClient or stopWSClient.
         */
        init {
            System.loadLibrary("myapplication")
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        pref = PreferenceManager(applicationContext)
        // Posting first means every action, STOP included, begins from the foreground state, which
        // stopService and stopNotification then remove.
        createNotification()
        // A null intent, as after a sticky restart, gives a null action that matches no branch, so
        // only the notification is posted.
        intent?.action.let {
            when (it) {
                "START" -> startService()
                "STOP" -> stopService()
                "STARTNOTIFICATION" -> createNotification()
                "STOPNOTIFICATION" -> stopNotification()
            }
        }
        // Asks the system to recreate the service after it is killed; the recreated service gets a
        // null intent.
        return START_STICKY
    }


    /**
     * Left empty, so removing the app's task stops neither the native client nor the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
    }

    override fun onDestroy() {
        try {
            // Teardown runs only when isStopWebSocket is set, and the flag is cleared first so one
            // stop request acts once. super.onDestroy is reached only on this path.
            if (PreferenceManager(this).isStopWebSocket) {
                PreferenceManager(this).isStopWebSocket = false
                setNDKServiceState(this, ServiceState.STOPPED)
                try {
                    // Clearing both flags after stopping lets a later START launch the client
                    // again.
                    if (PreferenceManager(this).isWebSocketConnected) {
                        stopWSClient()
                        PreferenceManager(this).isWebSocketConnected = false
                        PreferenceManager(this).isWebSocketNotify = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (wakeLock?.isHeld == true) {
                        wakeLock?.release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                super.onDestroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun startService() {
        // Start the service
        setNDKServiceState(this, ServiceState.STARTED)
        createNotification()
        // This guard keeps repeated START actions from launching a second native client. Only
        // stopService and onDestroy clear it.
        if (!pref.isWebSocketConnected) {
            // The native client gets an absolute path to log.txt inside the app cache directory.
            val logPath = File(cacheDir,"log.txt").absolutePath
            startWSClient(logPath)
            pref.isWebSocketConnected = true
            val powerManager = (getSystemService(POWER_SERVICE) as PowerManager)
            // The timeout of 2*60*1000 = 120000 ms makes the lock release itself if no stop
            // arrives, so the CPU is held awake only for the first two minutes.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NDKEndlessService::lock").apply {
                acquire(2*60*1000L /*2 minutes*/)
            }
        }
    }


    fun stopService() {
        // The state is set before teardown, so it reads STOPPED even if a later step throws. The
        // catch swallows any exception, and stopSelf is then skipped.
        setNDKServiceState(this, ServiceState.STOPPED)
        try {
            if (pref.isWebSocketConnected) {
                stopWSClient()
                pref.isWebSocketConnected = false
                pref.isWebSocketNotify = false
            }
            // A lock whose timeout has expired is no longer held, and releasing it again would
            // throw, hence the isHeld check.
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
            // Below O the boolean overload is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
            stopSelf()
        } catch (ignored: Exception) {
        }
    }


    private external fun startWSClient(logPath:String)
    private external fun stopWSClient()

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        // The system calls this when the dataSync foreground type set in createNotification passes
        // its time limit. Stopping here ends the client and the foreground state.
        stopService()

    }

    /**
     * Removes the notification and ends the service without touching the native client or its
     * flags. onDestroy stops the client only if isStopWebSocket is set.
     */
    fun stopNotification() {
        try {
            mNotificationManager.cancel(2)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                } else {
                    stopForeground(true)
                }
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
            stopSelf()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    fun createNotification() {
        val notification: Notification
        val notificationChannelId = "NDK_SERVICE_CHANNEL"
        // Channels exist only from API 26. Creating an existing channel id again updates it
        // instead of adding a second one, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notificationChannelId, "NDK Service channel",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "Free VPN Service channel"
            channel.setSound(null, null)
            channel.enableVibration(false)
            mNotificationManager.createNotificationChannel(channel)
        }
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                this, 0,
                Intent(this, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        val stopIntent: Intent =
            Intent(this, SplashActivity::class.java)
        stopIntent.putExtra("stopIntent", "SERVICE STOP INTENT")
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, notificationChannelId)
        builder.setContentTitle("FentaLia Tap to connect")
        builder.setContentText("Your data may be at risk")
        builder.setContentIntent(pendingIntent)
        builder.setTicker("Your data may be at risk")
        builder.setVibrate(longArrayOf(0))
        builder.setSmallIcon(R.drawable.notification_icon_transparent)
        builder.setLargeIcon(BitmapFactory.decodeResource(resources,R.mipmap.ic_launcher))
        builder.setAutoCancel(true)
        builder.setSound(null)
        builder.setSilent(true)
        builder.setOngoing(true)
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setNotificationSilent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationChannelId)
        }
        notification = builder.build()
        try {
            // From Q the type is passed explicitly. The platform throws if the service does not
            // declare that type in its manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(
                    this,
                    2,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                // No need to call startForeground with type for earlier versions
                startForeground(2, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // From S, starting from the background is refused with
            // ForegroundServiceStartNotAllowedException. It is only logged, and the method still
            // goes on to post the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (e is ForegroundServiceStartNotAllowedException) {
                    // App not in a valid state to start the foreground service
                    Log.e(
                        "NdkService",
                        "App not in a valid state to start foreground service \n (e.g. started from bg)"
                    )
                }
            }
        }
        // Without the permission the method records that nothing was shown and returns before both
        // the notify call and the VPN check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            pref.isWebSocketNotify = false
            return
        }
        pref.isWebSocketNotify = true
        try {
            mNotificationManager.notify(2, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The prompt is withdrawn when either of the first two connection flags is set, or when
        // the current protocol is neither of the two VPNProtocol values and isOpenVPNConnected is
        // set. For example, protocol WIREGUARD with only isOpenVPNConnected true keeps the
        // notification.
        if (pref.isWireGuardConnected || pref.isAwgConnected || ((pref.currentVpnProtocol !=
                VPNProtocol.WIREGUARD.value && pref.currentVpnProtocol != VPNProtocol.AMNEZIA_WG.value) && pref.isOpenVPNConnected)) {
            try {
                mNotificationManager.cancel(2)
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                    } else {
                        stopForeground(true)
                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }


}
