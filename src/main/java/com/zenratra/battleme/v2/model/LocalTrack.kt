/*
 * Describes a playable track held as a file path or URL and carried as a Feed item. It can be
 * built from a draft, from a file on disk or from a beat. The draft constructor copies most
 * fields, the file constructor reads the title from media metadata, and the beat constructor sets
 * a BEAT uid and a display name. Parcel order is the Feed data, then the fields in their declared
 * order.
 */
package com.zenratra.battleme.v2.model

import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import java.io.File
import unnamed.MetadataReader

class LocalTrack : Feed {
    var name: String? = null
    var filePath: String? = null
    var userId: Int = 0
    override var date: Long = 0L
    var descr: String? = null
    var picPath: String? = null
    var isVideo: Boolean = false

    constructor(draft: DraftItem) {
        name = draft.name

        // The media path prefers a local file that exists, then a non-empty remote path; with
        // neither it becomes an empty string, not null.
        filePath = when {
            draft.mediaLocalPath != null && File(draft.mediaLocalPath!!).exists() -> draft.mediaLocalPath
            !TextUtils.isEmpty(draft.mediaRemotePath) -> draft.mediaRemotePath
            else -> ""
        }

        // The picture path checks in the opposite order: a non-empty remote path wins over an
        // existing local file.
        picPath = when {
            !TextUtils.isEmpty(draft.picRemotePath) -> draft.picRemotePath
            draft.picLocalPath != null && File(draft.picLocalPath!!).exists() -> draft.picLocalPath
            else -> ""
        }

        userId = draft.userId
        date = draft.updatedAt
        descr = draft.description
        isVideo = draft.isVideo
    }

    constructor(filePath: String, descr: String?) {
        this.filePath = filePath
        // The title is both requested and looked up. If it yields no string, the file name is used.
        val metadataMap = MetadataReader.readMetadata(File(filePath), MediaMetadataRetriever.METADATA_KEY_TITLE)
        name = metadataMap[MediaMetadataRetriever.METADATA_KEY_TITLE] ?: File(filePath).nameWithoutExtension
        this.descr = descr
    }

    constructor(beat: Beat, customPath: String? = null) {
        uid = UidContentType.generateUidFromId(UidContentType.BEAT, beat.id)

        // Prefixes the uploader's display name when there is one, so display name A and beat name
        // B give "A - B"; without a display name the result is just "B".
        name = "${beat.user?.displayName?.let { "$it - " } ?: ""}${beat.name}"
        filePath = customPath ?: beat.url// custom path overrides the beat url
        // When the beat has no user, the beat id fills userId.
        userId = beat.user?.userId ?: beat.id
    }

    /**
     * Equality and hashCode both rest on userId and date; hashCode keeps only the low 32 bits of
     * date through toInt.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is LocalTrack && userId == other.userId && date == other.date
    }

    override fun hashCode(): Int {
        var result = 31 + userId
        result = 31 * result + date.toInt()
        return result
    }

    /**
     * Derives an id that is never positive. A positive path hash is negated, so 12345 becomes
     * -12345; zero and negative hashes are kept as they are, and a null path gives -2.
     */
    val trackId: Int
        get() {
            var result = filePath?.hashCode() ?: -2
            if (result > 0) {
                result *= -1
            }
            return result
        }

    constructor(source: Parcel) : super(source) {
        name = source.readString()
        filePath = source.readString()
        userId = source.readInt()
        date = source.readLong()
        descr = source.readString()
        picPath = source.readString()
        isVideo = source.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeString(filePath)
        dest.writeInt(userId)
        dest.writeLong(date)
        dest.writeString(descr)
        dest.writeString(picPath)
        dest.writeByte((if (isVideo) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalTrack> = object : Parcelable.Creator<LocalTrack> {
            override fun createFromParcel(source: Parcel): LocalTrack {
                return LocalTrack(source)
            }

            override fun newArray(size: Int): Array<LocalTrack?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun getLocalTrackId(draft: DraftItem): Int {
            var result = draft.mediaLocalPath?.hashCode() ?: -2
            if (result > 0) {
                result *= -1
            }
            return result
        }

        @JvmStatic
        fun getRemoteTrackId(draft: DraftItem): Int {
            var result = draft.mediaRemotePath?.hashCode() ?: -2
            if (result > 0) {
                result *= -1
            }
            return result
        }
    }
}
