/*
 * Models a photo as a Feed item with its owner, image, comment text, comment count and vote state,
 * where Gson reads the vote flag from the voted key. Equality uses the feed uid, and hashCode uses
 * the numeric id taken from that same uid, so equal uids always give equal hashes. Parcel fields
 * follow the Feed data in a fixed order that the read and write sides share.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import com.google.gson.annotations.SerializedName

open class Photo : Feed {

    var user: User? = null
    var commentCount: Int = 0
    var img: String? = null
    var voteCount: Int = 0
    @SerializedName("voted")
    var isVoted: Boolean = false
    var comment: String? = null

    constructor()

    constructor(source: Parcel) : super(source) {
        user = source.readParcelable<User>(User::class.java.classLoader)
        commentCount = source.readInt()
        img = source.readString()
        voteCount = source.readInt()
        isVoted = source.readByte().toInt() != 0
        comment = source.readString()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Photo && uid == other.uid
    }

    override fun hashCode(): Int {
        // Adds 31 to photoId, so an id of 7 gives 38.
        return 31 + photoId
    }

    /**
     * Worked out from the uid on every call, so it follows any later change to uid.
     */
    val photoId: Int
        get() {
            // Takes the id part of the split uid.
            val (_, id) = UidContentType.splitUid(super.getUid())
            return id
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(user, flags)
        dest.writeInt(commentCount)
        dest.writeString(img)
        dest.writeInt(voteCount)
        dest.writeByte((if (isVoted) 1 else 0).toByte())
        dest.writeString(comment)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel): Photo {
                return Photo(source)
            }

            override fun newArray(size: Int): Array<Photo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
