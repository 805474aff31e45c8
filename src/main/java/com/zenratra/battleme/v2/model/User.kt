package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.profile.Achievement
import com.zenratra.battleme.v2.model.profile.UserSocialNetwork
import unnamed.JsonKey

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

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JsonKey("role")
    private var _role: String? = null

    // Stored as the raw role name from the server
    var crewRole: Crew.Role
        get() = Crew.Role.getSafe(_role)
        set(value) {
            _role = value.name
        }
    /**
     * crew, crewMemberTitle, crewRole, rank and deltaRespectPoints are not written to the parcel,
     * so they come back at their defaults.
     */
    var crew: Crew? = null

    @JsonKey("title")
    var crewMemberTitle: String? = null

    var deltaRespectPoints = 0
    var rank = 0
    var followees = 0
    var followers = 0
    var comments = 0

    @JsonKey("followed")
    var isFollowed = false
    var skin: Skin? = null

    @JsonKey("premium")
    var isPremium = false

    @JsonKey("verified")
    var isVerified = false

    @JsonKey("online")
    var isOnline = false

    @JsonKey("socialNetworks")
    var socialNetworks: List<UserSocialNetwork>? = null

    @JsonKey("achievements")
    var achievements: List<Achievement>? = null

    @JsonKey("reviews")
    var reviews = 0

    @JsonKey("bio")
    var bio: String? = null

    @JsonKey("bgImage")
    var backgroundImageUrl: String? = null

    var playlistsCount = 0
    var diamondsCount = 0

    constructor()

    constructor(userId: Int) {
        setUserId(userId)
        // The uid is built from the USER type and this id, so both identifiers stay in step.
        setUid(UidContentType.generateUidFromId(UidContentType.USER, userId))
    }

    constructor(uid: String?) {
        setUid(uid)
        if (uid != null) {
            // The second part of the split uid must be numeric or toInt throws
            // NumberFormatException. A null uid leaves userId unset.
            setUserId(UidContentType.splitUid(uid).second.toInt())
        }
    }

    // Read order must match writeToParcel
    constructor(source: Parcel) : super(source) {
        setStatus(source.readInt())
        setEmail(source.readString())
        setUserName(source.readString())
        setUserId(source.readInt())
        setTrack(source.readString())
        setUserpic(source.readString())
        setAcceptInvites(source.readByte().toInt() != 0)
        setRespectPoints(source.readInt())
        followees = source.readInt()
        followers = source.readInt()
        comments = source.readInt()
        setDisplayName(source.readString())
        setViews(source.readInt())
        setBattlesCount(source.readInt())
        setWins(source.readInt())
        // The writer only emits 0 or 1, so == 1 here matches the != 0 check used for the other
        // flags.
        isFollowed = source.readByte().toInt() == 1
        skin = source.readParcelable(Skin::class.java.classLoader)
        setLocation(source.readString())
        isPremium = source.readByte().toInt() != 0
        isVerified = source.readByte().toInt() != 0
        isOnline = source.readByte().toInt() != 0
        setMusicStyle(source.readInt())
        socialNetworks = source.createTypedArrayList(UserSocialNetwork.CREATOR)
        achievements = source.createTypedArrayList(Achievement.CREATOR)
        reviews = source.readInt()
        bio = source.readString()
        backgroundImageUrl = source.readString()
        setSignUpMethod(source.readString())
        setCreatedAt(source.readLong())
        setTrackCount(source.readInt())
        playlistsCount = source.readInt()
        diamondsCount = source.readInt()
    }

    /**
     * Must call super first and write fields in exactly the order the Parcel constructor reads
     * them, because any mismatch shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(getStatus())
        dest.writeString(getEmail())
        dest.writeString(getUserName())
        dest.writeInt(getUserId())
        dest.writeString(getTrack())
        dest.writeString(getUserpic())
        dest.writeByte((if (isAcceptInvites()) 1 else 0).toByte())
        dest.writeInt(getRespectPoints())
        dest.writeInt(followees)
        dest.writeInt(followers)
        dest.writeInt(comments)
        dest.writeString(getDisplayName())
        dest.writeInt(getViews())
        dest.writeInt(getBattlesCount())
        dest.writeInt(getWins())
        dest.writeByte((if (isFollowed) 1 else 0).toByte())
        dest.writeParcelable(skin, flags)
        dest.writeString(getLocation())
        dest.writeByte((if (isPremium) 1 else 0).toByte())
        dest.writeByte((if (isVerified) 1 else 0).toByte())
        dest.writeByte((if (isOnline) 1 else 0).toByte())
        dest.writeInt(getMusicStyle())
        // Null lists are written as empty, so after a round trip these fields are empty lists
        // rather than null.
        dest.writeTypedList(socialNetworks ?: arrayListOf())
        dest.writeTypedList(achievements ?: arrayListOf())
        dest.writeInt(reviews)
        dest.writeString(bio)
        dest.writeString(backgroundImageUrl)
        dest.writeString(getSignUpMethod())
        dest.writeLong(getCreatedAt())
        dest.writeInt(getTrackCount())
        dest.writeInt(playlistsCount)
        dest.writeInt(diamondsCount)
    }

    /**
     * 0 means no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
}
