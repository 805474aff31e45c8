/*
 * Feed entry holding an integer account and a User, parceled in that order after the base Feed
 * fields.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.User

class Social : Feed {
    constructor(): super()

    /**
     * Reads account before user to mirror writeToParcel, and unparcels User with its own class
     * loader.
     */
    constructor(source: Parcel): super(source) {
        this.account = source.readInt()
        this.user = source.readParcelable(User::class.java.classLoader)
    }

    var account: Int = 0
    var user: User? = null

    /**
     * Returns 0 like Feed, declaring no file descriptors in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(account)
        dest.writeParcelable(user, flags)
    }

    companion object {
        /**
         * Static so Android's lookup finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Social> = object : Parcelable.Creator<Social> {
            override fun createFromParcel(source: Parcel): Social {
                return Social(source)
            }

            override fun newArray(size: Int): Array<Social?> {
                return arrayOfNulls(size)
            }
        }
    }
}
