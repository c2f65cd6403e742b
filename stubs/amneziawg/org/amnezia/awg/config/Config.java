// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg, not served): a tunnel
// config read from wg-quick text ([Interface] and [Peer] sections of "Key = value" lines, '#'
// comments), written back with toWgQuickString().
package org.amnezia.awg.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Config {
    private final Interface iface;
    private final List<Peer> peers;

    private Config(Interface iface, List<Peer> peers) {
        this.iface = iface;
        this.peers = Collections.unmodifiableList(peers);
    }

    public static Config parse(InputStream stream) throws IOException, BadConfigException {
        return parse(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
    }

    public static Config parse(BufferedReader reader) throws IOException, BadConfigException {
        Interface iface = null;
        List<Peer> peers = new ArrayList<>();
        Peer peer = null;
        boolean inInterface = false;
        String raw;
        int lineNo = 0;
        while ((raw = reader.readLine()) != null) {
            lineNo++;
            int hash = raw.indexOf('#');
            String line = (hash >= 0 ? raw.substring(0, hash) : raw).trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("[")) {
                String section = line.toLowerCase(Locale.ROOT);
                if (section.equals("[interface]")) {
                    if (iface != null) throw new BadConfigException("Line " + lineNo + ": a second [Interface]");
                    if (peer != null) peer.check();
                    peer = null;
                    iface = new Interface();
                    inInterface = true;
                } else if (section.equals("[peer]")) {
                    if (peer != null) peer.check();
                    peer = new Peer();
                    peers.add(peer);
                    inInterface = false;
                } else {
                    throw new BadConfigException("Line " + lineNo + ": unknown section " + line);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) throw new BadConfigException("Line " + lineNo + ": not \"Key = value\": " + line);
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.isEmpty()) throw new BadConfigException("Line " + lineNo + ": no key: " + line);
            if (inInterface) iface.parse(key, value, lineNo);
            else if (peer != null) peer.parse(key, value, lineNo);
            else throw new BadConfigException("Line " + lineNo + ": outside any section: " + line);
        }
        if (iface == null) throw new BadConfigException("No [Interface] section");
        iface.check();
        if (peer != null) peer.check();
        return new Config(iface, peers);
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    /** The config as wg-quick text; parse() reads it back to the same values. */
    public String toWgQuickString() {
        StringBuilder sb = new StringBuilder("[Interface]\n").append(iface.toWgQuickString());
        for (Peer peer : peers) sb.append("\n[Peer]\n").append(peer.toWgQuickString());
        return sb.toString();
    }
}
