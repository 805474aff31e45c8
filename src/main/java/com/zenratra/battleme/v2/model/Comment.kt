/*
 * Represents a comment as a Feed item with its text, author and commented item. It parcels the
 * Feed part first, then text and user, in the same order the constructor reads them.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.news.Feed

open class Comment : Feed {

    constructor() : super()

    var text: String? = null
    var user: User? = null
    /**
     * This field is not written to the parcel, so it is null on any Comment built from a Parcel.
     */
    var commentedItem: Feed? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.text)
        dest.writeParcelable(this.user, flags)
    }

    constructor(source: Parcel) : super(source) {
        this.text = source.readString()
        this.user = source.readParcelable<User>(User::class.java.classLoader)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = object : Parcelable.Creator<Comment> {
            override fun createFromParcel(source: Parcel): Comment {
                return Comment(source)
            }

            override fun newArray(size: Int): Array<Comment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
