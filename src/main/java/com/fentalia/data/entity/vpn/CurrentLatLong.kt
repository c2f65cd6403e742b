/*
 * Holds a location record made of latitude and longitude, country name and code, ISP, city, region
 * and IP address, and makes it Parcelable. The no-argument constructor leaves zero coordinates and
 * empty strings. writeToParcel writes the two doubles first, then six strings. The parcel
 * constructor reads them back in that exact sequence, so both sides must change together.
 */
package com.fentalia.data.entity.vpn

import android.os.Parcel
import android.os.Parcelable

class CurrentLatLong() : Parcelable{

    var latitude : Double = 0.0
    var longitude : Double = 0.0
    var countryName : String = ""
    var countryCode : String = ""
    var isp : String = ""
    var cityName : String = ""
    var regionName : String = ""
    var ip : String = ""

    /**
     * Six of the eight arguments are Strings, so swapping two compiles without error. Their order
     * is country name, country code, ISP, city, region, IP.
     */
    constructor(latitude: Double,longitude: Double,countryName: String,
                countryCode : String,isp : String,cityName : String,regionName : String,
                ip : String) : this(){
        this.latitude=latitude
        this.longitude=longitude
        this.countryName=countryName
        this.countryCode=countryCode
        this.isp=isp
        this.cityName=cityName
        this.regionName=regionName
        this.ip=ip
    }
    constructor(parcel: Parcel) : this() {
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        countryName = parcel.readString().toString()
        countryCode = parcel.readString().toString()
        isp = parcel.readString().toString()
        cityName = parcel.readString().toString()
        regionName = parcel.readString().toString()
        ip = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(countryName)
        parcel.writeString(countryCode)
        parcel.writeString(isp)
        parcel.writeString(cityName)
        parcel.writeString(regionName)
        parcel.writeString(ip)
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild parcelled objects.
     */
    companion object CREATOR : Parcelable.Creator<CurrentLatLong> {
        override fun createFromParcel(parcel: Parcel): CurrentLatLong {
            return CurrentLatLong(parcel)
        }

        override fun newArray(size: Int): Array<CurrentLatLong?> {
            return arrayOfNulls(size)
        }
    }

}
