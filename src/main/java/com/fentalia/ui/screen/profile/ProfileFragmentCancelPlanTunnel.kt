/*
 * Deletes one tunnel; cancelPlanApiTunnels runs this once for each tunnel.
 */
package com.fentalia.ui.screen.profile

import com.fentalia.vpn.modulevpm.ObservableTunnel

internal suspend fun cancelPlanTunnel(
    tunnel: ObservableTunnel
) {
    tunnel.deleteAsync()
}
