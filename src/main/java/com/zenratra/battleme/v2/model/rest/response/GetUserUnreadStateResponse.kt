/*
 * Carries three unread counters parsed by Gson. The companion constants supply the JSON keys, so
 * renaming a property leaves the wire format unchanged.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.google.gson.annotations.SerializedName

data class GetUserUnreadStateResponse(
    @SerializedName(FIELD_INVITES) val invite: Int,
    @SerializedName(FIELD_MENTIONS) val mention: Int,
    @SerializedName(FIELD_MESSAGES) val pm: Int
) {
    companion object {
        const val FIELD_INVITES: String = "invite"
        const val FIELD_MENTIONS: String = "mention"
        const val FIELD_MESSAGES: String = "pm"
    }
}
