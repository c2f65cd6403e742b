/*
 * Holds four per-type counts plus a port value, filled from JSON by Gson and passed between
 * components as a Parcel. The Gson names affect only the JSON mapping. The Parcel path ignores
 * them and sends the five ints in a fixed order, which the parcel constructor and writeToParcel
 * must share.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class RemainingPort() : Parcelable {

    /**
     * Gson matches this field to the JSON key with its space, "Static Residential", instead of
     * using the Kotlin field name.
     */
    @SerializedName("Static Residential")
    var staticResedential: Int = 0

    @SerializedName("Rotating Residential")
    var rotatingResidential: Int = 0

    @SerializedName("Mobile Wireless 4G")
    var mobileWireless4G: Int = 0

    @SerializedName("Static Datacenter")
    var staticDataCenter: Int = 0
    /**
     * Has no annotation, so under Gson's default naming it is read from the JSON key "port".
     */
    var port: Int = 0

    override fun describeContents(): Int {
        return 0
    }

    constructor(
        staticResedential: Int,
        rotatingResidential: Int,
        mobileWireless4G: Int,
        staticDataCenter: Int,
        port: Int
    ) : this() {
        this.staticResedential = staticResedential
        this.rotatingResidential = rotatingResidential
        this.mobileWireless4G = mobileWireless4G
        this.staticDataCenter = staticDataCenter
        this.port = port
    }

    constructor(parcel: Parcel) : this() {

        staticResedential = parcel.readInt()
        rotatingResidential = parcel.readInt()
        mobileWireless4G = parcel.readInt()
        staticDataCenter = parcel.readInt()
        port = parcel.readInt()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(staticResedential)
        parcel.writeInt(rotatingResidential)
        parcel.writeInt(mobileWireless4G)
        parcel.writeInt(staticDataCenter)
        parcel.writeInt(port)
    }

    companion object CREATOR : Parcelable.Creator<RemainingPort> {
        override fun createFromParcel(parcel: Parcel): RemainingPort {
            return RemainingPort(parcel)
        }

        override fun newArray(size: Int): Array<RemainingPort?> {
            return arrayOfNulls(size)
        }
    }


}
