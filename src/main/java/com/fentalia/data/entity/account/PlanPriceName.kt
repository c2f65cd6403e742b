/*
 * Carries a plan's name, price and prefix as three strings through a Parcel. writeToParcel and the
 * parcel constructor handle them in the same order (name, price, prefix), and CREATOR rebuilds an
 * instance from that sequence.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

class PlanPriceName() : Parcelable {
    var planName: String = ""
    var planPrice: String = ""
    var planPrefix: String = ""

    override fun describeContents(): Int {
        return 0
    }

    constructor(
        planName: String,
        planPrice: String,
        planPrefix: String
    ): this() {
        this.planName = planName
        this.planPrice = planPrice
        this.planPrefix = planPrefix
    }

    constructor(parcel: Parcel) : this() {
        // Each read takes the next string in the parcel. All three values share one type, so
        // swapping two of these lines would silently swap the values.
        planName = parcel.readString().toString()
        planPrice = parcel.readString().toString()
        planPrefix = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(planName)
        parcel.writeString(planPrice)
        parcel.writeString(planPrefix)
    }

    companion object CREATOR : Parcelable.Creator<PlanPriceName> {
        override fun createFromParcel(parcel: Parcel): PlanPriceName {
            return PlanPriceName(parcel)
        }

        override fun newArray(size: Int): Array<PlanPriceName?> {
            return arrayOfNulls(size)
        }
    }


}
