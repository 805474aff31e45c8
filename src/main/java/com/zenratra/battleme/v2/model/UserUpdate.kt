/*
 * Holds profile changes for serialization, and every field starts null. @SerializedName fixes the
 * keys for passwords, social networks, bio and background image.
 */
package com.zenratra.battleme.v2.model

import com.zenratra.battleme.v2.model.profile.UserSocialNetwork
import com.google.gson.annotations.SerializedName

class UserUpdate {
    var userName: String? = null
    var displayName: String? = null
    var email: String? = null
    @SerializedName("oldPassword")
    var oldPassword: String? = null
    @SerializedName("newPassword")
    var newPassword: String? = null
    var skin: Skin? = null
    var location: String? = null
    @SerializedName("socialNetworks")
    var socialNetworks: List<UserSocialNetwork>? = null
    var userpic: String? = null
    @SerializedName("bio")
    var bio: String? = null
    /**
     * The bgImage key matches the key that User uses for its backgroundImageUrl.
     */
    @SerializedName("bgImage")
    var backgroundImageUrl: String? = null
}
