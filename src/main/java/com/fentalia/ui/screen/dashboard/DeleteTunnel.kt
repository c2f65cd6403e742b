/*
 * Deletes the given tunnel by delegating to its deleteAsync from a suspend context.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.vpn.modulevpm.ObservableTunnel

suspend fun deleteTunnel(tunnel: ObservableTunnel) {
    tunnel.deleteAsync()
}
