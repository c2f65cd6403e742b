// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): the process-wide connection
// state. OpenVPNService reports through updateStateString; each listener gets every update and,
// when it registers, the last state at once (NOPROCESS before anything ran).
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new ArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static Intent lastIntent = null;
    private static String connectedVpnUuid = null;

    private VpnStatus() {
    }

    /** Registers the listener and reports the last state and connected profile to it at once. */
    public static synchronized void addStateListener(StateListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        listener.updateState(lastState, lastMessage, lastResId, lastLevel, lastIntent);
        if (connectedVpnUuid != null) listener.setConnectedVPN(connectedVpnUuid);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /** Reports a state with the level that goes with it and no resource id (0). */
    public static void updateStateString(String state, String message) {
        // Passes resource id 0; ics-openvpn looks up a localized string id for the state.
        updateStateString(state, message, 0, levelOf(state), null);
    }

    public static synchronized void updateStateString(String state, String message, int resId,
                                                      ConnectionStatus level, Intent intent) {
        // Every update is taken; ics-openvpn drops WAIT and AUTH while the last level is
        // LEVEL_CONNECTED.
        lastState = state;
        lastMessage = message;
        lastResId = resId;
        lastLevel = level;
        lastIntent = intent;
        for (StateListener listener : new ArrayList<>(listeners))
            listener.updateState(state, message, resId, level, intent);
    }

    /** Records which profile the service runs and tells the listeners. */
    public static synchronized void setConnectedVPNProfile(String uuid) {
        connectedVpnUuid = uuid;
        for (StateListener listener : new ArrayList<>(listeners)) listener.setConnectedVPN(uuid);
    }

    /** UUID of the profile last started, or null. */
    public static synchronized String getLastConnectedVPNProfile() {
        return connectedVpnUuid;
    }

    private static ConnectionStatus levelOf(String state) {
        switch (state) {
            case "CONNECTED":
                return ConnectionStatus.LEVEL_CONNECTED;
            case "NOPROCESS":
            case "EXITING":
                return ConnectionStatus.LEVEL_NOTCONNECTED;
            case "CONNECTING":
            case "WAIT":
            case "RECONNECTING":
            case "RESOLVE":
            case "TCP_CONNECT":
                return ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET;
            case "AUTH":
            case "GET_CONFIG":
            case "ASSIGN_IP":
            case "ADD_ROUTES":
                return ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED;
            case "AUTH_FAILED":
                return ConnectionStatus.LEVEL_AUTH_FAILED;
            default:
                return ConnectionStatus.UNKNOWN_LEVEL;
        }
    }
}
