/*
 * Holds a badge's text and its text and background colours as strings, with default colours taken
 * from resources through UiUtils. It is Parcelable: writeToParcel writes the three strings in one
 * fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.zenratra.battleme.v2.model.dialog

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.R
import unnamed.UiUtils

data class Badge(
        val text: String,
        val textColor: String = UiUtils.getString(R.color.white),
        val bgColor: String = UiUtils.getString(R.color.red)
) : Parcelable {
    /**
     * A null read for either colour falls back to the same resource default the primary
     * constructor uses, and a null text falls back to an empty string.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: UiUtils.getString(R.color.white),
            source.readString() ?: UiUtils.getString(R.color.red)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeString(textColor)
        writeString(bgColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Badge> = object : Parcelable.Creator<Badge> {
            override fun createFromParcel(source: Parcel): Badge = Badge(source)
            override fun newArray(size: Int): Array<Badge?> = arrayOfNulls(size)
        }
    }
}
