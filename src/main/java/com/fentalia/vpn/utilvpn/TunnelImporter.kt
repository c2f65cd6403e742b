/*
 * Works out the tunnel name before reading, so even a failure message can name it. It then parses
 * the stream and hands the config to the shared TunnelManager. Any throwable, a null stream
 * included, becomes a "Cannot import" message instead of propagating.
 */
package com.fentalia.vpn.utilvpn

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.fentalia.Application
import com.wireguard.config.Config

/**
 * Imports a WireGuard .conf file as a tunnel named after the file (a tunnel of that name is
 * replaced) and reports the result through messageCallback.
 */
object TunnelImporter {
    suspend fun importTunnel(contentResolver: ContentResolver, uri: Uri, messageCallback: (CharSequence) -> Unit) {
        val name = tunnelName(contentResolver, uri)
        try {
            val config = contentResolver.openInputStream(uri)!!.use { Config.parse(it) }
            Application.tunnelManager.create(name, config)
            messageCallback("Imported tunnel $name")
        } catch (e: Throwable) {
            messageCallback("Cannot import tunnel $name: ${ErrorMessages[e]}")
        }
    }

    fun tunnelName(contentResolver: ContentResolver, uri: Uri): String {
        val displayName = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } else null
        // A display name of "home.conf" gives "home"; with neither a display name nor a path
        // segment, the name is "tunnel".
        return (displayName ?: uri.lastPathSegment ?: "tunnel").removeSuffix(".conf")
    }
}
