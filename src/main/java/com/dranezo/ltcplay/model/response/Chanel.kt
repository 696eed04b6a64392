/*
 * Holds one channel record and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields in declaration order, and CREATOR calls the Parcel
 * constructor, which reads them back in that same order. The Allowpackage, Note and Title lists
 * are rebuilt through those types' own creators.
 */
package com.dranezo.ltcplay.model.response

import android.os.Parcel
import android.os.Parcelable

data class Chanel(
    val allowpackage: List<Allowpackage>,
    val cateid: String,
    val display: Boolean,
    val id: String,
    val label: String,
    val logo: String,
    val notes: List<Note>,
    val page: Int,
    val showlabel: Boolean,
    val tags: String,
    val titles: List<Title>,
    val uiid: String,
    val url: String,
    val windowstype: String
):Parcelable{
    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering one side without
     * the other puts values into the wrong properties. Each !! throws if a string or list came
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Allowpackage)!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(Note)!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.createTypedArrayList(Title)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(allowpackage)
        parcel.writeString(cateid)
        // True is stored as 1 and false as 0, and the constructor treats any nonzero byte as true.
        parcel.writeByte(if (display) 1 else 0)
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeString(logo)
        parcel.writeTypedList(notes)
        parcel.writeInt(page)
        parcel.writeByte(if (showlabel) 1 else 0)
        parcel.writeString(tags)
        parcel.writeTypedList(titles)
        parcel.writeString(uiid)
        parcel.writeString(url)
        parcel.writeString(windowstype)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild single objects and arrays, and newArray returns an all-null
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Chanel> {
        override fun createFromParcel(parcel: Parcel): Chanel {
            return Chanel(parcel)
        }

        override fun newArray(size: Int): Array<Chanel?> {
            return arrayOfNulls(size)
        }
    }
}
