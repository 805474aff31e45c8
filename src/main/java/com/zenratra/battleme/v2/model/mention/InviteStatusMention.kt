/*
 * Base for mentions that carry an invite and a user. Both are written to a Parcel after the Feed
 * fields, in a fixed order.
 */
package com.zenratra.battleme.v2.model.mention

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed

open class InviteStatusMention : Feed {

    var invite: Invite? = null

    var user: User? = null

    constructor() : super()

    // Parcelable

    constructor(source: Parcel) : super(source) {
        // The invite is read before the user to match the write order, so swapping either side
        // would make each read consume the other's data.
        invite = source.readParcelable(Invite::class.java.classLoader)
        user = source.readParcelable(User::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // This order must mirror the parcel constructor, and any subclass field written after
        // super.writeToParcel comes after the user.
        dest.writeParcelable(invite, flags)
        dest.writeParcelable(user, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteStatusMention> = object : Parcelable.Creator<InviteStatusMention> {
            override fun createFromParcel(source: Parcel): InviteStatusMention = InviteStatusMention(source)
            override fun newArray(size: Int): Array<InviteStatusMention?> = arrayOfNulls(size)
        }
    }
}
