// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg, not served): the shared
// body of the two backend stand-ins. No device is driven: each tunnel's state and config are kept
// in memory, and no traffic flows, so every peer counts 0 bytes.
package org.amnezia.awg.backend;

import org.amnezia.awg.config.Config;
import org.amnezia.awg.config.Peer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class InMemoryBackend implements Backend {
    private final boolean oneTunnelAtATime;
    private final Map<String, Config> running = new HashMap<>();
    private final Map<String, Tunnel> runningTunnels = new HashMap<>();

    InMemoryBackend(boolean oneTunnelAtATime) {
        this.oneTunnelAtATime = oneTunnelAtATime;
    }

    /** Checked before a tunnel goes up; throws when the device would refuse it. */
    void checkCanGoUp() throws Exception {
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return new LinkedHashSet<>(running.keySet());
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return Tunnel.State.of(running.containsKey(tunnel.getName()));
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        Config config = running.get(tunnel.getName());
        if (config != null) {
            for (Peer peer : config.getPeers()) stats.add(peer.getPublicKey(), 0, 0);
        }
        return stats;
    }

    @Override
    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        List<Tunnel> stopped = new ArrayList<>();
        Tunnel.State result;
        synchronized (this) {
            String name = tunnel.getName();
            Tunnel.State current = Tunnel.State.of(running.containsKey(name));
            if (state == Tunnel.State.TOGGLE) state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
            if (state == Tunnel.State.UP) {
                if (config == null) throw new NullPointerException("No config to bring tunnel " + name + " up");
                checkCanGoUp();
                if (oneTunnelAtATime) {
                    for (Map.Entry<String, Tunnel> other : runningTunnels.entrySet()) {
                        if (!other.getKey().equals(name)) stopped.add(other.getValue());
                    }
                    for (Tunnel other : stopped) {
                        running.remove(other.getName());
                        runningTunnels.remove(other.getName());
                    }
                }
                running.put(name, config);
                runningTunnels.put(name, tunnel);
            } else {
                running.remove(name);
                runningTunnels.remove(name);
            }
            result = state;
        }
        for (Tunnel other : stopped) other.onStateChange(Tunnel.State.DOWN);
        tunnel.onStateChange(result);
        return result;
    }
}
