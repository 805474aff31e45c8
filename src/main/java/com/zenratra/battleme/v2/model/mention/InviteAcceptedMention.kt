/*
 * A battle status mention with no fields of its own, so its Parcel layout is exactly that of
 * BattleStatusMention.
 */
package com.zenratra.battleme.v2.model.mention

import android.os.Parcel
import android.os.Parcelable

class InviteAcceptedMention : BattleStatusMention {

    constructor() : super()

    // Parcelable

    constructor(source: Parcel) : super(source)

    /**
     * It needs its own CREATOR so that unparcelling builds this subclass and not the parent type.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteAcceptedMention> = object : Parcelable.Creator<InviteAcceptedMention> {
            override fun createFromParcel(source: Parcel): InviteAcceptedMention = InviteAcceptedMention(source)
            override fun newArray(size: Int): Array<InviteAcceptedMention?> = arrayOfNulls(size)
        }
    }
}
