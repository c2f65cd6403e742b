/*
 * Describes one slot of a plan (a name, an id and its own Pricing) and passes it through a Parcel.
 * Plan writes lists of these, and this class's CREATOR rebuilds each element in the order name,
 * id, pricing.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

import com.fentalia.data.entity.payment.Pricing

class PlanSlotDetail() : Parcelable {
    var slotName: String = ""
    var slotId: Int = 0
    var pricing: Pricing = Pricing()

    constructor(slotName: String, slotId: Int, pricing: Pricing) : this() {
        this.slotName = slotName
        this.slotId = slotId
        this.pricing = pricing
    }

    constructor(parcel: Parcel) : this() {
        slotName = parcel.readString().toString()
        slotId = parcel.readInt()
        // The !! throws if no Pricing was written at this position. writeToParcel always writes
        // the non-null pricing field here.
        pricing = parcel.readParcelable<Pricing>(Pricing::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(slotName)
        parcel.writeInt(slotId)
        parcel.writeParcelable(pricing, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlanSlotDetail> {
        override fun createFromParcel(parcel: Parcel): PlanSlotDetail {
            return PlanSlotDetail(parcel)
        }

        override fun newArray(size: Int): Array<PlanSlotDetail?> {
            return arrayOfNulls(size)
        }
    }
}
