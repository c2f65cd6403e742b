/*
 * Suspends while TunnelImporter imports a tunnel from the content URI, discarding the callback
 * text through NoOpCharSequenceHandler.
 */
package com.fentalia.ui.screen.profile

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.vpn.utilvpn.TunnelImporter

class TunnelDnsLoadCoroutine(private val resolver: ContentResolver, private val uri: Uri) {
    suspend fun load() {
        TunnelImporter.importTunnel(
            resolver,
            uri,
            NoOpCharSequenceHandler
        )
    }
}
