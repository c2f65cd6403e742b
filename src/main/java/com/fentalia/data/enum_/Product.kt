/*
 * getSkuFromDisplayName matches the exact text, case included. "Datacenter VPN" gives DATACENTER,
 * while "datacenter vpn" or an unknown plan gives null.
 */
package com.fentalia.data.enum_

/**
 * The plans by their display name, as the server sends it in "package".
 */
enum class Product(val productName: String) {
    FREE_VPN("Free VPN"),
    DATACENTER("Datacenter VPN"),
    BUSINESS_RESIDENTIAL("Business Residential VPN"),
    PREMIUM_RESIDENTIAL("Premium Residential VPN");

    companion object {
        fun getSkuFromDisplayName(name: String): Product? = values().firstOrNull { it.productName == name }
    }
}
