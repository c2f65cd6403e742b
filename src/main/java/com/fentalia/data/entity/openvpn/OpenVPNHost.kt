/*
 * Describes one host entry (country, region, endpoint, public IP and coordinates) plus a selection
 * flag, and moves it through an Android Parcel. The Parcel constructor and writeToParcel share one
 * field order, which differs from the declaration order.
 */
package com.fentalia.data.entity.openvpn

import android.os.Parcel
import android.os.Parcelable

class OpenVPNHost() : Parcelable {
    var country: String = ""
    var countryName: String = ""
    var region: String = ""
    var regionName: String = ""
    var endPoint: String = ""
    var publicIp: String = ""
    var latitude: String = ""
    var longitude: String = ""
    /**
     * Selection state is kept alongside the host data and is carried through the parcel too.
     */
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this() {
        country = parcel.readString().toString()
        countryName = parcel.readString().toString()
        region = parcel.readString().toString()
        regionName = parcel.readString().toString()
        endPoint = parcel.readString().toString()
        // The flag sits between endPoint and publicIp in the stream. Any nonzero byte reads as
        // true, so the 1 or 0 written below round-trips exactly.
        isSelected = parcel.readByte() != 0.toByte()
        publicIp = parcel.readString().toString()
        latitude = parcel.readString().toString()
        longitude = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(countryName)
        parcel.writeString(region)
        parcel.writeString(regionName)
        parcel.writeString(endPoint)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(publicIp)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpenVPNHost> {
        override fun createFromParcel(parcel: Parcel): OpenVPNHost {
            return OpenVPNHost(parcel)
        }

        override fun newArray(size: Int): Array<OpenVPNHost?> {
            return arrayOfNulls(size)
        }
    }
}
