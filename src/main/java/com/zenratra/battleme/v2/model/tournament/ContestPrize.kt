/*
 * A contest prize with a required title and an optional url, parcelled as two strings, title
 * first.
 */
package com.zenratra.battleme.v2.model.tournament

import android.os.Parcel
import android.os.Parcelable

data class ContestPrize(
    val title: String,
    val url: String?
) : Parcelable {

    /**
     * A null title in the parcel becomes an empty string so the non-null field holds; url stays
     * nullable.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContestPrize> = object : Parcelable.Creator<ContestPrize> {
            override fun createFromParcel(source: Parcel): ContestPrize = ContestPrize(source)
            override fun newArray(size: Int): Array<ContestPrize?> = arrayOfNulls(size)
        }
    }
}
