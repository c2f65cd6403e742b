/*
 * Names a DNS server with separate mutable IPv4 and IPv6 address strings.
 */
package com.fentalia.data.entity.vpn

data class DnsServer(
    val name: String,
    var addressV4: String,
    var addressV6: String,
)
