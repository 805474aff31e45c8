/*
 * Holds one line of dialog description text, a flag for centred text, and an optional icon URL. It
 * is Parcelable, writing and reading the text, then the flag, then the URL.
 */
package com.zenratra.battleme.v2.model.dialog

import android.os.Parcel
import android.os.Parcelable

class DescriptionItem(
        val text: String,
        val isTextGravityCenter: Boolean = false,
        val iconUrl: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            0 != source.readByte().toInt(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeByte((if (isTextGravityCenter) 1 else 0).toByte())
        writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DescriptionItem> = object : Parcelable.Creator<DescriptionItem> {
            override fun createFromParcel(source: Parcel): DescriptionItem = DescriptionItem(source)
            override fun newArray(size: Int): Array<DescriptionItem?> = arrayOfNulls(size)
        }
    }
}
