/*
 * Pair of lang and value strings that can travel in an Android Parcel; writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.dranezo.ltcplay.model.response

import android.os.Parcel
import android.os.Parcelable

data class Label (

	val lang : String,
	val value : String
) : Parcelable {
    /**
     * Reads lang and then value, matching the write order; the !! throws if either string is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lang)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            return Label(parcel)
        }

        /**
         * Returns an array of nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }
}
