/*
 * Keeps one tunnel's name, config and last known state, and forwards every action to its
 * TunnelManager, which asks the backend and writes the answer back through onStateChange. The
 * state setter is private, so state changes only through onStateChange. The manager replaces
 * config when a new one is saved.
 */
package com.fentalia.amnezia.model

import com.fentalia.amnezia.databinding.Keyed
import org.amnezia.awg.backend.Statistics
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config

/**
 * An AmneziaWG tunnel held by the TunnelManager: its name, its config and the state the backend
 * reports.
 */
class ObservableTunnel internal constructor(
    private val manager: TunnelManager,
    private val name: String,
    config: Config?,
    state: Tunnel.State
) : Tunnel, Keyed<String> {

    override val key: String
        get() = name

    override fun getName(): String = name

    var state: Tunnel.State = state
        private set

    var config: Config? = config
        internal set

    override fun onStateChange(newState: Tunnel.State) {
        state = newState
    }

    suspend fun setStateAsync(state: Tunnel.State): Tunnel.State = manager.setTunnelState(this, state)

    suspend fun setTunnelConfigAsyncAWG(tunnel: ObservableTunnel, config: Config): Config =
        manager.setTunnelConfig(tunnel, config)

    fun getStatistics(): Statistics = manager.getStats(this)

    suspend fun deleteAsync() = manager.delete(this)

    override fun toString(): String = name
}
