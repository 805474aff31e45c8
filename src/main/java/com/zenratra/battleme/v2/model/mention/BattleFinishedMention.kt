/*
 * Extends a battle status mention with an optional victory number. The number is written to a
 * Parcel after the fields that the superclass writes.
 */
package com.zenratra.battleme.v2.model.mention

import android.os.Parcel
import android.os.Parcelable

class BattleFinishedMention : BattleStatusMention {

    var victory: Int? = null

    constructor() : super()

    // Parcelable

    constructor(source: Parcel) : super(source) {
        // This read follows super(source) so that the order matches writeToParcel, and
        // Int.MIN_VALUE is read back as null.
        val victoryInt = source.readInt()
        // Int.MIN_VALUE marks a missing value
        victory = if (victoryInt == Int.MIN_VALUE) null else victoryInt
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Null is written as Int.MIN_VALUE, so a real victory value of Int.MIN_VALUE would be read
        // back as null.
        dest.writeInt(victory ?: Int.MIN_VALUE)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleFinishedMention> = object : Parcelable.Creator<BattleFinishedMention> {
            override fun createFromParcel(source: Parcel): BattleFinishedMention = BattleFinishedMention(source)
            override fun newArray(size: Int): Array<BattleFinishedMention?> = arrayOfNulls(size)
        }
    }
}
