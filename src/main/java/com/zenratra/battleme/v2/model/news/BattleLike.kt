/*
 * Extends Like with a Battle and carries it through an Android Parcel, appending it after whatever
 * Like writes.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Like

class BattleLike : Like {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(battle, flags)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field on BattleLike, which is where Android looks for it
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BattleLike> = object : Parcelable.Creator<BattleLike> {
            override fun createFromParcel(source: Parcel): BattleLike {
                return BattleLike(source)
            }

            override fun newArray(size: Int): Array<BattleLike?> {
                return arrayOfNulls(size)
            }
        }
    }
    constructor(): super()

    /**
     * Reads the battle only after super has consumed Like's data, matching the write order.
     */
    constructor(source: Parcel): super(source) {
        this.battle = source.readParcelable(Battle::class.java.classLoader)
    }

    var battle: Battle? = null

}
