/*
 * Invite request body; Gson writes opponentUid as userUid and isFeat as feat.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.google.gson.annotations.SerializedName

data class InviteRequest(
    val songUid: String,
    @Transient private val _target: InviteType,
    @SerializedName("userUid") val opponentUid: String?,
    @SerializedName("feat") val isFeat: Boolean = false,
    @SerializedName("blind") val isBlind: Boolean = false,
    @SerializedName("publicResults") val isPublicResults: Boolean = false,
    @SerializedName("judges") val judgesUids: List<String>? = null
) {
    /**
     * Gson skips the transient enum, so this name string, for example "OPEN", is sent instead.
     */
    val target = _target.name
}
