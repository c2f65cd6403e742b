/*
 * Lets AmneziaWG code write ErrorMessages[e]; the throwable, null included, is passed on
 * unchanged.
 */
package com.fentalia.amnezia.util

/**
 * The text shown for an AmneziaWG tunnel error, worked out as for WireGuard.
 */
object ErrorMessages {
    operator fun get(throwable: Throwable?): String = com.fentalia.vpn.utilvpn.ErrorMessages[throwable]
}
