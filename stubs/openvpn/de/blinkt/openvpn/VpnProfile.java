// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): one OpenVPN profile, its
// name, UUID, server, credentials, per-app rule and the .ovpn text it was read from. Kept by
// ProfileManager as JSON, so every field is plain data.
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    /**
     * A String here; ics-openvpn keeps a java.util.UUID.
     */
    private String mUuid;
    public String mName;
    /** The .ovpn text the profile was converted from. */
    public String mConfigText;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    /** The "dev" option, e.g. "tun", or null when the config has none. */
    public String mDevType;
    public String mUsername;
    public String mPassword;
    /** Package names of the per-app rule; with mAllowedAppsVpnAreDisallowed they are left out of the VPN, else only they use it. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;

    public VpnProfile(String name) {
        mName = name;
        mUuid = UUID.randomUUID().toString();
    }

    /** For Gson, which fills the fields from the stored JSON. */
    private VpnProfile() {
    }

    public String getUUIDString() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }
}
