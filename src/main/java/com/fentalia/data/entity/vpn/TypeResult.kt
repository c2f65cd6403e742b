/*
 * Wraps the IP type list; it starts empty but is nullable, so readers must allow null.
 */
package com.fentalia.data.entity.vpn

/**
 * The IP configuration the server offers, one entry per IP type. Stored as JSON in the preferences.
 */
class TypeResult {
    var getIpConfigList: ArrayList<TypeNameCountryArray>? = ArrayList()
}
