/*
 * Invokes the vpn.utilvpn TunnelImporter on the stored resolver and URI when run as a suspend
 * function.
 */
package com.fentalia.ui.screen.dashboard

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.vpn.utilvpn.TunnelImporter
import kotlinx.coroutines.CoroutineScope

internal class LoadTunnelSecondImportAction(private val contentResolver: ContentResolver, private val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
                // Same call as LoadTunnelImportAction, differing only in which no-op callback
                // receives messages.
                TunnelImporter.importTunnel(contentResolver, uri, LoadTunnelSecondNoOpCallback)

    }
}
