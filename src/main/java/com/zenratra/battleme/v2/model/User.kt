/*
 * Represents a user profile that Gson fills from JSON through the @SerializedName keys and that
 * Android passes between components as a Parcelable. The Parcel constructor lets AuthBaseModel
 * read its part first, then reads this class's fields and inherited ones in a fixed sequence.
 * writeToParcel writes that same sequence after super.writeToParcel, so both lists must always
 * change together. The crew role is kept as a raw string and converted through Crew.Role on each
 * access. The secondary constructors build a user from a numeric id or a uid string and keep
 * userId and uid in step.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.profile.Achievement
import com.zenratra.battleme.v2.model.profile.UserSocialNetwork
import com.google.gson.annotations.SerializedName

open class User : AuthBaseModel {
    companion object {
        const val RANDOM_USER_ID = 0
        const val SHARE_USER_ID = -3
        const val TOURNAMENT_USER_ID = -4
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            // Returns an array of the requested size filled with nulls, for the framework to fill.
            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SerializedName("role")
    private var _role: String? = null

    // Stored as the raw role name from the server
    var crewRole: Crew.Role
        get() = Crew.Role.getSafe(_role)
        set(value) {
            _role = value.name
        }
    var crew: Crew? = null

    @SerializedName("title")
    var crewMemberTitle: String? = null

    var deltaRespectPoints = 0
    var rank = 0
    var followees = 0
    var followers = 0
    var comments = 0

    @SerializedName("followed")
    var isFollowed = false
    var skin: Skin? = null

    @SerializedName("premium")
    var isPremium = false

    @SerializedName("verified")
    var isVerified = false

    @SerializedName("online")
    var isOnline = false

    @SerializedName("socialNetworks")
    var socialNetworks: List<UserSocialNetwork>? = null

    @SerializedName("achievements")
    var achievements: List<Achievement>? = null

    @SerializedName("reviews")
    var reviews = 0

    @SerializedName("bio")
    var bio: String? = null

    @SerializedName("bgImage")
    var backgroundImageUrl: String? = null

    var playlistsCount = 0
    var diamondsCount = 0

    constructor()

    constructor(userId: Int) {
        this.userId = userId
        // The uid is derived from the USER content type and the same id, so both identifiers name
        // the same user.
        setUid(UidContentType.generateUidFromId(UidContentType.USER, userId))
    }

    constructor(uid: String?) {
        setUid(uid)
        // A null uid leaves userId at its default, and toInt throws NumberFormatException if the
        // second part of the uid is not numeric.
        if (uid != null) {
            userId = UidContentType.splitUid(uid).second.toInt()
        }
    }

    // Read order must match writeToParcel
    constructor(source: Parcel) : super(source) {
        // super(source) has already consumed the base class's values, so reading starts exactly
        // where AuthBaseModel's write stopped.
        status = source.readInt()
        email = source.readString()
        userName = source.readString()
        userId = source.readInt()
        track = source.readString()
        userpic = source.readString()
        // Booleans travel as one byte. isFollowed is tested with == 1 and the others with != 0,
        // which agree because the writer only emits 0 or 1.
        isAcceptInvites = source.readByte().toInt() != 0
        respectPoints = source.readInt()
        followees = source.readInt()
        followers = source.readInt()
        comments = source.readInt()
        displayName = source.readString()
        views = source.readInt()
        battlesCount = source.readInt()
        wins = source.readInt()
        isFollowed = source.readByte().toInt() == 1
        skin = source.readParcelable(Skin::class.java.classLoader)
        location = source.readString()
        isPremium = source.readByte().toInt() != 0
        isVerified = source.readByte().toInt() != 0
        isOnline = source.readByte().toInt() != 0
        musicStyle = source.readInt()
        // The writer swaps a null list for an empty one, so a null socialNetworks or achievements
        // comes back as an empty list, not null.
        socialNetworks = source.createTypedArrayList(UserSocialNetwork.CREATOR)
        achievements = source.createTypedArrayList(Achievement.CREATOR)
        reviews = source.readInt()
        bio = source.readString()
        backgroundImageUrl = source.readString()
        signUpMethod = source.readString()
        createdAt = source.readLong()
        trackCount = source.readInt()
        playlistsCount = source.readInt()
        diamondsCount = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(status)
        dest.writeString(email)
        dest.writeString(userName)
        dest.writeInt(userId)
        dest.writeString(track)
        dest.writeString(userpic)
        dest.writeByte((if (isAcceptInvites) 1 else 0).toByte())
        dest.writeInt(respectPoints)
        dest.writeInt(followees)
        dest.writeInt(followers)
        dest.writeInt(comments)
        dest.writeString(displayName)
        dest.writeInt(views)
        dest.writeInt(battlesCount)
        dest.writeInt(wins)
        dest.writeByte((if (isFollowed) 1 else 0).toByte())
        // writeParcelable records a null skin as well, and readParcelable on the reading side
        // returns it as null.
        dest.writeParcelable(skin, flags)
        dest.writeString(location)
        dest.writeByte((if (isPremium) 1 else 0).toByte())
        dest.writeByte((if (isVerified) 1 else 0).toByte())
        dest.writeByte((if (isOnline) 1 else 0).toByte())
        dest.writeInt(musicStyle)
        dest.writeTypedList(socialNetworks ?: arrayListOf())
        dest.writeTypedList(achievements ?: arrayListOf())
        dest.writeInt(reviews)
        dest.writeString(bio)
        dest.writeString(backgroundImageUrl)
        dest.writeString(signUpMethod)
        dest.writeLong(createdAt)
        dest.writeInt(trackCount)
        dest.writeInt(playlistsCount)
        dest.writeInt(diamondsCount)
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
