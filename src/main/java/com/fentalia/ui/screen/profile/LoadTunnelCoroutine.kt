package com.fentalia.ui.screen.profile

import android.content.ContentResolver
import android.net.Uri
import vc.TunnelContentLoader

class LoadTunnelCoroutine(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val activity: SettingActivity
) {
    /**
     * Loads content from uri. Each toggle callback schedules a delayed reconnect of the first
     * tunnel.
     */
    suspend fun load() {
        TunnelContentLoader.loadContent(
            resolver,
            uri,
            TunnelToggleHandler(activity)
        )
    }
}
