/*
 * Describes one selectable time option with a display name, id, key, minute count and an ipv6
 * integer, parceled field by field. The parcel constructor reads the three strings, then the
 * selection byte, then the two ints, matching writeToParcel exactly. A change to either order must
 * be mirrored in the other.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class TimeInterval() : Parcelable {

    var minuteName: String = ""
    var id: String = ""
    var key: String = ""
    var isSelected: Boolean = false
    var minute: Int = 0
    var ipv6: Int = 0

    constructor(
        minuteName: String,
        id: String,
        key: String,
        isSelected: Boolean,
        minute: Int
    ) : this() {
        this.minuteName = minuteName
        this.id = id
        this.key = key
        this.isSelected = isSelected
        this.minute = minute
        this.ipv6 = ipv6
    }

    constructor(parcel: Parcel) : this() {
        minuteName = parcel.readString().toString()
        id = parcel.readString().toString()
        key = parcel.readString().toString()
        // The flag travels as a single byte: true is written as 1, and any nonzero byte reads back
        // as true.
        isSelected = parcel.readByte() != 0.toByte()
        minute = parcel.readInt()
        ipv6 = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(minuteName)
        parcel.writeString(id)
        parcel.writeString(key)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeInt(minute)
        parcel.writeInt(ipv6)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TimeInterval> {
        override fun createFromParcel(parcel: Parcel): TimeInterval = TimeInterval(parcel)
        override fun newArray(size: Int): Array<TimeInterval?> = arrayOfNulls(size)
    }
}
