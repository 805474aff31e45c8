/*
 * Models an invite as a Feed item that carries its text, track, target user, promo code, share
 * link, battle flags and judges. Gson fills it from JSON, where three of the flags use the short
 * keys feat, blind and publicResults. As a Parcelable it appends its own fields after the Feed
 * fields that super writes, and the Parcel constructor reads them back in exactly that order.
 * Equality rests on inviteId alone.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.feed.BattleJudges
import com.zenratra.battleme.v2.model.news.Feed
import com.google.gson.annotations.SerializedName

class Invite : Feed {
    var inviteId: Int = 0
    var inviteText: String? = null
    var track: Track? = null
    var promoCode: String? = null
    var createdAt: Long = 0L
    var targetUser: User? = null
    var shareUrl: String? = null
    @SerializedName("feat")
    var isFeat: Boolean = false
    @SerializedName("blind")
    var isBlind: Boolean = false
    @SerializedName("publicResults")
    var isPublicResults: Boolean = false
    var judges: BattleJudges? = null
    var commentCount: Int = 0
    var exTargetUserId: Int? = null

    constructor()

    /**
     * Builds an invite known only by its id; the feed uid is derived from the INVITE content type
     * and that id.
     */
    constructor(inviteId: Int) {
        this.inviteId = inviteId
        uid = UidContentType.generateUidFromId(UidContentType.INVITE, inviteId)
    }

    /**
     * Two invites are equal when their inviteId values match, whatever their other fields hold;
     * hashCode returns that same id, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Invite

        if (inviteId != other.inviteId) return false

        return true
    }

    override fun hashCode(): Int {
        return inviteId
    }

    constructor(source: Parcel) : super(source) {
        inviteText = source.readString()
        track = source.readParcelable<Track>(Track::class.java.classLoader)
        promoCode = source.readString()
        inviteId = source.readInt()
        createdAt = source.readLong()
        targetUser = source.readParcelable<User>(User::class.java.classLoader)
        shareUrl = source.readString()
        isFeat = source.readByte().toInt() != 0
        isBlind = source.readByte().toInt() != 0
        isPublicResults = source.readByte().toInt() != 0
        judges = source.readParcelable<BattleJudges>(BattleJudges::class.java.classLoader)
        commentCount = source.readInt()
        // writeToParcel stores a null exTargetUserId as 0, so a 0 read here maps back to null.
        val exTargetUserId = source.readInt()
        this.exTargetUserId = if (exTargetUserId == 0) null else exTargetUserId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Feed fields come first. Each field after them must keep the same position as in the
        // Parcel constructor, or every later value is read into the wrong field.
        super.writeToParcel(dest, flags)
        dest.writeString(inviteText)
        dest.writeParcelable(track, flags)
        dest.writeString(promoCode)
        dest.writeInt(inviteId)
        dest.writeLong(createdAt)
        dest.writeParcelable(targetUser, flags)
        dest.writeString(shareUrl)
        dest.writeByte((if (isFeat) 1 else 0).toByte())
        dest.writeByte((if (isBlind) 1 else 0).toByte())
        dest.writeByte((if (isPublicResults) 1 else 0).toByte())
        dest.writeParcelable(judges, flags)
        dest.writeInt(commentCount)
        dest.writeInt(exTargetUserId ?: 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Invite> = object : Parcelable.Creator<Invite> {
            override fun createFromParcel(source: Parcel): Invite {
                return Invite(source)
            }

            override fun newArray(size: Int): Array<Invite?> {
                return arrayOfNulls(size)
            }
        }
    }
}
