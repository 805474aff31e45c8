/*
 * Represents a like as a Feed item holding the liked item and the user who gave the like. Its
 * Parcel form writes the user after the Feed data, and the read and write sides must keep that
 * order in step.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.news.Feed

open class Like : Feed {
    var likedItem: Feed? = null
    var user: User? = null

    constructor()

    constructor(source: Parcel) : super(source) {
        user = source.readParcelable<User>(User::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(user, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Like> = object : Parcelable.Creator<Like> {
            override fun createFromParcel(source: Parcel): Like {
                return Like(source)
            }

            override fun newArray(size: Int): Array<Like?> {
                return arrayOfNulls(size)
            }
        }
    }
}
