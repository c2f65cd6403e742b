/*
 * Bundles a slot's name and price with a product price, a prefix and suffix, and two setup-fee
 * strings. It passes them through an Android Parcel in one fixed order that the reading
 * constructor and writeToParcel share.
 */
package com.fentalia.data.entity.payment

import android.os.Parcel
import android.os.Parcelable

class ProductBasicDetail() :
    Parcelable {

    var slotName: String = ""
    var slotPrice: String = ""
    var productPrice: String = ""
    var prefix: String = ""
    var suffix: String = ""
    var pSetupFees: String = ""
    var sSetupFees: String = ""

    /**
     * The seven reads mirror the seven writes below. A null read becomes the text "null" through
     * toString().
     */
    constructor(parcel: Parcel) : this() {
        slotName = parcel.readString().toString()
        slotPrice = parcel.readString().toString()
        productPrice = parcel.readString().toString()
        prefix = parcel.readString().toString()
        suffix = parcel.readString().toString()
        pSetupFees = parcel.readString().toString()
        sSetupFees = parcel.readString().toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(slotName)
        dest.writeString(slotPrice)
        dest.writeString(productPrice)
        dest.writeString(prefix)
        dest.writeString(suffix)
        dest.writeString(pSetupFees)
        dest.writeString(sSetupFees)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductBasicDetail> {
        override fun createFromParcel(parcel: Parcel): ProductBasicDetail {
            return ProductBasicDetail(parcel)
        }

        override fun newArray(size: Int): Array<ProductBasicDetail?> {
            return arrayOfNulls(size)
        }
    }

}
