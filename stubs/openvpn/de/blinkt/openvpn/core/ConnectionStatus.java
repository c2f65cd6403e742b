// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): the coarse connection level
// that goes with each state reported through VpnStatus.
package de.blinkt.openvpn.core;

/**
 * Lacks ics-openvpn's LEVEL_VPNPAUSED, LEVEL_NONETWORK, LEVEL_START and
 * LEVEL_WAITING_FOR_USER_INPUT.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    LEVEL_AUTH_FAILED,
    UNKNOWN_LEVEL
}
