// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg, not served): transfer
// counters of one tunnel, per peer public key, with totals.
package org.amnezia.awg.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class Statistics {
    private final Map<String, long[]> peers = new LinkedHashMap<>();

    /** Records the received and sent byte counts of one peer; a later call for the same key replaces them. */
    public void add(String publicKey, long rxBytes, long txBytes) {
        // Peers are keyed by their public-key text here, where the library keys them by its Key
        // type.
        peers.put(publicKey, new long[] {rxBytes, txBytes});
    }

    /** Bytes received from all peers. */
    public long totalRx() {
        long sum = 0;
        for (long[] counts : peers.values()) sum += counts[0];
        return sum;
    }

    /** Bytes sent to all peers. */
    public long totalTx() {
        long sum = 0;
        for (long[] counts : peers.values()) sum += counts[1];
        return sum;
    }
}
