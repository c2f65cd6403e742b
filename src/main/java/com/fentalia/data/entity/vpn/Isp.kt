/*
 * Describes an ISP with a name, key, id, two separate integer IPv6 fields, a selection flag and a
 * list of DnsServer1 entries, and moves it through Android Parcels. writeToParcel emits the fields
 * in a fixed order, with the DNS list last as a typed list. The parcel constructor mirrors that
 * order and rebuilds the list via DnsServer1.CREATOR.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class Isp(): Parcelable{
    var ispName: String = ""
    var ispKey: String = ""
    var ispId: Int = 0
    var ispIPV6: Int = 0
    var ipv6: Int = 0
    var isSelected: Boolean = false
    var dnsServers: ArrayList<DnsServer1> = ArrayList()

    /**
     * Sets ipv6 but not ispIPV6, so ispIPV6 keeps its default of 0 when this constructor is used.
     */
    constructor(ispName:String,ispKey:String,ispId:Int,ipv6:Int,isSelected:Boolean, dnsServers: ArrayList<DnsServer1>):this() {
       this.ispName=ispName
        this.ispKey=ispKey
        this.ispId=ispId
        this.ipv6=ipv6
        this.isSelected=isSelected
        this.dnsServers=dnsServers

    }

    /**
     * Reads two strings, three ints, a byte and the DNS server list in the order writeToParcel
     * writes them. ispIPV6 and ipv6 are separate ints and must keep that order.
     */
    constructor(parcel: Parcel) : this() {
        ispName = parcel.readString().toString()
        ispKey = parcel.readString().toString()
        ispId = parcel.readInt()
        ispIPV6 = parcel.readInt()
        ipv6 = parcel.readInt()
        isSelected = parcel.readByte() != 0.toByte()
        // A list written as null returns as an empty ArrayList, so dnsServers stays non-null.
        dnsServers = parcel.createTypedArrayList(DnsServer1.CREATOR) ?: ArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ispName)
        dest.writeString(ispKey)
        dest.writeInt(ispId)
        dest.writeInt(ispIPV6)
        dest.writeInt(ipv6)
        // The Boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(if (isSelected) 1 else 0)
        dest.writeTypedList(dnsServers)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<Isp> {
        override fun createFromParcel(parcel: Parcel): Isp {
            return Isp(parcel)
        }

        override fun newArray(size: Int): Array<Isp?> {
            return arrayOfNulls(size)
        }
    }

}
