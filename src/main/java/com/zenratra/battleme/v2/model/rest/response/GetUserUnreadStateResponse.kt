package com.zenratra.battleme.v2.model.rest.response

import unnamed.JsonKey

data class GetUserUnreadStateResponse(
    @JsonKey(FIELD_INVITES) val invite: Int,
    @JsonKey(FIELD_MENTIONS) val mention: Int,
    @JsonKey(FIELD_MESSAGES) val pm: Int
) {
    /**
     * These constants are also the JSON keys, so changing a value renames the field read.
     */
    companion object {
        const val FIELD_INVITES: String = "invite"
        const val FIELD_MENTIONS: String = "mention"
        const val FIELD_MESSAGES: String = "pm"
    }
}
