/*
 * Holds one IP-type entry as a plain data object that Gson fills from JSON and that Android passes
 * between components as a Parcelable. Every field starts at an empty default, so the no-argument
 * constructor gives a usable object that Gson or the field-setting constructor then overwrites.
 * writeToParcel and the Parcel constructor must list fields in the same order, and CREATOR routes
 * the platform's unparceling to that constructor. LoginRes uses CREATOR to rebuild its list of
 * these entries.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.fentalia.data.entity.vpn.DnsServer1

import java.util.ArrayList

class IpTypes() : Parcelable {
    var port: Int = 0

    /**
     * Only this field has an explicit JSON key. Gson matches every other field by its Kotlin
     * property name, so renaming a property changes the key Gson expects.
     */
    @SerializedName("ip_type")
    var ipType: String = ""

    var ipTypeDisplay: String = ""

    var country: String = ""

    var countryName: String = ""

    var region: String = ""

    var regionName: String = ""

    var isp: String = ""

    var ispName: String = ""

    var ti: String = ""

    var tiName: String = ""

    var vpnusername: String = ""

    var vpnpassword: String = ""

    var wgprivatekey: String = ""

    var wgipv4: String = ""

    var wgipv6: String = ""

    var awgipv4: String = ""

    var awgipv6: String = ""

    var isSelected: Boolean = false

    /**
     * Parceled as a typed list, so each DnsServer1 is written by its own writeToParcel and rebuilt
     * through DnsServer1.CREATOR.
     */
    var dnsServers: ArrayList<DnsServer1> = ArrayList()

    var dnsserver1: String = ""

    var dnsserver2: String = ""

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, dropping or reordering
     * one on either side shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        port = parcel.readInt()
        ipType = parcel.readString().toString()
        ipTypeDisplay = parcel.readString().toString()
        country = parcel.readString().toString()
        region = parcel.readString().toString()
        regionName = parcel.readString().toString()
        isp = parcel.readString().toString()
        ispName = parcel.readString().toString()
        ti = parcel.readString().toString()
        tiName = parcel.readString().toString()
        vpnusername = parcel.readString().toString()
        vpnpassword = parcel.readString().toString()
        wgprivatekey = parcel.readString().toString()
        wgipv4 = parcel.readString().toString()
        wgipv6 = parcel.readString().toString()
        awgipv4 = parcel.readString().toString()
        awgipv6 = parcel.readString().toString()
        // Any nonzero byte reads as true, and writeToParcel only writes 1 or 0.
        isSelected = parcel.readByte() != 0.toByte()
        // countryName is read here, after isSelected, rather than next to country where it is
        // declared, because this is where writeToParcel puts it.
        countryName = parcel.readString().toString()
        // If the parcel holds a null-list marker, this falls back to an empty list so the field
        // stays non-null.
        dnsServers = parcel.createTypedArrayList(DnsServer1.CREATOR) ?: ArrayList()
        dnsserver1 = parcel.readString().toString()
        dnsserver2 = parcel.readString().toString()
    }

    /**
     * Sets every field. dnsServers is assigned, so this object shares the caller's list.
     */
    constructor(
        port: Int,
        ipType: String,
        ipTypeDisplay: String,
        country: String,
        region: String,
        regionName: String,
        isp: String,
        ispName: String,
        ti: String,
        tiName: String,
        vpnusername: String,
        vpnpassword: String,
        wgprivatekey: String,
        wgipv4: String,
        wgipv6: String,
        awgipv4: String,
        awgipv6: String,
        isSelected: Boolean,
        dnsServers: ArrayList<DnsServer1>,
        dnsserver1: String,
        dnsserver2: String
    ) : this() {
        this.port = port
        this.ipType = ipType
        this.ipTypeDisplay = ipTypeDisplay
        this.country = country
        this.region = region
        this.regionName = regionName
        this.isp = isp
        this.ispName = ispName
        this.ti = ti
        this.tiName = tiName
        this.vpnusername = vpnusername
        this.vpnpassword = vpnpassword
        this.wgprivatekey = wgprivatekey
        this.wgipv4 = wgipv4
        this.wgipv6 = wgipv6
        this.awgipv4 = awgipv4
        this.awgipv6 = awgipv6
        this.isSelected = isSelected
        this.dnsServers = dnsServers
        this.dnsserver1 = dnsserver1
        this.dnsserver2 = dnsserver2
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(port)
        parcel.writeString(ipType)
        parcel.writeString(ipTypeDisplay)
        parcel.writeString(country)
        parcel.writeString(region)
        parcel.writeString(regionName)
        parcel.writeString(isp)
        parcel.writeString(ispName)
        parcel.writeString(ti)
        parcel.writeString(tiName)
        parcel.writeString(vpnusername)
        parcel.writeString(vpnpassword)
        parcel.writeString(wgprivatekey)
        parcel.writeString(wgipv4)
        parcel.writeString(wgipv6)
        parcel.writeString(awgipv4)
        parcel.writeString(awgipv6)
        // Stored as one byte, 1 for true and 0 for false, which matches the readByte check in the
        // Parcel constructor.
        parcel.writeByte(if (isSelected) 1.toByte() else 0.toByte())
        parcel.writeString(countryName)
        parcel.writeTypedList(dnsServers)
        parcel.writeString(dnsserver1)
        parcel.writeString(dnsserver2)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "IpTypes(port=$port, ipType='$ipType', ipTypeDisplay='$ipTypeDisplay', country='$country', countryName='$countryName', region='$region', regionName='$regionName', isp='$isp', ispName='$ispName', ti='$ti', tiName='$tiName', vpnusername='$vpnusername', vpnpassword='$vpnpassword', wgprivatekey='$wgprivatekey', wgipv4='$wgipv4', wgipv6='$wgipv6', awgipv4='$awgipv4', awgipv6='$awgipv6', isSelected=$isSelected, dnsServers=$dnsServers, dnsserver1='$dnsserver1', dnsserver2='$dnsserver2')"
    }

    /**
     * The companion is named CREATOR so the class exposes the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<IpTypes> {
        override fun createFromParcel(parcel: Parcel): IpTypes {
            return IpTypes(parcel)
        }

        /**
         * Slots start as null, and the caller that asked for the array fills them.
         */
        override fun newArray(size: Int): Array<IpTypes?> {
            return arrayOfNulls(size)
        }
    }


}
