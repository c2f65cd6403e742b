/*
 * Carries a set of price strings named after periods such as monthly and annually, along with
 * setup-fee fields and a prefix and suffix, and copies them through an Android Parcel. Values stay
 * as text, and no parsing or arithmetic happens here.
 */
package com.fentalia.data.entity.payment

import android.os.Parcel
import android.os.Parcelable

class Pricing() :
    Parcelable {

    var annually: String = ""
    var asetupfee: String = ""
    var biennially: String = ""
    var bsetupfee: String = ""
    var monthly: String = ""
    var msetupfee: String = ""
    var prefix: String = ""
    var qsetupfee: String = ""
    var quarterly: String = ""
    var semiannually: String = ""
    var ssetupfee: String = ""
    var suffix: String = ""
    var triennially: String = ""
    var tsetupfee: String = ""


    /**
     * Fields are read in alphabetical order of their names, matching writeToParcel. A new field
     * must go at the same position in both methods, or every later value shifts into the wrong
     * property.
     */
    constructor(parcel: Parcel) : this() {
        annually = parcel.readString().toString()
        asetupfee = parcel.readString().toString()
        biennially = parcel.readString().toString()
        bsetupfee = parcel.readString().toString()
        monthly = parcel.readString().toString()
        msetupfee = parcel.readString().toString()
        prefix = parcel.readString().toString()
        qsetupfee = parcel.readString().toString()
        quarterly = parcel.readString().toString()
        semiannually = parcel.readString().toString()
        ssetupfee = parcel.readString().toString()
        suffix = parcel.readString().toString()
        triennially = parcel.readString().toString()
        tsetupfee = parcel.readString().toString()
    }

    /**
     * Writes every field, including empty strings, so the stream always holds fourteen values for
     * the constructor to consume.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(annually)
        dest.writeString(asetupfee)
        dest.writeString(biennially)
        dest.writeString(bsetupfee)
        dest.writeString(monthly)
        dest.writeString(msetupfee)
        dest.writeString(prefix)
        dest.writeString(qsetupfee)
        dest.writeString(quarterly)
        dest.writeString(semiannually)
        dest.writeString(ssetupfee)
        dest.writeString(suffix)
        dest.writeString(triennially)
        dest.writeString(tsetupfee)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework can find it. newArray only allocates empty slots.
     */
    companion object CREATOR : Parcelable.Creator<Pricing> {
        override fun createFromParcel(parcel: Parcel): Pricing {
            return Pricing(parcel)
        }

        override fun newArray(size: Int): Array<Pricing?> {
            return arrayOfNulls(size)
        }
    }
}
