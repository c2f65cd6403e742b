/*
 * Returns default for null or blank input, and otherwise the string itself, with every "£" removed
 * when isCurrencyStrip is set.
 */
package com.fentalia.util.extension

fun String?.checkString(
    isCurrencyStrip: Boolean = false,
    default: String = ""
): String {
    var value = this
    if (value.isNullOrBlank()) return default
    if (isCurrencyStrip) value = value.replace("£", "")
    return value
}
