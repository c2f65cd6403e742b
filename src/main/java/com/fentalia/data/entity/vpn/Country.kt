/*
 * Carries a country's name, key, numeric id, selection flag and list of Region entries, and lets
 * it cross Android Parcel boundaries. writeToParcel emits name, key, id, regions, then the
 * selection byte, and the parcel constructor reads them back in that same sequence. Changing the
 * order on one side only would misread every later field. CREATOR builds new instances through the
 * parcel constructor.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class Country() : Parcelable{

    var countryName: String = ""
    var countryKey: String = ""
    var regions: ArrayList<Region>? = arrayListOf()
    var countryId: Int = 0
    var isSelected: Boolean=false

    constructor(countryName:String,countryKey:String,countryId:Int,regions:ArrayList<Region>, isSelected:Boolean):this(){
        this.countryName=countryName
        this.countryKey=countryKey
        this.countryId=countryId
        this.regions=regions
        this.isSelected=isSelected
    }

    constructor(parcel: Parcel):this(){
        countryName = parcel.readString().toString()
        countryKey = parcel.readString().toString()
        countryId = parcel.readInt()
        // A list written as null comes back as an empty list here, so regions is non-null after
        // unparcelling.
        regions = parcel.createTypedArrayList(Region.CREATOR) ?: arrayListOf()
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel stores.
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(countryName)
        dest.writeString(countryKey)
        dest.writeInt(countryId)
        dest.writeTypedList(regions)
        dest.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Country(countryName='$countryName', countryKey='$countryKey', countryId=$countryId, regions=$regions, isSelected=$isSelected)"
    }


}
