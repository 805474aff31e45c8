/*
 * Feed entry naming a follower and a followed User; both are parceled after the base Feed fields,
 * follower first.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.User

class Following : Feed {
    constructor(): super()

    /**
     * Reads follower and then followed with User's class loader, mirroring writeToParcel.
     */
    constructor(source: Parcel): super(source) {
        this.follower = source.readParcelable(User::class.java.classLoader)
        this.followed = source.readParcelable(User::class.java.classLoader)
    }

    /**
     * Not part of the Parcel form, so an unparceled Following has this null.
     */
    var user: User? = null

    var follower: User? = null

    var followed: User? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(follower, flags)
        dest.writeParcelable(followed, flags)
    }

    companion object {
        /**
         * Static CREATOR field needed by Android's Parcelable lookup.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Following> = object : Parcelable.Creator<Following> {
            override fun createFromParcel(source: Parcel): Following {
                return Following(source)
            }

            override fun newArray(size: Int): Array<Following?> {
                return arrayOfNulls(size)
            }
        }
    }


}
