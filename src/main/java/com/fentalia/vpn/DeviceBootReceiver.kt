/*
 * On boot completion, opens SplashActivity in a new task and, if a saved flag shows the service
 * had been started, clears that flag and schedules NdkJob. triggerJobService either schedules or
 * cancels the job with id 1001.
 */
package com.fentalia.vpn

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.fentalia.data.local.PreferenceManager
import com.fentalia.service.NdkJob
import com.fentalia.ui.screen.account.SplashActivity

class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Handle the boot completion event
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context rather than an activity.
            val intent = Intent(context, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

            Log.d("DeviceBootReceiver", "init: node service called " + PreferenceManager(context).isServiceStarted)

            // Clears the flag and schedules the job only when the flag was set; otherwise boot
            // just opens the splash screen.
            if (PreferenceManager(context).isServiceStarted) {
                PreferenceManager(context).isServiceStarted = false
                // A fresh receiver instance is enough here, since triggerJobService uses only its
                // parameters.
                DeviceBootReceiver().triggerJobService(true, context)
            }


        }
    }

    fun triggerJobService(enable: Boolean, context: Context) {
        try {
            val serviceComponent = ComponentName(context, NdkJob::class.java)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (enable) {
                // Id 1001 ties this schedule to the cancel below; the job needs any network and is
                // persisted across reboots.
                val builder =
                    JobInfo.Builder(1001, serviceComponent).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setRequiresDeviceIdle(false).setRequiresCharging(false).setPersisted(true)

                // Periodic jobs may not carry a minimum latency
                val jobInfo: JobInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMinimumLatency(60000L).build()
                } else {
                    builder.setPeriodic(60000L).build()
                }

                // Scheduling with an id that already exists replaces the earlier job rather than
                // adding a second one.
                jobScheduler.schedule(jobInfo)
            } else {
                jobScheduler.cancel(1001)
            }
        } catch (e: Exception) {
            // Any failure while building, scheduling or cancelling the job is printed and ignored.
            e.printStackTrace()
        }
    }
}
