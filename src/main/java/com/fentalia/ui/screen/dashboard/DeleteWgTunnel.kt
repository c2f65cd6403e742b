/*
 * Suspending wrapper returning whatever deleteAsync yields for the modulevpm ObservableTunnel.
 */
package com.fentalia.ui.screen.dashboard

import com.fentalia.vpn.modulevpm.ObservableTunnel

internal suspend fun deleteWgTunnel(tunnel: ObservableTunnel) = tunnel.deleteAsync()
