package com.fentalia.ui.screen.profile

/**
 * Runnable that connects the activity's first tunnel; TunnelToggleHandler posts it after a delay.
 */
class TunnelReloadTask(private val activity: SettingActivity) : Runnable {
    override fun run() {
        activity.connectFirstTunnel()
    }
}
