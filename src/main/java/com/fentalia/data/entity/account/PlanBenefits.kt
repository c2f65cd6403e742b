/*
 * Pairs a benefit text with a yes/no flag and passes both through a Parcel. The text goes first
 * and the flag second as a single byte, and the parcel constructor reads them back in that same
 * order.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

class PlanBenefits() : Parcelable {
    var benefit: String = ""
    var isTrue: Boolean = false

    constructor(
        benefit: String,
        isTrue: Boolean
    ) : this() {
        this.benefit = benefit
        this.isTrue = isTrue
    }

    constructor(parcel: Parcel) : this() {
        // A null string read here becomes the text "null", through Kotlin's toString on a nullable
        // value.
        benefit = parcel.readString().toString()
        isTrue = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(benefit)
        parcel.writeByte(if (isTrue) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlanBenefits> {
        override fun createFromParcel(parcel: Parcel): PlanBenefits {
            return PlanBenefits(parcel)
        }

        override fun newArray(size: Int): Array<PlanBenefits?> {
            return arrayOfNulls(size)
        }
    }


}
