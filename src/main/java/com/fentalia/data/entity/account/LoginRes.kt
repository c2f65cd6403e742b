/*
 * Carries a login response with account and billing fields and a list of IpTypes. Gson fills it,
 * using SerializedName to map snake_case keys, and Android passes it between components as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order. The nested
 * list is written element by element with IpTypes' own parceling and rebuilt through
 * IpTypes.CREATOR.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LoginRes() : Parcelable {
    var email: String = ""

    @SerializedName("firstname")
    var firstName: String = ""

    @SerializedName("lastname")
    var lastName: String = ""

    @SerializedName("email_verified")
    var emailVerified: String = ""

    @SerializedName("auth_token")
    var authToken: String = ""

    @SerializedName("stripe_customerid")
    var stripeCustomerId:String = ""

    @SerializedName("stripe_cardid")
    var stripeCardId: String =""

    @SerializedName("package")
    var packageName: String = ""

    var status: String = ""

    @SerializedName("nextduedate")
    var nextDueDate: String = ""

    /**
     * This is the only nullable field. writeTypedList accepts null, and the Parcel constructor
     * turns a null list back into an empty one, so a null here comes back empty after a round
     * trip.
     */
    @SerializedName("ip_types")
    var ipTypes: ArrayList<IpTypes>? = ArrayList()

    @SerializedName("upgrade_package_link")
    var upgradePackageLink: String = ""

    /**
     * This field has no SerializedName, so Gson reads it from a key spelled inAppAndroid. The
     * field-setting constructor does not assign it, so it stays 0 there.
     */
    var inAppAndroid = 0

    @SerializedName("totalslots")
    var totalSlots = 0


    /**
     * Takes totalSlots before ipTypes, which differs from the declaration order, so check
     * positional calls against this parameter list.
     */
    constructor(
        email: String,
        firstName: String,
        lastName: String,
        emailVerified: String,
        authToken: String,
        stripeCustomerId: String,
        stripeCardId: String,
        packageName: String,
        status: String,
        nextDueDate: String,
        totalSlots: Int,
        ipTypes: ArrayList<IpTypes>,
        upgradePackageLink: String
    ) : this() {
        this.email = email
        this.firstName = firstName
        this.lastName = lastName
        this.emailVerified = emailVerified
        this.authToken = authToken
        this.stripeCustomerId = stripeCustomerId
        this.stripeCardId = stripeCardId
        this.packageName = packageName
        this.status = status
        this.nextDueDate = nextDueDate
        this.totalSlots = totalSlots
        this.ipTypes = ipTypes
        this.upgradePackageLink = upgradePackageLink
    }

    constructor(parcel: Parcel) : this() {
        email = parcel.readString().toString()
        firstName = parcel.readString().toString()
        lastName = parcel.readString().toString()
        emailVerified = parcel.readString().toString()
        authToken = parcel.readString().toString()
        stripeCustomerId = parcel.readString().toString()
        stripeCardId = parcel.readString().toString()
        packageName = parcel.readString().toString()
        status = parcel.readString().toString()
        // inAppAndroid sits between status and nextDueDate in the parcel, which matches
        // writeToParcel.
        inAppAndroid = parcel.readInt()
        nextDueDate = parcel.readString().toString()
        totalSlots = parcel.readInt()
        // Each element is rebuilt through the IpTypes Parcel constructor, and a null-list marker
        // becomes an empty list.
        ipTypes = parcel.createTypedArrayList(IpTypes.CREATOR) ?: ArrayList()
        upgradePackageLink = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(emailVerified)
        parcel.writeString(authToken)
        parcel.writeString(stripeCustomerId)
        parcel.writeString(stripeCardId)
        parcel.writeString(packageName)
        parcel.writeString(status)
        parcel.writeInt(inAppAndroid)
        parcel.writeString(nextDueDate)
        parcel.writeInt(totalSlots)
        parcel.writeTypedList(ipTypes)
        parcel.writeString(upgradePackageLink)
    }


    /**
     * Returns 0 because nothing parceled here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR to supply the static field that Parcelable unmarshalling looks up.
     * createFromParcel hands off to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<LoginRes> {
        override fun createFromParcel(parcel: Parcel): LoginRes {
            return LoginRes(parcel)
        }

        override fun newArray(size: Int): Array<LoginRes?> {
            return arrayOfNulls(size)
        }
    }

}
