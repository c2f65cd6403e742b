package com.fentalia.util.constant

/**
 * Names of the config files that Helper.downloadConfigFile writes to the "file" folder of the
 * external files dir, and that every reader of a config looks for.
 */
object FileConstant {
    const val WG_CONFIG = "wg_vpn.conf"
    const val AWG_CONFIG = "awg_vpn.conf"
    const val OVPN_TCP = "vpn-app.tcp.vpn.example.ovpn"
    const val OVPN_UDP = "vpn-app.udp.vpn.example.ovpn"
    const val OVPN_FREE_TCP = "vpn-app-free.tcp.vpn.example.ovpn"
    const val OVPN_FREE_UDP = "vpn-app-free.udp.vpn.example.ovpn"
}
