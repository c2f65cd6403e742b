/*
 * An ArrayList with key lookups that scan the list in order and compare by equals; when keys
 * repeat, the first match wins.
 */
package com.fentalia.vpn.databindingvpn

/**
 * A list of keyed elements (the tunnels, keyed by name) that can also be searched by key.
 */
open class ObservableKeyedArrayList<K, E : Keyed<out K>> : ArrayList<E>() {
    fun containsKey(key: K): Boolean = indexOfKey(key) >= 0

    fun get(key: K): E? = firstOrNull { it.key == key }

    fun indexOfKey(key: K): Int = indexOfFirst { it.key == key }
}

interface Keyed<K> {
    val key: K
}
