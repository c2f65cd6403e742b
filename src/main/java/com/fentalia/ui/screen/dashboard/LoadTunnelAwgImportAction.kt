/*
 * Wraps an amnezia TunnelImporter call as a suspend function on a CoroutineScope, importing from
 * the stored resolver and URI.
 */
package com.fentalia.ui.screen.dashboard

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.amnezia.util.TunnelImporter
import kotlinx.coroutines.CoroutineScope

internal class LoadTunnelAwgImportAction(private val contentResolver: ContentResolver, private val uri: Uri, private val fragment: ManageSlotFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each invocation makes a new logging callback for the same fragment.
        TunnelImporter.importTunnel(contentResolver, uri, LoadTunnelAwgLogCallback(fragment))

    }
}
