package com.fentalia.ui.screen.profile

import android.os.Handler
import lc.AppLogger

class TunnelToggleHandler(private val activity: SettingActivity) : (CharSequence) -> Unit {
    override fun invoke(toggle: CharSequence) {
        "loadTunnel: yeah   $toggle"
        AppLogger.e("SettingActivity:", "loadTunnel tunnel toggle called ")

        // Waits 1000 ms (one second) before reconnecting. Handler() posts to the current thread's
        // Looper.
        Handler().postDelayed(TunnelReloadTask(activity), 1000)
    }
}
