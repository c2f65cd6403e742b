/*
 * Reads the tunnel list lazily on the first getTunnels: one tunnel per .conf file, sorted by file
 * name, each UP if the backend already runs one of that name. Every change goes to the backend
 * first, and the state it returns is written into the tunnel. New configs are also rewritten to
 * the file.
 */
package com.fentalia.amnezia.model

import android.content.Context
import com.fentalia.amnezia.databinding.ObservableKeyedArrayList
import org.amnezia.awg.backend.Backend
import org.amnezia.awg.backend.Statistics
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import java.io.File

/**
 * Keeps the AmneziaWG tunnels: each one's config is a <name>.conf file in the app's files folder,
 * its state comes from the backend. saveState/restoreState keep the names of the running tunnels
 * across a reboot.
 */
class TunnelManager(private val context: Context, private val backend: Backend) {
    private val tunnels = ObservableKeyedArrayList<String, ObservableTunnel>()
    /**
     * Set before the scan, so the folder is read at most once per manager.
     */
    private var loaded = false
    private val folder: File get() = context.filesDir
    private val prefs get() = context.getSharedPreferences("awg_tunnels", Context.MODE_PRIVATE)

    @Synchronized
    fun getTunnels(): ObservableKeyedArrayList<String, ObservableTunnel> {
        if (!loaded) {
            loaded = true
            val running = backend.runningTunnelNames
            // For example home.conf becomes a tunnel named home; a null from listFiles leaves the
            // list empty.
            folder.listFiles { f -> f.name.endsWith(".conf") }?.sortedBy { it.name }?.forEach { f ->
                val name = f.name.removeSuffix(".conf")
                val state = if (name in running) Tunnel.State.UP else Tunnel.State.DOWN
                tunnels.add(ObservableTunnel(this, name, f.inputStream().use { Config.parse(it) }, state))
            }
        }
        return tunnels
    }

    /**
     * Adds a tunnel; a tunnel of the same name is replaced.
     */
    fun create(name: String, config: Config): ObservableTunnel {
        // getTunnels comes first, so the files are loaded before an old tunnel of the same name is
        // removed; its file is then overwritten.
        getTunnels().get(name)?.let { tunnels.remove(it) }
        File(folder, "$name.conf").writeText(config.toWgQuickString())
        val tunnel = ObservableTunnel(this, name, config, Tunnel.State.DOWN)
        tunnels.add(tunnel)
        return tunnel
    }

    fun delete(tunnel: ObservableTunnel) {
        // A running tunnel is brought down before its file and list entry go.
        if (tunnel.state == Tunnel.State.UP) setTunnelState(tunnel, Tunnel.State.DOWN)
        File(folder, "${tunnel.name}.conf").delete()
        tunnels.remove(tunnel)
    }

    fun getTunnelState(tunnel: ObservableTunnel): Tunnel.State {
        tunnel.onStateChange(backend.getState(tunnel))
        return tunnel.state
    }

    fun setTunnelState(tunnel: ObservableTunnel, state: Tunnel.State): Tunnel.State {
        // The stored config goes along, so bringing a tunnel up uses what was last saved for it.
        tunnel.onStateChange(backend.setState(tunnel, state, tunnel.config))
        return tunnel.state
    }

    fun setTunnelConfig(tunnel: ObservableTunnel, config: Config): Config {
        // A running tunnel gets the new config at once by being set UP again with it; a stopped
        // one only gets the file and the field updated.
        if (tunnel.state == Tunnel.State.UP) backend.setState(tunnel, Tunnel.State.UP, config)
        File(folder, "${tunnel.name}.conf").writeText(config.toWgQuickString())
        tunnel.config = config
        return config
    }

    fun getStats(tunnel: ObservableTunnel): Statistics = backend.getStatistics(tunnel)

    fun saveState() {
        // commit writes synchronously, so the set is stored before the call returns.
        prefs.edit().putStringSet("running", getTunnels().filter { it.state == Tunnel.State.UP }.map { it.name }.toSet()).commit()
    }

    /**
     * Brings the tunnels that were running at saveState up again; with force false only when no
     * tunnel is running yet.
     */
    fun restoreState(force: Boolean) {
        val running = prefs.getStringSet("running", emptySet()) ?: emptySet()
        // Example: {a, b} was saved and c is running. With force false the call returns here; with
        // force true a and b are also brought up. A saved name with no tunnel is skipped.
        if (running.isEmpty() || (!force && backend.runningTunnelNames.isNotEmpty())) return
        getTunnels().filter { it.name in running }.forEach { setTunnelState(it, Tunnel.State.UP) }
    }
}
