package com.fentalia.ui.screen.account

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.UiModeManager
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.fentalia.R
import com.fentalia.data.entity.APIResult
import com.fentalia.data.enum_.VPNProtocol
import com.fentalia.data.local.PreferenceManager
import com.fentalia.databinding.ActivitySplashBinding
import com.fentalia.ui.screen.dashboard.DashboardActivity
import com.fentalia.ui.screen.payment.PlanActivity
import com.fentalia.ui.screen.viewmodel.account.AccountViewModel
import com.fentalia.ui.screen.viewmodel.dashboard.DashboardViewModel
import com.fentalia.ui.screen.viewmodel.profile.ProfileViewModel
import com.fentalia.util.constant.FileConstant
import com.fentalia.util.helper.Helper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Splash for TV and phone that runs the startup checks, holds the screen for at least 3 seconds,
 * and then routes to Welcome, Plan or Dashboard.
 */
class SplashActivity : AppCompatActivity() {
    var pingStatus:Int=0
    var dashboardStatus:Int=0
    private var startupStep = 1
    val logTag = "SplashActivity"
    private val job = SupervisorJob()
    val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    private val scope = CoroutineScope(coroutineContext)
    var downloadId: Long = 0
    private var countDownTimer: CountDownTimer? = null
    /** Posts the delayed moves to the next screen; onDestroy drops what is still pending. */
    private val handler = Handler(Looper.getMainLooper())
    var elapsedMs = 0 // total time elapsed in milliseconds
    private lateinit var binding: ActivitySplashBinding
    var planCalled=false
    var accountStatus:Int=0
    private lateinit var accountViewModel: AccountViewModel
    private lateinit var dashboardViewModel:DashboardViewModel
    private lateinit var profileViewModel: ProfileViewModel



    fun initViewModels() {
        // Registered before the config download is queued in init(), so its completion broadcast
        // can't arrive before the receiver exists. Unregistered in onDestroy.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        accountViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        dashboardViewModel = ViewModelProvider(this)[DashboardViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        // elapsedMs gains 1000 per tick, so it measures splash time in whole seconds. Cancelling
        // the timer in moveOn or scheduleOpenPlanDelayed freezes it.
        countDownTimer = object : CountDownTimer(30000, 1000) { // 30s total, tick every 1s
            override fun onTick(millisUntilFinished: Long) {
                // Track how many ms have passed
                elapsedMs += 1000
            }

            override fun onFinish() {
            }
        }.start()
        init()
    }

