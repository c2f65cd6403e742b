/*
 * Suspends until the given tunnel's awaitFutures call returns.
 */
package com.fentalia.ui.screen.profile

import tc.Tunnel

class ReconnectFuturesCoroutine(private val tunnel: Tunnel) {
    suspend fun load() {
        tunnel.awaitFutures()
    }
}
