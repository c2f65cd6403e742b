// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): starts OpenVPNService for a
// profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    private VPNLaunchHelper() {
    }

    /** Starts OpenVPNService with the profile's UUID; the profile must be stored in ProfileManager. */
    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_PROFILE_UUID, startprofile.getUUIDString());
        // Always startService; ics-openvpn calls startForegroundService from Android 8 on.
        context.startService(intent);
    }
}
