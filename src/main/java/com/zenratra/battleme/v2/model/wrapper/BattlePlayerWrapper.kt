/*
 * Pairs a Battle with the index of one of its tracks as a Parcelable value, with equality and
 * hashing built from both fields.
 */
package com.zenratra.battleme.v2.model.wrapper

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Battle

class BattlePlayerWrapper(val battle: Battle, var battleTrackIndex: Int = 0) : Parcelable {

    /**
     * Reads battle then index, matching the write order; if no battle comes back, a default
     * Battle() is used so the non-null property holds.
     */
    constructor(source: Parcel) : this(
            source.readParcelable(Battle::class.java.classLoader) ?: Battle(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(battle, flags)
        writeInt(battleTrackIndex)
    }

    override fun equals(other: Any?): Boolean {
        // Equal wrappers always have equal hash codes, because equals and hashCode use the same
        // two fields.
        return (this === other) || (other is BattlePlayerWrapper && this.battle == other.battle && this.battleTrackIndex == other.battleTrackIndex)
    }

    override fun hashCode(): Int {
        var result = 1
        result = 31 * result + battle.hashCode()
        // Starting from 1, the hash becomes 31 * (31 + battle.hashCode()) + battleTrackIndex, so
        // the same battle at index 0 and 1 hashes differently.
        result = 31 * result + battleTrackIndex
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattlePlayerWrapper> = object : Parcelable.Creator<BattlePlayerWrapper> {
            override fun createFromParcel(source: Parcel): BattlePlayerWrapper = BattlePlayerWrapper(source)
            override fun newArray(size: Int): Array<BattlePlayerWrapper?> = arrayOfNulls(size)
        }
    }
}
