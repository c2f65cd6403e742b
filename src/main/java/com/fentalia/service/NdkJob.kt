package com.fentalia.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Build
import com.fentalia.data.enum_.Actions

/**
 * The job DeviceBootReceiver schedules after boot (id 1001): it starts NDKService with START. The
 * work is only the start request, so the job is finished when onStartJob returns.
 */
class NdkJob : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val intent = Intent(this, NDKService::class.java)
        intent.action = Actions.START.name
        try {
            // From O on a service started from the background must be a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        } catch (e: Exception) {
            // e.g. ForegroundServiceStartNotAllowedException when the app may not start one now
            e.printStackTrace()
        }
        return false
    }

    /**
     * Nothing runs after onStartJob, so there is nothing to stop or reschedule.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false
}
