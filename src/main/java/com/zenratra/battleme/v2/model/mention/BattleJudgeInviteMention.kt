/*
 * Adds a battle to a Feed entry and carries it through a Parcel, appending the battle after the
 * fields the Feed superclass writes.
 */
package com.zenratra.battleme.v2.model.mention

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.news.Feed

class BattleJudgeInviteMention : Feed {

    /**
     * This field has no SerializedName, so Gson maps it by its own name, battle, and not by the
     * "item" key used in BattleStatusMention.
     */
    var battle: Battle? = null

    constructor() : super()

    // Parcelable

    constructor(source: Parcel) : super(source) {
        // The battle must be read in the same order writeToParcel writes it, with the Feed fields
        // first and then the battle.
        battle = source.readParcelable(Battle::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(battle, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleJudgeInviteMention> = object : Parcelable.Creator<BattleJudgeInviteMention> {
            override fun createFromParcel(source: Parcel): BattleJudgeInviteMention = BattleJudgeInviteMention(source)
            override fun newArray(size: Int): Array<BattleJudgeInviteMention?> = arrayOfNulls(size)
        }
    }
}
