// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg, not served): the
// [Interface] section of a tunnel config, values kept as text; besides the WireGuard keys it takes
// AmneziaWG's junk-packet and header keys Jc, Jmin, Jmax, S1, S2, H1..H4.
package org.amnezia.awg.config;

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
    private String jc;
    private String jmin;
    private String jmax;
    private String s1;
    private String s2;
    private String h1;
    private String h2;
    private String h3;
    private String h4;

    Interface() {
    }

    /** Reads one "Key = value" line of the section. */
    void parse(String key, String value, int line) throws BadConfigException {
        switch (key.toLowerCase(Locale.ROOT)) {
            // Any non-empty text is kept as the key here, unlike the library, which decodes it as
            // a 32-byte Base64 key and rejects other text.
            case "privatekey": privateKey = Attributes.single(key, value, line); break;
            // Items are kept as unchecked text here, where the library parses each as an IP
            // address with an optional prefix length and rejects malformed ones.
            case "address": Attributes.addList(addresses, key, value, line); break;
            case "dns": Attributes.addList(dnsServers, key, value, line); break;
            case "listenport": listenPort = Attributes.number(key, value, 0, 65535, line); break;
            case "mtu": mtu = Attributes.number(key, value, 1, 65535, line); break;
            case "includedapplications": Attributes.addList(includedApplications, key, value, line); break;
            case "excludedapplications": Attributes.addList(excludedApplications, key, value, line); break;
            case "jc": jc = Attributes.number(key, value, 0, 65535, line); break;
            case "jmin": jmin = Attributes.number(key, value, 0, 65535, line); break;
            case "jmax": jmax = Attributes.number(key, value, 0, 65535, line); break;
            case "s1": s1 = Attributes.number(key, value, 0, 65535, line); break;
            case "s2": s2 = Attributes.number(key, value, 0, 65535, line); break;
            case "h1": h1 = Attributes.number(key, value, 0, 4294967295L, line); break;
            case "h2": h2 = Attributes.number(key, value, 0, 4294967295L, line); break;
            case "h3": h3 = Attributes.number(key, value, 0, 4294967295L, line); break;
            case "h4": h4 = Attributes.number(key, value, 0, 4294967295L, line); break;
            default: throw new BadConfigException("Line " + line + ": unknown [Interface] attribute " + key);
        }
    }

    /** Checks the finished section. */
    void check() throws BadConfigException {
        if (privateKey == null) throw new BadConfigException("[Interface] has no PrivateKey");
        if (!includedApplications.isEmpty() && !excludedApplications.isEmpty())
            throw new BadConfigException("[Interface] has both IncludedApplications and ExcludedApplications");
        if (jmin != null && jmax != null && Long.parseLong(jmin) > Long.parseLong(jmax))
            throw new BadConfigException("[Interface] Jmin " + jmin + " is above Jmax " + jmax);
    }

    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * A list of strings here, where the library returns a set of parsed network addresses.
     */
    public List<String> getAddresses() {
        return Collections.unmodifiableList(addresses);
    }

    /**
     * A list of strings here, where the library returns a set of parsed InetAddress values.
     */
    public List<String> getDnsServers() {
        return Collections.unmodifiableList(dnsServers);
    }

    /** The ListenPort text, or null when the config has none. */
    public String getListenPort() {
        // The library returns the port as an Optional<Integer> instead of text or null.
        return listenPort;
    }

    /** The MTU text, or null when the config has none. */
    public String getMtu() {
        // The library returns the MTU as an Optional<Integer> instead of text or null.
        return mtu;
    }

    public List<String> getIncludedApplications() {
        return Collections.unmodifiableList(includedApplications);
    }

    public List<String> getExcludedApplications() {
        return Collections.unmodifiableList(excludedApplications);
    }

    /** The Jc value, or null when the config has none (likewise the getters below). */
    public String getJc() {
        return jc;
    }

    public String getJmin() {
        return jmin;
    }

    public String getJmax() {
        return jmax;
    }

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }

    public String getH1() {
        return h1;
    }

    public String getH2() {
        return h2;
    }

    public String getH3() {
        return h3;
    }

    public String getH4() {
        return h4;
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
        append(sb, "Jc", jc);
        append(sb, "Jmin", jmin);
        append(sb, "Jmax", jmax);
        append(sb, "S1", s1);
        append(sb, "S2", s2);
        append(sb, "H1", h1);
        append(sb, "H2", h2);
        append(sb, "H3", h3);
        append(sb, "H4", h4);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value != null) sb.append(key).append(" = ").append(value).append('\n');
    }
}
