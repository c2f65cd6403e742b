package com.fentalia.ui.screen.dashboard

import com.fentalia.amnezia.model.ObservableTunnel

/**
 * Uses the amnezia model's ObservableTunnel type, not the modulevpm one.
 */
internal suspend fun deleteAwgTunnel(tunnel: ObservableTunnel) = tunnel.deleteAsync()
