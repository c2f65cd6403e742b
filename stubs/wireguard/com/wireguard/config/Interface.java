// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served): the
// [Interface] section of a tunnel config, values kept as text.
package com.wireguard.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Interface {
    private String privateKey;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    private String listenPort;
    private String mtu;
    private final List<String> includedApplications = new ArrayList<>();
    private final List<String> excludedApplications = new ArrayList<>();

    Interface() {
    }

    /** Reads one "Key = value" line of the section. */
    void parse(String key, String value, int line) throws BadConfigException {
        switch (key.toLowerCase(Locale.ROOT)) {
            // Any non-empty text is taken as the private key; the library rejects a value that is
            // not base64 of a 32-byte key.
            case "privatekey": privateKey = Attributes.single(key, value, line); break;
            case "address": Attributes.addList(addresses, key, value, line); break;
            case "dns": Attributes.addList(dnsServers, key, value, line); break;
            case "listenport": listenPort = Attributes.number(key, value, 0, 65535, line); break;
            case "mtu": mtu = Attributes.number(key, value, 1, 65535, line); break;
            case "includedapplications": Attributes.addList(includedApplications, key, value, line); break;
            case "excludedapplications": Attributes.addList(excludedApplications, key, value, line); break;
            default: throw new BadConfigException("Line " + line + ": unknown [Interface] attribute " + key);
        }
    }

    /** Checks the finished section. */
    void check() throws BadConfigException {
        if (privateKey == null) throw new BadConfigException("[Interface] has no PrivateKey");
        if (!includedApplications.isEmpty() && !excludedApplications.isEmpty())
            throw new BadConfigException("[Interface] has both IncludedApplications and ExcludedApplications");
    }

    public String getPrivateKey() {
        // The library's Interface has no such getter; it exposes the key pair through
        // getKeyPair().
        return privateKey;
    }

    public List<String> getAddresses() {
        return Collections.unmodifiableList(addresses);
    }

    public List<String> getDnsServers() {
        return Collections.unmodifiableList(dnsServers);
    }

    /** The ListenPort text, or null when the config has none. */
    public String getListenPort() {
        // Text or null here, where the library returns an Optional of the number; getMtu is the
        // same.
        return listenPort;
    }

    /** The MTU text, or null when the config has none. */
    public String getMtu() {
        return mtu;
    }

    public List<String> getIncludedApplications() {
        return Collections.unmodifiableList(includedApplications);
    }

    public List<String> getExcludedApplications() {
        return Collections.unmodifiableList(excludedApplications);
    }

    /** The section's lines in wg-quick form, without the header. */
    String toWgQuickString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PrivateKey = ").append(privateKey).append('\n');
        if (!addresses.isEmpty()) sb.append("Address = ").append(Attributes.join(addresses)).append('\n');
        if (!dnsServers.isEmpty()) sb.append("DNS = ").append(Attributes.join(dnsServers)).append('\n');
        if (listenPort != null) sb.append("ListenPort = ").append(listenPort).append('\n');
        if (mtu != null) sb.append("MTU = ").append(mtu).append('\n');
        if (!includedApplications.isEmpty())
            sb.append("IncludedApplications = ").append(Attributes.join(includedApplications)).append('\n');
        if (!excludedApplications.isEmpty())
            sb.append("ExcludedApplications = ").append(Attributes.join(excludedApplications)).append('\n');
        return sb.toString();
    }
}
