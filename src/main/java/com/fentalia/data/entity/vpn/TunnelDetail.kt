/*
 * Holds the settings for one tunnel and passes them between components as a Parcelable. These are
 * the keys, the v4 and v6 addresses for the wg and awg variants, DNS, the allowed IP lists, the
 * endpoint and the keepalive, plus four option flags. All values are strings except the flags,
 * which go into the parcel as single bytes after the eleven strings. Only the no-arg constructor
 * and the parcel constructor exist, so callers set fields after construction.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class TunnelDetail() : Parcelable {

    var privateKey: String = ""
    var wgAddressV4: String = ""
    var wgAddressV6: String = ""
    var awgAddressV4: String = ""
    var awgAddressV6: String = ""
    var dns: String = ""
    var publicKey: String = ""
    var allowedIPs: String = ""
    var allowedIPs1: String = ""
    var endpoint: String = ""
    var persistentKeepalive: String = ""
    /**
     * Starts true on a new instance, but the parcel constructor overwrites it from the last byte,
     * so its declared position does not match its parcel position.
     */
    var isIPv6Leak:Boolean=true
    var isKill: Boolean = false
    var isRebootAllow: Boolean = false
    var isSmartStreamerUser: Boolean = false

    constructor(parcel: Parcel) : this() {
        // A null string in the parcel becomes empty, so every string field stays non-null after
        // unparceling.
        privateKey = parcel.readString() ?: ""
        wgAddressV4 = parcel.readString() ?: ""
        wgAddressV6 = parcel.readString() ?: ""
        awgAddressV4 = parcel.readString() ?: ""
        awgAddressV6 = parcel.readString() ?: ""
        dns = parcel.readString() ?: ""
        publicKey = parcel.readString() ?: ""
        allowedIPs = parcel.readString() ?: ""
        allowedIPs1 = parcel.readString() ?: ""
        endpoint = parcel.readString() ?: ""
        persistentKeepalive = parcel.readString() ?: ""
        // The four flags are read in the order isKill, isRebootAllow, isSmartStreamerUser,
        // isIPv6Leak, which must match the write order below byte for byte.
        isKill = parcel.readByte() != 0.toByte()
        isRebootAllow = parcel.readByte() != 0.toByte()
        isSmartStreamerUser = parcel.readByte() != 0.toByte()
        isIPv6Leak = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(privateKey)
        parcel.writeString(wgAddressV4)
        parcel.writeString(wgAddressV6)
        parcel.writeString(awgAddressV4)
        parcel.writeString(awgAddressV6)
        parcel.writeString(dns)
        parcel.writeString(publicKey)
        parcel.writeString(allowedIPs)
        parcel.writeString(allowedIPs1)
        parcel.writeString(endpoint)
        parcel.writeString(persistentKeepalive)
        parcel.writeByte(if (isKill) 1 else 0)
        parcel.writeByte(if (isRebootAllow) 1 else 0)
        parcel.writeByte(if (isSmartStreamerUser) 1 else 0)
        parcel.writeByte(if (isIPv6Leak) 1 else 0)
    }

    override fun toString(): String = buildString {
        append("TunnelDetail(")
        append("privateKey='$privateKey', ")
        append("wgAddressV4='$wgAddressV4', ")
        append("wgAddressV6='$wgAddressV6', ")
        append("awgAddressV4='$awgAddressV4', ")
        append("awgAddressV6='$awgAddressV6', ")
        append("dns='$dns', ")
        append("publicKey='$publicKey', ")
        append("allowedIPs='$allowedIPs', ")
        append("allowedIPs1='$allowedIPs1', ")
        append("endpoint='$endpoint', ")
        append("persistentKeepalive='$persistentKeepalive', ")
        append("isKill=$isKill, ")
        append("isRebootAllow=$isRebootAllow, ")
        append("isSmartStreamerUser=$isSmartStreamerUser, ")
        append("isIPv6Leak=$isIPv6Leak)")
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TunnelDetail> {
        override fun createFromParcel(parcel: Parcel): TunnelDetail = TunnelDetail(parcel)
        override fun newArray(size: Int): Array<TunnelDetail?> = arrayOfNulls(size)
    }
}
