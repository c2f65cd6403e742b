// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): what a
// tunnel backend offers.
package com.wireguard.android.backend;

import com.wireguard.config.Config;

import java.util.Set;

public interface Backend {
    /** Names of the tunnels that are up now. */
    Set<String> getRunningTunnelNames();

    /** The tunnel's current state, UP or DOWN. */
    Tunnel.State getState(Tunnel tunnel) throws Exception;

    /** Transfer counters of the tunnel. */
    Statistics getStatistics(Tunnel tunnel) throws Exception;

    /** Version text of the backend. */
    String getVersion() throws Exception;

    /**
     * Brings the tunnel to the given state (TOGGLE flips it) and returns the state it is in
     * afterwards. Bringing a tunnel up needs its config.
     */
    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
