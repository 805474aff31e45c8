/*
 * Models a battle as a Feed item that Gson fills from JSON and that moves between components as a
 * Parcelable. Identity is battleId alone, and the uid falls back to one generated from that id.
 * The tracks getter pads the raw list lazily, so any reader of tracks, including writeToParcel,
 * sees at least two entries. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them, after the Feed part handled by super.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.feed.BattleJudges
import com.zenratra.battleme.v2.model.news.Feed
import com.google.gson.annotations.SerializedName

open class Battle : Feed, Parcelable {

    var battleId: Int = 0
    @SerializedName(value = "tracks")
    var _tracks: MutableList<Track>? = null

    var voteCount: Int = 0

    var createdAt: Long = 0

    var commentCount: Int = 0

    var round: Int = 0
    @SerializedName(value = "finished")
    var isFinished: Boolean = false
    var winner: Int = 0
    var playbackCount: Int = 0
    @SerializedName(value = "video")
    var isVideo: Boolean = false
    @SerializedName(value = "feat")
    var isFeat: Boolean = false
    @SerializedName(value = "favorite")
    var isFavorite: Boolean = false
    @SerializedName(value = "voted")
    var isVoted: Boolean = false
    var recommendation: String? = null

    /**
     * Gson skips this field because it is transient. It is also left out of the parcel, so it
     * resets to false after unparcelling.
     */
    @Transient
    var isCheckedForStatus: Boolean = false

    @SerializedName(value = "finishAt")
    var finishedAt: Long = 0

    @SerializedName(value = "publicResults")
    var isPublicResults: Boolean = false

    var judges: BattleJudges? = null
    var shareUrl: String? = null

    constructor()

    constructor(battleId: Int) : this() {
        this.battleId = battleId
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        // This uses is rather than an exact class check, so a subclass instance with the same
        // battleId counts as equal.
        return obj is Battle && battleId == obj.battleId
    }

    override fun hashCode(): Int {
        var result = 1
        // The hash is 31 + battleId; for example, battleId 5 gives 36. Like equals, it looks only
        // at battleId.
        result = 31 * result + battleId
        return result
    }

    var tracks: MutableList<Track>
        get() {
            if (_tracks == null) {
                _tracks = ArrayList<Track>()
            }

            // A battle always exposes two tracks: pad missing ones
            val size = _tracks?.size ?:  0
            if (size == 1) {
                // With one track, the same instance is added a second time, so both slots point to
                // one Track object. A list of two or more is returned unchanged.
                _tracks?.add(_tracks?.firstOrNull() ?: Track())
            } else if (size == 0) {
                _tracks?.addAll(listOf(Track() , Track()))
            }

            return _tracks!!
        }
        set(tracks) {
            this._tracks = tracks
        }

    override fun getUid(): String? =
        super.getUid() ?: UidContentType.generateUidFromId(UidContentType.BATTLE, battleId)
    override fun setUid(value: String?) {
        super.setUid(value)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.battleId)
        dest.writeTypedList(tracks)
        dest.writeInt(this.voteCount)
        dest.writeLong(this.createdAt)
        dest.writeInt(this.commentCount)
        dest.writeInt(this.round)
        // Booleans other than isPublicResults travel as the strings "true" or "false" and are read
        // back with toBoolean, where a null string gives false.
        dest.writeString(this.isFinished.toString())
        dest.writeInt(this.winner)
        dest.writeInt(this.playbackCount)
        dest.writeString(this.isVideo.toString())
        dest.writeString(this.isFeat.toString())
        dest.writeString(this.isFavorite.toString())
        dest.writeString(this.isVoted.toString())
        dest.writeString(this.recommendation)
        dest.writeLong(this.finishedAt)
        dest.writeByte((if (isPublicResults) 1 else 0).toByte())
        dest.writeParcelable(this.judges, flags)
    }

    constructor(source: Parcel) : super(source) {
        this.battleId = source.readInt()
        // A null list becomes empty here, and the getter pads it to two tracks on first read.
        this.tracks = source.createTypedArrayList(Track.CREATOR) ?: ArrayList<Track>()
        this.voteCount = source.readInt()
        this.createdAt = source.readLong()
        this.commentCount = source.readInt()
        this.round = source.readInt()
        this.isFinished = source.readString().toBoolean()
        this.winner = source.readInt()
        this.playbackCount = source.readInt()
        this.isVideo = source.readString().toBoolean()
        this.isFeat = source.readString().toBoolean()
        this.isFavorite = source.readString().toBoolean()
        this.isVoted = source.readString().toBoolean()
        this.recommendation = source.readString()
        this.finishedAt = source.readLong()
        this.isPublicResults = source.readByte().toInt() != 0
        this.judges = source.readParcelable<BattleJudges>(BattleJudges::class.java.classLoader)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Battle> = object : Parcelable.Creator<Battle> {
            override fun createFromParcel(source: Parcel): Battle {
                return Battle(source)
            }

            override fun newArray(size: Int): Array<Battle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
