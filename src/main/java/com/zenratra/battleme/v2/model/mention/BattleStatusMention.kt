/*
 * Base for mentions that refer to a battle. The battle comes from the JSON "item" key and is
 * written to a Parcel after the Feed fields. Subclasses chain super(source) and
 * super.writeToParcel, so their own fields follow the battle.
 */
package com.zenratra.battleme.v2.model.mention

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.news.Feed
import com.google.gson.annotations.SerializedName

open class BattleStatusMention : Feed {

    @SerializedName("item")
    var battle: Battle? = null

    constructor() : super()

    // Parcelable

    constructor(source: Parcel) : super(source) {
        // The battle is read with Battle's class loader, and a null battle written by
        // writeParcelable comes back as null.
        battle = source.readParcelable(Battle::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(battle, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleStatusMention> = object : Parcelable.Creator<BattleStatusMention> {
            override fun createFromParcel(source: Parcel): BattleStatusMention = BattleStatusMention(source)
            override fun newArray(size: Int): Array<BattleStatusMention?> = arrayOfNulls(size)
        }
    }
}
