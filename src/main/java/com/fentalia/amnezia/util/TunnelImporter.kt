/*
 * Asks the WireGuard importer for the name, parses the stream as an AmneziaWG config and hands it
 * to the process-wide manager's create.
 */
package com.fentalia.amnezia.util

import android.content.ContentResolver
import android.net.Uri
import com.fentalia.Application
import org.amnezia.awg.config.Config

/**
 * Imports an AmneziaWG .conf file as a tunnel named after the file (a tunnel of that name is
 * replaced) and reports the result through messageCallback.
 */
object TunnelImporter {
    suspend fun importTunnel(contentResolver: ContentResolver, uri: Uri, messageCallback: (CharSequence) -> Unit) {
        val name = com.fentalia.vpn.utilvpn.TunnelImporter.tunnelName(contentResolver, uri)
        // Any failure from here on, including a null stream or a parse error, is reported through
        // messageCallback instead of thrown.
        try {
            val config = contentResolver.openInputStream(uri)!!.use { Config.parse(it) }
            Application.tunnelManagerAWG.create(name, config)
            messageCallback("Imported tunnel $name")
        } catch (e: Throwable) {
            messageCallback("Cannot import tunnel $name: ${ErrorMessages[e]}")
        }
    }
}
