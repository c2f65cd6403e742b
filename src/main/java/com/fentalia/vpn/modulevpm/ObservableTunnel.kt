/*
 * Wraps a tunnel's name, config and last known state, and hands every action to the TunnelManager
 * that created it. That manager writes the result back through onStateChange. Key and name are the
 * same string, so the manager's keyed list looks tunnels up by name.
 */
package com.fentalia.vpn.modulevpm

import com.fentalia.vpn.databindingvpn.Keyed
import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

/**
 * A WireGuard tunnel held by the TunnelManager: its name, its config and the state the backend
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

    /**
     * Changes only through onStateChange, which the manager calls with the backend's answer.
     */
    var state: Tunnel.State = state
        private set

    var config: Config? = config
        internal set

    override fun onStateChange(newState: Tunnel.State) {
        state = newState
    }

    suspend fun setStateAsync(state: Tunnel.State): Tunnel.State = manager.setTunnelState(this, state)

    /**
     * The tunnel passed in, not this, is the one the manager changes.
     */
    suspend fun setTunnelConfigAsync(tunnel: ObservableTunnel, config: Config): Config =
        manager.setTunnelConfig(tunnel, config)

    fun getStatistics(): Statistics = manager.getStats(this)

    suspend fun deleteAsync() = manager.delete(this)

    override fun toString(): String = name
}
