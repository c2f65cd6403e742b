/*
 * Deletes the given tunnel through its asynchronous delete call, from a suspending function.
 */
package com.fentalia.ui.screen.profile

import com.fentalia.vpn.modulevpm.ObservableTunnel

internal suspend fun logoutTunnel(
    tunnel: ObservableTunnel
) {
    tunnel.deleteAsync()
}
