/*
 * Suspends while TunnelImporter imports a tunnel from the content URI, passing a
 * TunnelToggleHandler for the settings fragment as the CharSequence callback.
 */
package com.fentalia.ui.screen.profile

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.ui.screen.dashboard.SettingsFragment
import com.fentalia.vpn.utilvpn.TunnelImporter

class LoadTunnelCoroutine(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val fragment: SettingsFragment
) {
    suspend fun load() {
        TunnelImporter.importTunnel(
            resolver,
            uri,
            TunnelToggleHandler(fragment)
        )
    }
}
