/*
 * Feed entry holding a news item's counts, texts, links and vote state, with a uid derived from
 * newsId when none is set. Its Parcel form follows the base fields with ten fields in one fixed
 * order, shared by the constructor and writeToParcel.
 */
package com.zenratra.battleme.v2.model.news

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.content.UidContentType
import com.google.gson.annotations.SerializedName

class News : Feed {
    constructor(): super()

    /**
     * Each read must match the write order in writeToParcel; swapping one pair would shift every
     * later field.
     */
    constructor(source: Parcel): super(source) {
        this.commentCount = source.readInt()
        this.newsId = source.readInt()
        this.img = source.readString()
        this.contentUrl = source.readString()
        // Booleans travel as a byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        this.isHideFooter = source.readByte() != 0.toByte()
        this.header = source.readString()
        this.voteCount = source.readInt()
        this.isVoted = source.readByte() != 0.toByte()
        this.comment = source.readString()
        this.redirectUrl = source.readString()

    }

    var commentCount: Int = 0
    var newsId: Int = 0
    var img: String? = null
    var contentUrl: String? = null
    @SerializedName("hideFooter")
    var isHideFooter: Boolean = false
    var header: String? = null
    var voteCount: Int = 0
    @SerializedName("voted")
    var isVoted: Boolean = false
    var comment: String? = null
    var redirectUrl: String? = null

    override fun getUid(): String? {
        val uid = super.getUid()
        // Falls back to a uid built from the NEWS content type and newsId when the base uid is
        // null; Feed.writeToParcel reads uid through this getter, so the fallback value is what
        // gets parceled.
        return uid?:UidContentType.generateUidFromId(UidContentType.NEWS, newsId)
    }

    override fun setUid(uid: String?) {
        super.setUid(uid)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(commentCount)
        dest.writeInt(newsId)
        dest.writeString(img)
        dest.writeString(contentUrl)
        dest.writeByte(if (isHideFooter) 1.toByte() else 0.toByte())
        dest.writeString(header)
        dest.writeInt(voteCount)
        dest.writeByte(if (isVoted) 1.toByte() else 0.toByte())
        dest.writeString(comment)
        dest.writeString(redirectUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<News> = object : Parcelable.Creator<News> {
            override fun createFromParcel(source: Parcel): News {
                return News(source)
            }

            override fun newArray(size: Int): Array<News?> {
                return arrayOfNulls(size)
            }
        }
    }


}
