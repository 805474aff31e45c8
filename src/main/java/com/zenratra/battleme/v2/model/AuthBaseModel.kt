/*
 * Base model for an authenticated user's profile, built on Feed and Serializable. It holds
 * profile, balance and statistics fields that Gson maps. Identity rests on userId: both equals and
 * hashCode read it through a getter that can derive the id from the uid.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import java.io.Serializable
import com.google.gson.annotations.SerializedName

abstract class AuthBaseModel : Feed, Serializable {

    var userId: Int = 0
        get() {
            // Fall back to the id encoded in the uid when no explicit id is set
            if (field == 0 && !this.uid.isNullOrEmpty()) {
                return UidContentType.splitUid(this.uid).second
            }

            return field
        }
    var displayName: String? = null
    var userName: String? = null
    @SerializedName("signedUpVia")
    var signUpMethod: String? = null
    var email: String? = null
    var location: String? = null
    var money: Int = 0
    var region: String? = null
    var respectPoints: Int = 0
    var status: Int = 0
    var createdAt: Long = 0
    var userpic: String? = null
    var track: String? = null

    var trackCount: Int = 0
    var battlesCount: Int = 0
    var wins: Int = 0
    var views: Int = 0
    @SerializedName("acceptInvites")
    var isAcceptInvites: Boolean = false
    var musicStyle: Int = 0

    constructor()

    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        if (javaClass != obj?.javaClass)
            return false
        val other = obj as AuthBaseModel
        return userId == other.userId
    }

    override fun hashCode() = userId

    constructor(source: Parcel) : super(source)

}
