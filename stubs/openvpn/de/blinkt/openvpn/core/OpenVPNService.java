// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): the VPN service. A device
// stand-in: no openvpn process is run and no interface is opened. Started with a profile's UUID
// (VPNLaunchHelper) it reports CONNECTING, then CONNECTED on the next turn of the main looper;
// stopping reports NOPROCESS. Bound with the START_SERVICE action it returns a Binder that is an
// IOpenVPNServiceInternal.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    /**
     * A fixed key; ics-openvpn builds the UUID extra's key from the app's package name.
     */
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();
    private VpnProfile profile;
    private Runnable pendingConnected;

    public class LocalBinder extends Binder implements IOpenVPNServiceInternal {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }

        @Override
        public void disconnect() {
            OpenVPNService.this.stopVPN(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) return binder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        VpnProfile next = uuid == null ? null : ProfileManager.get(this, uuid);
        if (next == null) {
            if (uuid != null) VpnStatus.updateStateString("NOPROCESS", "No profile with UUID " + uuid);
            if (profile == null) stopSelf(startId);
        } else if (VpnService.prepare(this) != null) {
            VpnStatus.updateStateString("NOPROCESS", "VPN permission not granted");
            if (profile == null) stopSelf(startId);
        } else {
            connect(next);
        }
        // Not sticky even when a profile starts; ics-openvpn returns START_STICKY once it
        // connects.
        return START_NOT_STICKY;
    }

    private void connect(final VpnProfile next) {
        if (pendingConnected != null) handler.removeCallbacks(pendingConnected);
        profile = next;
        VpnStatus.setConnectedVPNProfile(next.getUUIDString());
        VpnStatus.updateStateString("CONNECTING", "Connecting to " + next.mServerName + ":" + next.mServerPort);
        pendingConnected = new Runnable() {
            @Override
            public void run() {
                pendingConnected = null;
                if (profile == next)
                    VpnStatus.updateStateString("CONNECTED", "Connected to " + next.mServerName + ":" + next.mServerPort);
            }
        };
        handler.post(pendingConnected);
    }

    private boolean stopVPN(boolean replaceConnection) {
        if (pendingConnected != null) {
            handler.removeCallbacks(pendingConnected);
            pendingConnected = null;
        }
        boolean wasRunning = profile != null;
        profile = null;
        if (!replaceConnection) {
            if (wasRunning) VpnStatus.updateStateString("NOPROCESS", "Disconnected");
            stopSelf();
        }
        return wasRunning;
    }

    @Override
    public void onDestroy() {
        if (pendingConnected != null) handler.removeCallbacks(pendingConnected);
        pendingConnected = null;
        if (profile != null) {
            profile = null;
            VpnStatus.updateStateString("NOPROCESS", "Service stopped");
        }
        super.onDestroy();
    }
}
