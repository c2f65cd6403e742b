/*
 * Runs the amnezia TunnelImporter on the stored resolver and URI when invoked as a suspend
 * function on a CoroutineScope.
 */
package com.fentalia.ui.screen.dashboard

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.amnezia.util.TunnelImporter
import kotlinx.coroutines.CoroutineScope

internal class LoadTunnelAwgSecondImportAction(private val contentResolver: ContentResolver, private val uri: Uri, private val fragment: ManageSlotFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the callback, and so the log prefix, differs from LoadTunnelAwgImportAction.
        TunnelImporter.importTunnel(contentResolver, uri, LoadTunnelAwgSecondLogCallback(fragment))

    }
}
