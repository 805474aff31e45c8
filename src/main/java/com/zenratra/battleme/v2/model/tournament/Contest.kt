/*
 * Holds a contest's uid, type, texts, links, comment count, state and prize, and flattens them
 * into an Android Parcel. A Parcel is read back by position, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order. CREATOR is the entry point Android uses to
 * rebuild instances.
 */
package com.zenratra.battleme.v2.model.tournament

import android.os.Parcel
import android.os.Parcelable

data class Contest(
    val uid: String,
    val type: ContestType,
    val bgImageUrl: String?,
    val topic: String?,
    val info: String?,
    val reviewUrl: String?,
    val detailsUrl: String?,
    val commentCount: Int = 0,
    val state: ContestState?,
    val prize: ContestPrize?
) : Parcelable {

    // Missing uid or type in the parcel fall back to empty values
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readParcelable<ContestType>(ContestType::class.java.classLoader) ?: ContestType(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readParcelable<ContestState>(ContestState::class.java.classLoader),
        source.readParcelable<ContestPrize>(ContestPrize::class.java.classLoader)
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        // writeParcelable records the nested object's class, so reading it back needs that class's
        // loader, as the constructor passes.
        dest.writeParcelable(type, flags)
        dest.writeString(bgImageUrl)
        dest.writeString(topic)
        dest.writeString(info)
        dest.writeString(reviewUrl)
        dest.writeString(detailsUrl)
        // commentCount sits between detailsUrl and state; moving it here or in the constructor
        // would misalign every later read.
        dest.writeInt(commentCount)
        // state and prize may be null; writeParcelable records the null and the matching read
        // returns null.
        dest.writeParcelable(state, flags)
        dest.writeParcelable(prize, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Contest> = object : Parcelable.Creator<Contest> {
            override fun createFromParcel(source: Parcel): Contest = Contest(source)
            override fun newArray(size: Int): Array<Contest?> = arrayOfNulls(size)
        }
    }
}
