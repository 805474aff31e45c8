/*
 * Holds a chat list entry: title, icon, last message, related uid, update time, and online,
 * deleted and read flags. Gson parses it, and it moves between components as a Parcelable.
 * Identity is the uid alone, and the parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Chat() : Parcelable {

    var uid: String? = null
    var title: String? = null
    var icon: String? = null
    var lastMessage: String? = null
    var relatedUid: String? = null
    var lastUpdatedAt: Long = 0

    @SerializedName(value = "online")
    var isOnline: Boolean = false
    @SerializedName(value = "deleted")
    var isDeleted: Boolean = false
    @SerializedName(value = "read")
    var isRead: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Chat::class.java) return false

        val otherUsers = other as Chat
        // Only uid is compared, so two entries with different titles or flags but the same uid are
        // equal. Two entries with a null uid are also equal.
        if (uid != otherUsers.uid) return false

        return true
    }

    override fun hashCode(): Int {
        // A null uid hashes to 0, which matches equals treating null uids as equal.
        var result = uid?.hashCode() ?: 0
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.uid)
        dest.writeString(this.title)
        dest.writeString(this.icon)
        dest.writeString(this.lastMessage)
        dest.writeString(this.relatedUid)
        dest.writeLong(this.lastUpdatedAt)
        // Each flag is written as a byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((if (isOnline) 1 else 0).toByte())
        dest.writeByte((if (isDeleted) 1 else 0).toByte())
        dest.writeByte((if (isRead) 1 else 0).toByte())
    }

    constructor(`in`: Parcel) : this() {
        uid = `in`.readString()
        title = `in`.readString()
        icon = `in`.readString()
        lastMessage = `in`.readString()
        relatedUid = `in`.readString()
        lastUpdatedAt = `in`.readLong()
        isOnline = `in`.readByte().toInt() != 0
        isDeleted = `in`.readByte().toInt() != 0
        isRead = `in`.readByte().toInt() != 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Chat> = object : Parcelable.Creator<Chat> {
            override fun createFromParcel(`in`: Parcel): Chat {
                return Chat(`in`)
            }

            override fun newArray(size: Int): Array<Chat?> {
                return arrayOfNulls(size)
            }
        }

    }
}
