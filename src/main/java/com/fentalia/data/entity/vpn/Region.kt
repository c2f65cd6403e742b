/*
 * Holds a region record with its lists of Isp and TimeInterval entries and a selection flag, and
 * moves it between Android components as a Parcelable. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them: name, id, key, the two typed lists, then the flag
 * byte. CREATOR exposes both paths to the framework.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class Region() : Parcelable {

    var regionName: String = ""
    var regionId: Int = 0
    var regionKey: String = ""
    var ispList: ArrayList<Isp>? = ArrayList()
    var timeList: ArrayList<TimeInterval>? = ArrayList()
    var dnsServers: ArrayList<DnsServer1> = ArrayList()
    var isSelected: Boolean = false

    constructor(
        regionName: String,
        regionId: Int,
        regionKey: String,
        ispList: ArrayList<Isp>,
        timeList: ArrayList<TimeInterval>,
        isSelected: Boolean
    ) : this() {
        this.regionName = regionName
        this.regionId = regionId
        this.regionKey = regionKey
        this.ispList = ispList
        this.timeList = timeList
        this.isSelected = isSelected
    }

    constructor(parcel: Parcel) : this() {
        regionName = parcel.readString().toString()
        regionId = parcel.readInt()
        regionKey = parcel.readString().toString()
        // A null list is written as a count of -1, which createTypedArrayList reads back as null,
        // so the elvis operator turns it into an empty list.
        ispList = parcel.createTypedArrayList(Isp.CREATOR) ?: ArrayList()
        timeList = parcel.createTypedArrayList(TimeInterval.CREATOR) ?: ArrayList()
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(regionName)
        parcel.writeInt(regionId)
        parcel.writeString(regionKey)
        parcel.writeTypedList(ispList)
        parcel.writeTypedList(timeList)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Region> {
        override fun createFromParcel(parcel: Parcel): Region = Region(parcel)
        override fun newArray(size: Int): Array<Region?> = arrayOfNulls(size)
    }
}