    fun init() {
         if(intent!=null){
             if (intent.hasExtra("stopIntent")) {
                 // Notification channel settings need API 26. Below that, the stop extra is
                 // ignored and normal startup runs.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                     intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                     intent.putExtra(Settings.EXTRA_CHANNEL_ID, "NDK_SERVICE_CHANNEL")
                     startActivity(intent)
                     finish()
                     return
                 }
             }
             checkStartupState()
             // Returning here skips the config download too, so downloadId stays 0.
             if (shouldSkipConfigImport()) return
             val fileData: String? = readConfigData()
             val preferences = PreferenceManager(this@SplashActivity)
             if (fileData != null) {
                 preferences.defaultFileData = fileData
             }
         } else {
             checkStartupState()
             if (shouldSkipConfigImport()) return
             val fileData: String? = readConfigData()
             val preferences = PreferenceManager(this@SplashActivity)
             if (fileData != null) {
                 preferences.defaultFileData = fileData
             }
         }
        Helper.downloadConfigFile(this, VPNProtocol.WIREGUARD.value)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the layout inflates in the final orientation.
        requestedOrientation = if (!isTvDevice()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModels()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadReceiver)
        handler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        job.cancel()
    }

    override fun onResume() {
        super.onResume()

    }

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override // get the refid from the download manager
        fun onReceive(context: Context?, intent: Intent) {
            val referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Broadcasts for other downloads are ignored. A missing id extra reads as -1.
            if (downloadId == referenceId) {
                val root = getExternalFilesDir("file")
                var configFile = File(root, FileConstant.WG_CONFIG)

                if (configFile.exists()) {
                    val filedata = Helper.readFile(this@SplashActivity, "file", FileConstant.WG_CONFIG)
                }
            }
        }
    }

    fun moveOnIfAllReady() {
        // Each status is 0 when the check was never started, 1 while it runs, and 2 when it has
        // finished. Moving on waits until no check is still at 1. The first of several finishing
        // checks therefore does nothing, and the last one triggers the move.
        if ((dashboardStatus==0|| dashboardStatus==2) && (accountStatus==0|| accountStatus==2)
            && (pingStatus==0|| pingStatus==2)
        )
        {
            // Pads the splash to 3 seconds. With elapsedMs = 1000 the delay is 2000 ms; from 3000
            // ms on it is 0.
            moveOn(if (elapsedMs > 3000) 0 else (3000 - elapsedMs).toLong())
        }
    }

    fun checkDashboardStatus() {
        dashboardViewModel.closetVpnGetApi{
            when (it) {
                is APIResult.Success -> {
                    // The server ping runs in the background and has no status flag, so moving on
                    // never waits for it.
                    pingServerList()
                    dashboardStatus=2
                    moveOnIfAllReady()
                }
                is APIResult.Failure -> {
                    //Failed
                    dashboardStatus=2
                    moveOnIfAllReady()
                }
                APIResult.InProgress -> {
                    //InProgress
                }
            }
        }
    }

    fun checkAccount() {
        accountViewModel.refreshDataVolleyApi{
            when (it) {
                is APIResult.Success -> {
                    accountStatus=2
                    // Any status other than active or suspended goes straight to Plan.
                    // moveOnIfAllReady is not called on this branch.
                    if(accountViewModel.planStatus != resources.getString(R.string.active) && accountViewModel.planStatus != resources.getString(R.string.suspended_status)){
                        val delayMs = if (elapsedMs > 3000) 0L else (3000 -elapsedMs).toLong()
                        // Marks that Plan is already scheduled, so later calls to moveOn only
                        // cancel the timer and never start a second activity.
                        planCalled=true
                        scheduleOpenPlanDelayed(delayMs)
                    }else{
                        moveOnIfAllReady()
                    }
                }
                is APIResult.Failure -> {
                    //Failed
                    // Failure handling
                    val msg=it.message?.lowercase(Locale.ROOT)
                    val eq=resources.getString(R.string.authorization_failed).lowercase(Locale.ROOT)
                    // An authorization failure once the session is cleared opens Welcome and leaves
                    // accountStatus at 1, so moveOnIfAllReady opens no second screen. With the
                    // session still in place it counts as any other failure.
                    if (msg == eq && accountViewModel.authToken.isEmpty()) {
                        moveToWelcomeIfProfileReady()
                    } else {
                        accountStatus = 2
                        moveOnIfAllReady()
                    }
                }
                APIResult.InProgress -> {
                    //InProgress
                }
            }
        }
    }



    fun checkServerPing() {
        dashboardViewModel.getIPAddressApi {
            when (it) {
                is APIResult.Success -> {
                    pingStatus=2
                    moveOnIfAllReady()
                }
                is APIResult.Failure -> {
                    //Failed
                    pingStatus=2
                    moveOnIfAllReady()
                }
                APIResult.InProgress -> {
                    //InProgress
                }
            }
        }
    }

    fun pingServerList()
    {
        var serverList=ArrayList<String>()
        val serverNames = dashboardViewModel.dataClosetVpnServer
        if (serverNames.isNotBlank()) {
            serverList.clear()
            // Duplicates are removed after trimming. "a, b,a" becomes [a, b]. A blank list sends
            // an empty list to pingServers.
            val list =  serverNames.split(",").map { it.trim() }.toSet().toList()
            for (server in list) {

                serverList.add(server)
            }
        }
        scope.launch {
            dashboardViewModel.clearServerRtt()
            dashboardViewModel.getServerRtt(serverList){
                when (it) {
                    is APIResult.Success -> {
                    }
                    is APIResult.Failure -> {
                    }
                    APIResult.InProgress -> {
                    }
                }
            }
        }
    }

    fun checkStartupState() {
        if (!(accountViewModel.isGuestMode)) {
            // Without a token the account check is skipped. accountStatus stays 0, which
            // moveOnIfAllReady treats as ready.
            if(accountViewModel.authToken.isNotEmpty()){
                accountStatus=1
                checkAccount()
            }
            //Ping Check
            pingStatus=1
            checkServerPing()
            //Dashboard Check
            dashboardStatus=1
            checkDashboardStatus()
        } else {
            // A guest needs no checks. The splash waits a fixed 3 seconds and opens the dashboard.
            val delayMs = 3000L
            handler.postDelayed({
                val nextActivity = if (accountViewModel.packageName.isEmpty() && !accountViewModel.isGuestMode) {
                    Intent(this, PlanActivity::class.java)
                } else {
                    Intent(this, DashboardActivity::class.java)
                }
                startActivity(nextActivity)
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                finish()
            }, delayMs)
        }
    }

    private fun scheduleOpenPlanDelayed(delayMs: Long) {
        // Stops elapsedMs so later delay calculations don't grow.
        countDownTimer?.cancel()
        handler.postDelayed({
            startActivity(Intent(this, PlanActivity::class.java))
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            finish()
        }, delayMs)
    }

    private fun moveToWelcomeIfProfileReady() {
        if (accountViewModel.authToken.isEmpty()) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            finish()
        }
    }
    fun moveOn(delayTime: Long) {
        countDownTimer?.cancel()
        if (!planCalled) {
            handler.postDelayed({

                // No token goes to Welcome. A token without a service id goes to Plan. Otherwise
                // Dashboard opens.
                val nextActivity =if(accountViewModel.authToken.isEmpty()) {
                    Intent(this, WelcomeActivity::class.java)}
                else {
                    if (accountViewModel.packageName.isEmpty()) {
                        Intent(this, PlanActivity::class.java)
                    } else {
                        Intent(this, DashboardActivity::class.java)
                    }
                }
                startActivity(nextActivity)
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                finish()
            }, delayTime)
        }
    }

    private fun isTvDevice() =
        (getSystemService(UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * The WireGuard config is imported once; after that its text is in the preferences.
     */
    private fun shouldSkipConfigImport() = PreferenceManager(this).defaultFileData.isNotEmpty()

    private fun readConfigData(): String? =
        Helper.readFile(this, "file", FileConstant.WG_CONFIG).ifEmpty { null }
}
