/*
 * Runs the vpn.utilvpn TunnelImporter, not the amnezia one, on the stored resolver and URI.
 */
package com.fentalia.ui.screen.dashboard

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.vpn.utilvpn.TunnelImporter
import kotlinx.coroutines.CoroutineScope

internal class LoadTunnelImportAction(private val contentResolver: ContentResolver, private val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
                // Importer messages go to a callback that ignores them.
                TunnelImporter.importTunnel(contentResolver, uri, LoadTunnelNoOpCallback)

    }
}
