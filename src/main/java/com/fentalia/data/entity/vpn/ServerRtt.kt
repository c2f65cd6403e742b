/*
 * Pairs a speed value with an endpoint string and makes the pair Parcelable, reading the double
 * and then the string in the same order writeToParcel writes them.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

data class ServerRtt(
    var speed: Double,
    var endPoint: String,
) : Parcelable {

    constructor() : this(9999999999999.00, "")

    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(speed)
        parcel.writeString(endPoint)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServerRtt> {
        override fun createFromParcel(parcel: Parcel): ServerRtt {
            return ServerRtt(parcel)
        }

        override fun newArray(size: Int): Array<ServerRtt?> {
            return arrayOfNulls(size)
        }
    }
}
