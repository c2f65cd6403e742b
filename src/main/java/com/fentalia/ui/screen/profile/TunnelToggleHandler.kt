/*
 * Callback that logs the call, then posts TunnelReloadTask to set the fragment's first tunnel
 * after 1000 ms.
 */
package com.fentalia.ui.screen.profile

import android.os.Handler
import com.fentalia.ui.screen.dashboard.SettingsFragment
import com.fentalia.util.Log

class TunnelToggleHandler(private val fragment: SettingsFragment) : (CharSequence) -> Unit {
    override fun invoke(toggle: CharSequence) {
        Log.e("SettingActivity:", "loadTunnel tunnel toggle called ")

        // Handler() uses the calling thread's Looper, which must exist.
        Handler().postDelayed(TunnelReloadTask(fragment), 1000)
    }
}
