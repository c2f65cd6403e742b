package com.fentalia.ui.screen.profile

import com.fentalia.ui.screen.dashboard.SettingsFragment

/**
 * Runnable that connects the settings screen's first tunnel; TunnelToggleHandler posts it after a
 * delay.
 */
class TunnelReloadTask(private val fragment: SettingsFragment) : Runnable {
    override fun run() {
        fragment.setFirstTunnel()
    }
}
