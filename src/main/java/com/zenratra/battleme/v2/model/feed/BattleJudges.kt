/*
 * Carries a battle's judges and their count as Gson reads them from the "judges" and "judgesCount"
 * keys, and moves them through a Parcel in a fixed order: the user list first, then the count.
 */
package com.zenratra.battleme.v2.model.feed

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.User
import com.google.gson.annotations.SerializedName

data class BattleJudges(

    @SerializedName("judges")
    val users: List<User>?,

    @SerializedName("judgesCount")
    val count: Int

) : Parcelable {

    // Parcelable

    constructor(source: Parcel) : this(
        source.createTypedArrayList(User.CREATOR) ?: ArrayList(),
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // A null users list is written as a null typed list, and the parcel constructor turns the
        // null it reads back into an empty list, so users is never null after unparcelling.
        writeTypedList(users)
        writeInt(count)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleJudges> = object : Parcelable.Creator<BattleJudges> {
            override fun createFromParcel(source: Parcel): BattleJudges = BattleJudges(source)
            override fun newArray(size: Int): Array<BattleJudges?> = arrayOfNulls(size)
        }
    }
}
