/*
 * Represents a recording draft that can be created fresh, copied field by field, or rebuilt from a
 * Parcel, and its identity rests on id alone. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, with name before updatedAt, so any change to one side must be
 * made to the other. A null effectMask travels as Effect.NOT_AVAILABLE_VALUE, and each boolean
 * travels as a single byte, 1 or 0.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.util.UUID

class DraftItem(
        var id: String? = null,
        var userId: Int = -1,
        var updatedAt: Long = 0L,
        var name: String? = null,
        var description: String? = null,
        var beatId: Int = -1,
        var beatName: String? = "",
        var mediaLocalPath: String? = "",
        var mediaRemotePath: String? = "",
        var picLocalPath: String? = "",
        var picRemotePath: String? = "",
        var lyrics: String? = null,
        var effectMask: Byte? = null,
        var isHeadset: Boolean = false,
        var isVideo: Boolean = false)
    : Parcelable {

    /**
     * A new draft gets its id from generateUuid ("d:" plus a random UUID) and the current time in
     * milliseconds as updatedAt, while every other field keeps its default.
     */
    constructor(userId: Int, lyrics: String? = null) : this(id = generateUuid(), userId = userId, updatedAt = System.currentTimeMillis(), lyrics = lyrics)
    constructor(draft: DraftItem) : this(id = draft.id, userId = draft.userId, updatedAt = draft.updatedAt, name = draft.name,
            description = draft.description, beatId = draft.beatId, beatName = draft.beatName, mediaLocalPath = draft.mediaLocalPath, mediaRemotePath = draft.mediaRemotePath,
            picLocalPath = draft.picLocalPath, picRemotePath = draft.picRemotePath, lyrics = draft.lyrics, effectMask = draft.effectMask, isHeadset = draft.isHeadset,
            isVideo = draft.isVideo)

    constructor(source: Parcel) : this() {
        id = source.readString()
        userId = source.readInt()
        name = source.readString()
        updatedAt = source.readLong()
        description = source.readString()
        beatId = source.readInt()
        beatName = source.readString()
        mediaLocalPath = source.readString()
        mediaRemotePath = source.readString()
        picLocalPath = source.readString()
        picRemotePath = source.readString()
        lyrics = source.readString()
        effectMask = source.readByte()
        // No Effect mask sets bit 7, since the highest bit used is 1 shl 6. Reading the sentinel
        // back as null therefore cannot swallow a mask built from them.
        if (effectMask == Effect.NOT_AVAILABLE_VALUE) {
            effectMask = null
        }
        isHeadset = source.readByte() != 0.toByte()
        isVideo = source.readByte() != 0.toByte()
    }

    /**
     * Declared outside the primary constructor, so neither the copy constructor nor the Parcel
     * carries it, and copies and unparcelled drafts start with null here.
     */
    var effectMetas: String? = null


    /**
     * Two drafts are equal when their ids match, even if every other field differs, and two drafts
     * whose ids are both null are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DraftItem

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals by hashing only id, and a null id hashes to 0.
        return id?.hashCode() ?: 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(userId)
        dest.writeString(name)
        dest.writeLong(updatedAt)
        dest.writeString(description)
        dest.writeInt(beatId)
        dest.writeString(beatName)
        dest.writeString(mediaLocalPath)
        dest.writeString(mediaRemotePath)
        dest.writeString(picLocalPath)
        dest.writeString(picRemotePath)
        dest.writeString(lyrics)
        dest.writeByte(effectMask ?: Effect.NOT_AVAILABLE_VALUE)
        dest.writeByte((if (isHeadset) 1 else 0).toByte())
        dest.writeByte((if (isVideo) 1 else 0).toByte())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DraftItem> = object : Parcelable.Creator<DraftItem> {
            override fun createFromParcel(source: Parcel): DraftItem = DraftItem(source)
            override fun newArray(size: Int): Array<DraftItem?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun generateUuid(): String = "d:${UUID.randomUUID()}"

        @JvmStatic
        fun isMediaDraft(draft: DraftItem): Boolean = !TextUtils.isEmpty(draft.mediaLocalPath) || !TextUtils.isEmpty(draft.mediaRemotePath)
    }
}
