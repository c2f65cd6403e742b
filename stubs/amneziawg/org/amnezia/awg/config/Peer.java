// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg, not served): one [Peer]
// section of a tunnel config, values kept as text.
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Peer {
    private String publicKey;
    private String preSharedKey;
    private final List<String> allowedIps = new ArrayList<>();
    private String endpoint;
    private String persistentKeepalive;

    Peer() {
    }

    /** Reads one "Key = value" line of the section. */
    void parse(String key, String value, int line) throws BadConfigException {
        switch (key.toLowerCase(Locale.ROOT)) {
            // Any non-empty text is kept as the key here, unlike the library, which decodes it as
            // a 32-byte Base64 key and rejects other text.
            case "publickey": publicKey = Attributes.single(key, value, line); break;
            case "presharedkey": preSharedKey = Attributes.single(key, value, line); break;
            case "allowedips": Attributes.addList(allowedIps, key, value, line); break;
            case "endpoint": endpoint = Attributes.endpoint(value, line); break;
            case "persistentkeepalive": persistentKeepalive = Attributes.number(key, value, 0, 65535, line); break;
            default: throw new BadConfigException("Line " + line + ": unknown [Peer] attribute " + key);
        }
    }

    /** Checks the finished section. */
    void check() throws BadConfigException {
        if (publicKey == null) throw new BadConfigException("[Peer] has no PublicKey");
    }

    public String getPublicKey() {
        return publicKey;
    }

    /** The PresharedKey, or null when the config has none. */
    public String getPreSharedKey() {
        // The library returns an Optional holding a parsed key instead of text or null.
        return preSharedKey;
    }

    /**
     * A list of strings here, where the library returns a set of parsed network addresses.
     */
    public List<String> getAllowedIps() {
        return Collections.unmodifiableList(allowedIps);
    }

    /** The Endpoint as host:port, or null when the config has none. */
    public String getEndpoint() {
        // The library returns an Optional holding a parsed endpoint instead of text or null.
        return endpoint;
    }

    /** The PersistentKeepalive seconds as text, or null when the config has none. */
    public String getPersistentKeepalive() {
        // The library returns an Optional<Integer> instead of text or null.
        return persistentKeepalive;
    }

    /** The section's lines in wg-quick form, without the header. */
    String toWgQuickString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PublicKey = ").append(publicKey).append('\n');
        if (preSharedKey != null) sb.append("PresharedKey = ").append(preSharedKey).append('\n');
        if (!allowedIps.isEmpty()) sb.append("AllowedIPs = ").append(Attributes.join(allowedIps)).append('\n');
        if (endpoint != null) sb.append("Endpoint = ").append(endpoint).append('\n');
        if (persistentKeepalive != null) sb.append("PersistentKeepalive = ").append(persistentKeepalive).append('\n');
        return sb.toString();
    }
}
