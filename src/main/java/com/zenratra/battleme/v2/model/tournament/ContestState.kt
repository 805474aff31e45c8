/*
 * Holds display flags for a contest stage plus raw item and header type strings that Gson fills
 * from their JSON names. The typed headerType and itemType properties resolve those strings
 * through getTypeSafe on each access and may be null. Only the raw strings are parcelled, so a
 * value is kept as received.
 */
package com.zenratra.battleme.v2.model.tournament

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ContestState(
    @field:SerializedName("itemType") private var _itemType: String?,
    @field:SerializedName("headerType") private var _headerType: String?,
    val headerText: String?,
    val showVotes: Boolean = false,
    val showScore: Boolean = false,
    val showMedalArea: Boolean = false,
    val canUploadFromLibrary: Boolean = false
) : Parcelable {

    val headerType: HeaderType?
        get() = HeaderType.getTypeSafe(_headerType)

    val itemType: ItemType?
        get() = ItemType.getTypeSafe(_itemType)

    /**
     * Each flag is read back from one byte, and any non-zero byte means true, matching the 1 or 0
     * written below.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte()
    )

    override fun describeContents(): Int = 0

    /**
     * The order must match the Parcel constructor: item type, header type, header text, then the
     * four flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_itemType)
        dest.writeString(_headerType)
        dest.writeString(headerText)
        dest.writeByte((if (showVotes) 1 else 0).toByte())
        dest.writeByte((if (showScore) 1 else 0).toByte())
        dest.writeByte((if (showMedalArea) 1 else 0).toByte())
        dest.writeByte((if (canUploadFromLibrary) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContestState> = object : Parcelable.Creator<ContestState> {
            override fun createFromParcel(source: Parcel): ContestState = ContestState(source)
            override fun newArray(size: Int): Array<ContestState?> = arrayOfNulls(size)
        }
    }
}
