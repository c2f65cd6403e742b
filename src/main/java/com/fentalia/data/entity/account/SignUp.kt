/*
 * Holds the five text values of an account sign-up form and flattens them into an Android Parcel
 * so they can pass between components. The Parcel constructor reads them back in the same order
 * that writeToParcel writes them.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

class SignUp() : Parcelable {
    var firstName: String = ""
    var lastName: String = ""
    var email: String = ""
    var password: String = ""
    var country: String = ""

    constructor(
        firstName: String, lastName: String, email: String,
        password: String, country: String
    ) : this() {
        this.firstName = firstName
        this.lastName = lastName
        this.email = email
        this.password = password
        this.country = country
    }

    /**
     * Reads must follow writeToParcel's order exactly. A null string read from the parcel becomes
     * the text "null" through toString().
     */
    constructor(parcel: Parcel) : this() {
        firstName = parcel.readString().toString()
        lastName = parcel.readString().toString()
        email = parcel.readString().toString()
        password = parcel.readString().toString()
        country = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(country)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up this object by the CREATOR name when it rebuilds instances, so the
     * name must stay as it is.
     */
    companion object CREATOR : Parcelable.Creator<SignUp> {
        override fun createFromParcel(parcel: Parcel): SignUp {
            return SignUp(parcel)
        }

        override fun newArray(size: Int): Array<SignUp?> {
            return arrayOfNulls(size)
        }
    }

}
