/*
 * Times one HEAD request to a host and reports the outcome through the listener rather than a
 * return value. pingServer blocks the calling thread for up to the two 3000 ms timeouts and calls
 * the listener before returning whenever the request is attempted.
 */
package com.fentalia.data.repository

import android.app.Application
import com.fentalia.data.entity.APIResult
import com.fentalia.data.entity.vpn.ServerRtt
import com.fentalia.data.enum_.APIErrorCode
import com.fentalia.util.constant.AppURL
import java.net.HttpURLConnection
import java.net.URL

/**
 * Measures how fast the VPN servers answer: the round trip of one HTTPS request to the host.
 */
class VpnRepository(val application: Application) {

    fun pingServer(host: String, listener: (APIResult<ServerRtt>) -> Unit) {
        val connection = URL(AppURL.resolve("https://${host.trim()}/")).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.requestMethod = "HEAD"
            val start = System.nanoTime()
            connection.responseCode
            // Reading responseCode sends the request and waits for the status line, so the span
            // also covers connecting and the TLS handshake; a difference of 42_500_000 ns becomes
            // 42.5 ms.
            val rttMs = (System.nanoTime() - start) / 1_000_000.0
            listener(APIResult.Success(ServerRtt(rttMs, host), null))
        } catch (e: Exception) {
            listener(APIResult.Failure(APIErrorCode.NO_RESPONSE, e.message))
        } finally {
            connection.disconnect()
        }
    }
}
