/*
 * Carries an id and key string pair as a Parcelable, writing and reading the two strings in the
 * same order.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class TimeIdKey() : Parcelable {

    var id: String = ""
    var key: String = ""

    constructor(id: String, key: String) : this() {
        this.id = id
        this.key = key
    }

    constructor(parcel: Parcel) : this() {
        // readString gives null for a null entry, and toString on that null yields the text "null"
        // rather than an empty string.
        id = parcel.readString().toString()
        key = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TimeIdKey> {
        override fun createFromParcel(parcel: Parcel): TimeIdKey = TimeIdKey(parcel)
        override fun newArray(size: Int): Array<TimeIdKey?> = arrayOfNulls(size)
    }
}
