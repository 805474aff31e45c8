/*
 * Describes a beat with its author, popularity counters, tags and flags, parsed by Gson and passed
 * as a Parcelable. Equality and hashing use url, rank and id together. The parcel constructor must
 * mirror writeToParcel field for field.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Beat : Parcelable {

    /**
     * The property initializers below run before this body, so the defaults do not reset these
     * assignments. A null user is replaced by a placeholder User whose display name is "unknown
     * Author".
     */
    constructor(id: Int, name: String, user: User?, isFree: Boolean) {
        this.id = id
        this.name = name
        this.user = user ?: User().apply {
            displayName = "unknown Author"
        }
        this.isFree = isFree
    }

    var url: String? = null
    var user: User? = null
    var rank: Int = 0
    var playCount: Int = 0
    var micCount: Int = 0

    @SerializedName("free")
    var isFree: Boolean = false
    var name: String? = null
    var id: Int = 0
    var type: Int = 0
    var md5: String? = null

    @SerializedName("favorite")
    var isFavorite: Boolean = false

    @SerializedName("label")
    var label: String? = null

    @SerializedName("tags")
    var tags: MutableList<String>? = null

    /**
     * Gson neither reads nor writes this field because it is transient, yet it is written to the
     * parcel and survives unparcelling.
     */
    @Transient
    var isCustom: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This requires an exact class match. A null other also fails here, because its javaClass
        // is null.
        if (other?.javaClass != Beat::class.java) return false

        val otherBeat = other as Beat
        if (url != otherBeat.url) return false
        if (rank != otherBeat.rank) return false
        if (id != otherBeat.id) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash combines the same three fields that equals compares, with a null url
        // contributing 0, so equal beats hash alike.
        var result = url?.hashCode() ?: 0
        result = 31 * result + rank
        result = 31 * result + id
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.url)
        dest.writeParcelable(this.user, flags)
        dest.writeInt(this.rank)
        dest.writeInt(this.playCount)
        dest.writeInt(this.micCount)
        dest.writeByte((if (isFree) 1 else 0).toByte())
        dest.writeString(this.name)
        dest.writeInt(this.id)
        dest.writeInt(this.type)
        dest.writeString(this.md5)
        dest.writeByte((if (isFavorite) 1 else 0).toByte())
        dest.writeString(this.label)
        dest.writeStringList(this.tags)
        dest.writeByte((if (isCustom) 1 else 0).toByte())
    }

    constructor(`in`: Parcel) {
        url = `in`.readString()
        user = `in`.readParcelable<User>(User::class.java.classLoader)
        rank = `in`.readInt()
        playCount = `in`.readInt()
        micCount = `in`.readInt()
        isFree = `in`.readByte().toInt() != 0
        name = `in`.readString()
        id = `in`.readInt()
        type = `in`.readInt()
        md5 = `in`.readString()
        isFavorite = `in`.readByte().toInt() != 0
        label = `in`.readString()
        // tags gets a fresh list that readStringList fills, so after unparcelling it is never
        // null, even when null was written.
        tags = ArrayList<String>()
        `in`.readStringList(tags)
        isCustom = `in`.readByte().toInt() != 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Beat> = object : Parcelable.Creator<Beat> {
            override fun createFromParcel(`in`: Parcel): Beat {
                return Beat(`in`)
            }

            override fun newArray(size: Int): Array<Beat?> {
                return arrayOfNulls(size)
            }
        }

        const val CUSTOM_HASH = "CUSTOM_HASH"
    }
}
