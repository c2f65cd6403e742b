package com.fentalia.ui.screen.profile

import android.content.ContentResolver
import android.net.Uri
import vc.TunnelContentLoader

/**
 * Same load as LoadTunnelCoroutine, but the callback ignores results, so no reconnect follows.
 */
class TunnelDnsLoadCoroutine(private val resolver: ContentResolver, private val uri: Uri) {
    suspend fun load() {
        TunnelContentLoader.loadContent(
            resolver,
            uri,
            NoOpCharSequenceHandler
        )
    }
}
