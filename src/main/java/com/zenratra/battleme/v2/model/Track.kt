/*
 * Models a track as a Feed entry, with metadata, counters and flags that Gson fills from JSON. The
 * track id and the uid derive from each other: an unset id is parsed from the uid, and a missing
 * uid is generated from the id. Equality and hashing use the track id, rotation id and battle id
 * together, so the same track in two battles counts as two items. The Parcel writer and reader
 * must keep the same field order, with Feed's fields first.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable

import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed

import com.google.gson.annotations.SerializedName

open class Track : Feed {

    // Falls back to the id encoded in the uid when no explicit id is set
    var trackId: Int = 0
        get() = when {
            // Calls super.getUid() rather than getUid(). The override below reads trackId, so
            // calling it here would recurse without end.
            field == 0 && super.getUid() != null -> UidContentType.splitUid(super.getUid()).second
            else -> field
        }

    var type: Int = 0
    var name: String? = null
    var user: User? = User()

    var url: String? = null

    var playbackCount: Int = 0

    var voteCount: Int = 0

    var judgeVoteCount: Int = 0

    var createdAt: Long = 0

    var rotationId: Int = -1

    var battleId: Int = -1

    var rotationOrder: Long = -1

    @SerializedName("voted")
    var isVoted = false

    var shareUrl: String? = null

    var commentCount: Int = 0

    var comment: String? = null

    var imgUrl: String? = null

    @SerializedName("video")
    var isVideo = false

    @SerializedName("favorite")
    var isFavorite = false

    var recommendation: String? = null

    var videoPreview: String? = null

    @SerializedName("pinned")
    var isPinned: Boolean = false

    @SerializedName("played")
    var isPlayed: Boolean = false

    constructor()

    constructor(trackId: Int) {
        this.trackId = trackId
    }

    /**
     * Compares trackId through its getter, so an id parsed from the uid counts the same as one set
     * directly.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is Track
                && trackId == other.trackId
                && rotationId == other.rotationId
                && battleId == other.battleId)
    }

    /**
     * Example: trackId 5 with rotationId and battleId both -1 gives 36, then 36*31-1=1115, then
     * 1115*31-1=34564.
     */
    override fun hashCode(): Int {
        var result = 31 + trackId
        result = 31 * result + rotationId
        result = 31 * result + battleId
        return result
    }

    override fun getUid(): String {
        // With no stored uid, builds a TRACK uid from trackId, which may itself be 0.
        return super.getUid() ?: UidContentType.generateUidFromId(UidContentType.TRACK, trackId)
    }

    override fun setUid(uid: String?) {
        super.setUid(uid)
        // The getter is read here. Once a non-null uid is stored, this compares the id parsed from
        // that uid, and the backing field is written only when the result is still 0.
        if (trackId == 0) {
            trackId = UidContentType.splitUid(getUid()).second
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Feed's fields go first, because the Parcel constructor passes the source to
        // super(source) before reading its own fields.
        super.writeToParcel(dest, flags)
        // Writes the getter's value, so an id taken from the uid is stored into the field when
        // read back.
        dest.writeInt(trackId)
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeParcelable(user, flags)
        dest.writeString(url)
        dest.writeInt(playbackCount)
        dest.writeInt(voteCount)
        dest.writeLong(createdAt)
        dest.writeInt(rotationId)
        dest.writeInt(battleId)
        dest.writeLong(rotationOrder)
        // The voted, video and favorite flags are written as "true" or "false" strings. The pinned
        // and played flags use bytes, and the reader must match each form.
        dest.writeString(isVoted.toString())
        dest.writeString(shareUrl)
        dest.writeInt(commentCount)
        dest.writeString(comment)
        dest.writeString(imgUrl)
        dest.writeString(isVideo.toString())
        dest.writeString(isFavorite.toString())
        dest.writeString(recommendation)
        dest.writeString(videoPreview)
        dest.writeByte(if (isPinned) 1.toByte() else 0.toByte())
        dest.writeByte(if (isPlayed) 1.toByte() else 0.toByte())
    }

    /**
     * The read order must mirror writeToParcel field by field, or every later value shifts.
     */
    constructor(source: Parcel) : super(source) {
        trackId = source.readInt()
        type = source.readInt()
        name = source.readString()
        // Can set null, even though the field defaults to User(), if a null user was written.
        user = source.readParcelable(User::class.java.classLoader)
        url = source.readString()
        playbackCount = source.readInt()
        voteCount = source.readInt()
        createdAt = source.readLong()
        rotationId = source.readInt()
        battleId = source.readInt()
        rotationOrder = source.readLong()
        isVoted = source.readString().toBoolean()
        shareUrl = source.readString()
        commentCount = source.readInt()
        comment = source.readString()
        imgUrl = source.readString()
        isVideo = source.readString().toBoolean()
        isFavorite = source.readString().toBoolean()
        recommendation = source.readString()
        videoPreview = source.readString()
        isPinned = source.readByte() != 0.toByte()
        isPlayed = source.readByte() != 0.toByte()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Track> = object : Parcelable.Creator<Track> {
            override fun createFromParcel(source: Parcel): Track {
                return Track(source)
            }

            override fun newArray(size: Int): Array<Track?> {
                return arrayOfNulls(size)
            }
        }
    }
}
