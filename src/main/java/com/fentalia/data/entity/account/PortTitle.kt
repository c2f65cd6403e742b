/*
 * Pairs a title with a port number and sends both through a Parcel, the string first and the int
 * second. The parcel constructor reads them back in that same order.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

class PortTitle() : Parcelable {
    var title: String = ""
    var port: Int = 0

    override fun describeContents(): Int {
        return 0
    }

    constructor(
        title: String,
        port: Int
    ) : this() {
        this.title = title
        this.port = port
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString().toString()
        // Must follow the title read, matching the write order.
        port = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(port)
    }

    companion object CREATOR : Parcelable.Creator<PortTitle> {
        override fun createFromParcel(parcel: Parcel): PortTitle {
            return PortTitle(parcel)
        }

        override fun newArray(size: Int): Array<PortTitle?> {
            return arrayOfNulls(size)
        }
    }


}
