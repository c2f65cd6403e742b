// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): what the Binder returned by
// OpenVPNService for the START_SERVICE action offers.
package de.blinkt.openvpn.core;

/**
 * No RemoteException and no protect or userPause, unlike ics-openvpn's AIDL interface.
 */
public interface IOpenVPNServiceInternal {
    /**
     * Ends the running connection. With replaceConnection a new one follows at once, so no
     * NOPROCESS is reported and the service keeps running. Returns whether a connection was running.
     */
    boolean stopVPN(boolean replaceConnection);

    /** Ends the running connection and reports NOPROCESS; stopVPN(false). */
    void disconnect();
}
