/*
 * Wraps a single name so it can pass through a Parcel, which the Parcel constructor reads back
 * through CREATOR; fields must be read in the order writeToParcel writes them.
 */
package com.dranezo.ltcplay.model.response

import android.os.Parcel
import android.os.Parcelable

data class Allowpackage(
    val name: String
) : Parcelable {
    /**
     * Throws if the parcel holds a null string at this position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Allowpackage> {
        override fun createFromParcel(parcel: Parcel): Allowpackage {
            return Allowpackage(parcel)
        }

        override fun newArray(size: Int): Array<Allowpackage?> {
            return arrayOfNulls(size)
        }
    }
}
