/*
 * Plain mutable holder; a new one has empty strings and an empty country list, not nulls.
 */
package com.fentalia.data.entity.vpn

/**
 * One IP type of the IP configuration: its display name, its name as the server keys it, and its
 * countries.
 */
class TypeNameCountryArray {
    var getDisplayName: String = ""
    var getIpName: String = ""
    var countryList: ArrayList<Country>? = ArrayList()
}
