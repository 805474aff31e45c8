/*
 * Holds a crew's profile as mutable fields that Gson can fill and that Android can pass between
 * components as a Parcelable. The raw role string is kept in _role, which Gson reads from the JSON
 * key "role". The public role property turns that string into a Role enum on every read and writes
 * the enum name back on every write. The Parcel constructor and writeToParcel must keep the same
 * field order, because a Parcel is read strictly in sequence.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.profile.Achievement
import com.google.gson.annotations.SerializedName

open class Crew() : Parcelable {
    var uid: String? = null
    var name: String? = null
    var icon: String? = null
    var bgImage: String? = null
    var description: String? = null
    @SerializedName("role")
    private var _role: String? = null
    /**
     * Any _role that is null or matches no Role name exactly, case included, reads as UNKNOWN, and
     * setting a value always stores that constant's exact name.
     */
    var role: Role
        get() = Role.getSafe(_role)
        set(value) {
            _role = value.name
        }
    var chatUid: String? = null
    var achievements: List<Achievement>? = null

    var members: Int = 0
    var maxMembers: Int = 0
    var joinRequests: Int = 0
    var visits: Int = 0
    var power: Int = 0

    constructor(uid: String?) : this() {
        this.uid = uid
    }

    constructor(source: Parcel) : this() {
        uid = source.readString()
        name = source.readString()
        icon = source.readString()
        bgImage = source.readString()
        description = source.readString()
        _role = source.readString()
        chatUid = source.readString()
        achievements =
            source.createTypedArrayList(Achievement.CREATOR)

        members = source.readInt()
        maxMembers = source.readInt()
        joinRequests = source.readInt()
        visits = source.readInt()
        power = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeString(bgImage)
        dest.writeString(description)
        dest.writeString(_role)
        dest.writeString(chatUid)
        // A null list is written as empty, so after a round trip through a Parcel, achievements is
        // an empty list rather than null.
        dest.writeTypedList(achievements ?: arrayListOf())
        dest.writeInt(members)
        dest.writeInt(maxMembers)
        dest.writeInt(joinRequests)
        dest.writeInt(visits)
        dest.writeInt(power)
    }

    override fun describeContents() = 0

    /**
     * JOIN_REQUEST_SENT, NOT_MEMBER and UNKNOWN take no drawable or title, so both resource ids
     * are null for them.
     */
    enum class Role(
            @DrawableRes val drawableResId: Int? = null,
            @StringRes val titleResId: Int? = null
    ) {
        JOIN_REQUEST_SENT,
        MEMBER(R.drawable.ic_crew_member_member, R.string.crew_member_role_member),
        ADMIN(R.drawable.ic_crew_member_admin, R.string.crew_member_role_admin),
        OWNER(R.drawable.ic_crew_member_creator, R.string.crew_member_role_creator),
        NOT_MEMBER,
        UNKNOWN;

        companion object {
            fun getSafe(name: String?) = values().find { it.name == name } ?: UNKNOWN
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Crew> = object : Parcelable.Creator<Crew> {
            override fun createFromParcel(source: Parcel): Crew = Crew(source)
            override fun newArray(size: Int): Array<Crew?> = arrayOfNulls(size)
        }
    }
}
