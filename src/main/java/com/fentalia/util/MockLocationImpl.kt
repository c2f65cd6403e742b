/*
 * Feeds one latitude and longitude to the GPS and network test providers and repeats it every 3
 * seconds on the main looper. Start and stop share the push runnable: a non-null push means
 * providers are registered and updates are scheduled.
 */
package com.fentalia.util

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Sets the device's place to the VPN server's through test location providers (the app must be
 * chosen as the mock location app in the developer options). The place is pushed again every
 * few seconds until stopMockLocationUpdates.
 */
class MockLocationImpl(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private val handler = Handler(Looper.getMainLooper())
    private var push: Runnable? = null

    fun startMockLocationUpdates(latitude: Double, longitude: Double) {
        // A second start first removes the earlier providers and scheduled push, so they are never
        // added twice.
        stopMockLocationUpdates()
        for (provider in providers) {
            // The flags follow addTestProvider's order: no network, satellite, cell or cost
            // needed; altitude, speed and bearing supported.
            locationManager.addTestProvider(
                provider, false, false, false, false, true, true, true,
                Criteria.POWER_LOW, Criteria.ACCURACY_FINE
            )
            locationManager.setTestProviderEnabled(provider, true)
        }
        push = object : Runnable {
            override fun run() {
                for (provider in providers) {
                    locationManager.setTestProviderLocation(provider, Location(provider).apply {
                        this.latitude = latitude
                        this.longitude = longitude
                        accuracy = 1f
                        time = System.currentTimeMillis()
                        // Android rejects a test location that has no elapsed-realtime time, so
                        // both times are set each push.
                        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    })
                }
                // Each run schedules the next one 3000 ms later.
                handler.postDelayed(this, 3000)
            }
        }.also { it.run() }
    }

    fun stopMockLocationUpdates() {
        push?.let { handler.removeCallbacks(it) }
        // Providers are removed only while a push is active, so calling stop without a start does
        // not touch them.
        if (push != null) providers.forEach { locationManager.removeTestProvider(it) }
        push = null
    }
}
