/*
 * Holds the numeric-string regex, and replaces a DNS value of "0" with a fixed pair of servers.
 */
package com.fentalia.util.constant

import kotlin.text.Regex

object Constant {
    val NUM = Regex("^[-+]?[0-9]+([.][0-9]+)*$")

    fun getFinalDNSValue(dnsValue: String): String {
        return if (dnsValue == "0")
            "1.1.1.1,8.8.8.8"
        else
            dnsValue
    }
}
