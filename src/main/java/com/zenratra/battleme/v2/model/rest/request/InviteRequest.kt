package com.zenratra.battleme.v2.model.rest.request

import unnamed.JsonKey

data class InviteRequest(
    val songUid: String,
    @Transient private val _target: InviteType,
    @JsonKey("userUid") val opponentUid: String?,
    @JsonKey("feat") val isFeat: Boolean = false,
    @JsonKey("blind") val isBlind: Boolean = false,
    @JsonKey("publicResults") val isPublicResults: Boolean = false,
    @JsonKey("judges") val judgesUids: List<String>? = null
) {
    val target = _target.name
}
