/*
 * Builds the system intent that asks for the app's exemption from battery optimisation, or returns
 * null when the app already has it. The caller starts the returned intent.
 */
package com.fentalia.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/**
 * Asks Android to exempt the app from battery optimisation, so the VPN keeps running.
 */
object PowerSaverHelper {
    /**
     * The intent that asks for the exemption, or null when the app already has it.
     */
    fun prepareIntentForWhiteListingOfBatteryOptimization(context: Context): Intent? {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Null means no dialog is needed.
        if (powerManager.isIgnoringBatteryOptimizations(context.packageName)) return null
        // The data Uri names this app, e.g. "package:" followed by its package name.
        return Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.parse("package:" + context.packageName))
    }
}
