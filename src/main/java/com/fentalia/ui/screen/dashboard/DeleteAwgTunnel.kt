/*
 * Suspending wrapper that calls deleteAsync on the amnezia-package ObservableTunnel.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.amnezia.model.ObservableTunnel

suspend fun deleteAwgTunnel(tunnel: ObservableTunnel) {
    tunnel.deleteAsync()
}
