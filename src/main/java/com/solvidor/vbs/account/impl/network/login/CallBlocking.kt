/*
 * Models one call-blocking rule that Android can pass between components as a Parcel:
 * writeToParcel flattens the fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.solvidor.vbs.account.impl.network.login

import android.os.Parcel
import android.os.Parcelable

class CallBlocking(
    var number: String?,
    var type: String?,
    var direction: String?,
    var international: Boolean?,
    var owner: String?,
    var comments: String?,
    var extensions: IntArray?,
    var active: Boolean?
) : Parcelable {

    /**
     * Booleans come back as readInt() == 1, so a null international or active flag, which is
     * written as 0, is restored as false rather than null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString(),
        parcel.createIntArray(),
        parcel.readInt() == 1
    )


    /**
     * Empty rule: blank strings, both flags false and no extension list.
     */
    constructor() : this(
        number = "",
        type = "",
        direction = "",
        international = false,
        owner = "",
        comments = "",
        extensions = null,
        active = false,
        )


    // Written in the same order the Parcel constructor reads the fields back
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeString(type)
        parcel.writeString(direction)
        parcel.writeInt(if (international == true) 1 else 0)
        parcel.writeString(owner)
        parcel.writeString(comments)
        parcel.writeIntArray(extensions)
        parcel.writeInt(if (active == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static CREATOR field to unparcel
     * this class.
     */
    companion object CREATOR : Parcelable.Creator<CallBlocking> {
        override fun createFromParcel(parcel: Parcel): CallBlocking {
            return CallBlocking(parcel)
        }

        override fun newArray(size: Int): Array<CallBlocking?> {
            return arrayOfNulls(size)
        }
    }
}
