/*
 * Carries a contest's name and icon URL as a Parcelable data class, so values get generated
 * equality and can be passed through a Parcel.
 */
package com.zenratra.battleme.v2.model.tournament

import android.os.Parcel
import android.os.Parcelable

data class ContestType(val name: String? = null, val iconUrl: String? = null) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them; changing either order alone would swap
     * name and iconUrl when read back.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContestType> = object : Parcelable.Creator<ContestType> {
            override fun createFromParcel(source: Parcel): ContestType = ContestType(source)
            override fun newArray(size: Int): Array<ContestType?> = arrayOfNulls(size)
        }
    }
}
