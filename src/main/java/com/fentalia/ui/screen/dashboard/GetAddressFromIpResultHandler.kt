/*
 * Applies an IP location lookup to HomeFragment. Success casts the data to CurrentLatLong,
 * optionally sets the map country, sets the map tooltip and, with mock location on, applies the
 * coordinates. A failure uses the fragment's getAddressFromIPCall counter to allow one delayed
 * retry with the same arguments before reporting.
 */
package com.fentalia.ui.screen.dashboard

import android.os.Handler
import android.os.Looper
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.vpn.CurrentLatLong

internal class GetAddressFromIpResultHandler(
    private val updateCountry: Boolean,
    private val fragment: HomeFragment,
    private val ip: String,
    private val isActive: Boolean

) : (APIResult<*>) -> Unit {
    override fun invoke(result: APIResult<*>) {
        when (result) {
            is APIResult.Success -> {
                // AccountViewModel.getIpApi reports an untyped result; its data is the lookup.
                val latLong = result.data as CurrentLatLong
                // Map update errors are only printed, so the mock location step below still runs.
                try {
                    if (updateCountry) {
                        fragment.jsMapCountry(latLong.countryCode)
                    }
                    fragment.jsMapToolTip(latLong)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (fragment.dashboardViewModel.isMockOn) {
                    fragment.applyLocation(
                        latLong.latitude,
                        latLong.longitude
                    )
                }

            }
            is APIResult.Failure -> {
                if (fragment.getAddressFromIPCall == 0) {
                    // Retry once after 30 seconds
                    Handler(Looper.myLooper()!!).postDelayed({
                        // Incrementing first means a failed retry reaches the else branch.
                        fragment.getAddressFromIPCall++
                        fragment.getAddressFromIP(ip, isActive, updateCountry)
                    }, 30000)
                } else {
                    // The reset lets the next fresh lookup get one retry again.
                    fragment.getAddressFromIPCall = 0
                    if (fragment.dashboardViewModel.isWireGuardConnected ||
                        fragment.dashboardViewModel.isAwgConnected ||
                        fragment.dashboardViewModel.isOpenVPNConnected
                    ) {
                        fragment.showSnackbar(result.message.toString(),true)
                    }
                }
            }

            APIResult.InProgress -> {

            }
        }
    }
}
