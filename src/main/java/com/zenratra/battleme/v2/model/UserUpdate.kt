package com.zenratra.battleme.v2.model

import com.zenratra.battleme.v2.model.profile.UserSocialNetwork
import unnamed.JsonKey

class UserUpdate {
    var userName: String? = null
    var displayName: String? = null
    var email: String? = null
    @JsonKey("oldPassword")
    var oldPassword: String? = null
    @JsonKey("newPassword")
    var newPassword: String? = null
    var skin: Skin? = null
    var location: String? = null
    @JsonKey("socialNetworks")
    var socialNetworks: List<UserSocialNetwork>? = null
    var userpic: String? = null
    @JsonKey("bio")
    var bio: String? = null
    /**
     * Uses the same bgImage key that User maps to backgroundImageUrl.
     */
    @JsonKey("bgImage")
    var backgroundImageUrl: String? = null
}
