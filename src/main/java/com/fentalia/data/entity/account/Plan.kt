/*
 * Holds one plan's display and pricing data and moves it between Android components as a Parcel. A
 * Parcel carries no field names, so the parcel constructor and writeToParcel must handle the same
 * thirteen values in the same order. CREATOR is the entry point the framework calls to rebuild a
 * Plan, and it rebuilds the nested PlanBenefits, PlanSlotDetail and Pricing through their own
 * creators.
 */
package com.fentalia.data.entity.account

import android.os.Parcel
import android.os.Parcelable

import com.fentalia.data.entity.payment.Pricing

class Plan() : Parcelable {
    var planTitle: String = ""
    var planPrice: String = ""
    var dueDate: String = ""
    /**
     * Stays null after reading if null was written, because the parcel constructor gives this list
     * no empty-list fallback, unlike planBenefits and planSlotList.
     */
    var planFeatures: ArrayList<String>? = ArrayList()
    var planBenefits: ArrayList<PlanBenefits>? = ArrayList()
    var planSlotList: ArrayList<PlanSlotDetail>? = ArrayList()
    var description: String = ""
    var pricing: Pricing = Pricing()
    var currentPlan: Boolean = false
    var isSelected: Boolean = false
    var isFeatureDisplay: Boolean = false
    var pid: Int = 0
    var configId: Int = 0

    constructor(
        planTitle: String,
        planPrice: String,
        currentPlan: Boolean,
        dueDate: String,
        isSelected: Boolean,
        isFeatureDisplay: Boolean,
        planFeatures: ArrayList<String>,
        planBenefits: ArrayList<PlanBenefits>,
        planSlotList: ArrayList<PlanSlotDetail>,
        description: String,
        pid: Int,
        configId: Int,
        pricing: Pricing
    ) : this() {
        this.planTitle = planTitle
        this.planPrice = planPrice
        this.currentPlan = currentPlan
        this.dueDate = dueDate
        this.isSelected = isSelected
        this.isFeatureDisplay = isFeatureDisplay
        this.planFeatures = planFeatures
        this.planBenefits = planBenefits
        this.planSlotList = planSlotList
        this.description = description
        this.pid = pid
        this.configId = configId
        this.pricing = pricing
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so currentPlan comes right
     * after planPrice rather than in declaration order. Adding or moving a field means changing
     * both methods together.
     */
    constructor(parcel: Parcel) : this() {
        planTitle = parcel.readString().toString()
        planPrice = parcel.readString().toString()
        // Booleans travel as one byte each: writeToParcel writes 1 or 0, and any non-zero byte
        // reads as true.
        currentPlan = parcel.readByte() != 0.toByte()
        dueDate = parcel.readString().toString()
        isSelected = parcel.readByte() != 0.toByte()
        isFeatureDisplay = parcel.readByte() != 0.toByte()
        planFeatures = parcel.createStringArrayList()
        // createTypedArrayList returns null for a list written as null, so the elvis puts an empty
        // list in its place.
        planBenefits = parcel.createTypedArrayList(PlanBenefits.CREATOR) ?: ArrayList()
        planSlotList = parcel.createTypedArrayList(PlanSlotDetail.CREATOR) ?: ArrayList()
        description = parcel.readString().toString()
        pid = parcel.readInt()
        configId = parcel.readInt()
        // The Pricing class loader lets the parcel find Pricing's creator. The !! throws if this
        // slot holds null, which writeToParcel does not write because pricing is non-null.
        pricing = parcel.readParcelable<Pricing>(Pricing::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(planTitle)
        parcel.writeString(planPrice)
        parcel.writeByte(if (currentPlan) 1 else 0)
        parcel.writeString(dueDate)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (isFeatureDisplay) 1 else 0)
        parcel.writeStringList(planFeatures)
        parcel.writeTypedList(planBenefits)
        parcel.writeTypedList(planSlotList)
        parcel.writeString(description)
        parcel.writeInt(pid)
        parcel.writeInt(configId)
        parcel.writeParcelable(pricing, flags)
    }

    /**
     * 0 means no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Plan(planTitle='$planTitle', planPrice='$planPrice', currentPlan=$currentPlan, dueDate='$dueDate', " +
                "isSelected=$isSelected, isFeatureDisplay=$isFeatureDisplay, planFeatures=$planFeatures, planBenefits=$planBenefits, " +
                "planSlotList=$planSlotList, description='$description', pid=$pid, configId=$configId, pricing=$pricing)"
    }

    companion object CREATOR : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            return Plan(parcel)
        }

        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }


}
