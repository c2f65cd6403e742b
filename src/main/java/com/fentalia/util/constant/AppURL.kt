package com.fentalia.util.constant

import java.net.URI

/**
 * Declares only an empty nested object; it holds no values.
 *
 * [resolve] points the hosts the app names at one replacement server when the system property
 * "fentalia.server" gives its base URL (e.g. http://127.0.0.1:8080): https://HOST/PATH?QUERY
 * becomes BASE/HOST/PATH?QUERY. Without the property every URL stays as it is.
 */
object AppURL {
    object Web

    fun resolve(url: String): String {
        val server = System.getProperty("fentalia.server", "").trimEnd('/')
        if (server.isEmpty()) return url
        val uri = URI(url)
        return server + "/" + uri.host + uri.rawPath.ifEmpty { "/" } + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
