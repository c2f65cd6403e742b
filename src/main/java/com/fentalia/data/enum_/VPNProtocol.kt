/*
 * Because value is what gets stored, changing its text leaves earlier saved choices matching no
 * constant.
 */
package com.fentalia.data.enum_

/**
 * The tunnel protocols. The value is stored in the preferences (currentVpnProtocol,
 * guestVpnProtocol) and shown to the user, so it is also the text of R.array.vpnProtocolList.
 */
enum class VPNProtocol(val value: String) {
    WIREGUARD("WireGuard"),
    AMNEZIA_WG("AmneziaWG"),
    OPENVPN_TCP("OpenVPN TCP"),
    OPENVPN_UDP("OpenVPN UDP")
}
