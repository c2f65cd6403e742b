/*
 * Pairs a DNS value with a display name and makes the pair Parcelable. Both fields travel as two
 * strings, value first and name second, and the parcel constructor must read them in that order.
 * Isp uses CREATOR to rebuild its DNS server list.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class DnsServer1(): Parcelable{
    var dnsValue: String = ""
    var dnsName: String = ""

    constructor(dnsValue: String, dnsName: String) : this() {
       this.dnsValue=dnsValue
        this.dnsName=dnsName
    }
     constructor(parcel: Parcel) : this() {
         dnsValue = parcel.readString().toString()
         dnsName = parcel.readString().toString()
     }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dnsValue)
        dest.writeString(dnsName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this through the static CREATOR field when unparcelling single instances or
     * typed lists.
     */
    companion object CREATOR : Parcelable.Creator<DnsServer1> {
        override fun createFromParcel(parcel: Parcel): DnsServer1 {
            return DnsServer1(parcel)
        }

        override fun newArray(size: Int): Array<DnsServer1?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "DnsServer1(dnsValue='$dnsValue', dnsName='$dnsName')"
    }

}
