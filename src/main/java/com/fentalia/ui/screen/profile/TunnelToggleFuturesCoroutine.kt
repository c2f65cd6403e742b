/*
 * Suspends on the tunnel's awaitFutures; same body as ReconnectFuturesCoroutine.
 */
package com.fentalia.ui.screen.profile

import tc.Tunnel

class TunnelToggleFuturesCoroutine(private val tunnel: Tunnel) {
    suspend fun load() {
        tunnel.awaitFutures()
    }
}
