package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.Chat
import com.google.gson.annotations.SerializedName

/**
 * Chats response contains chats and the since timestamp
 */
class GetChatsResponse {

    /**
     * Only this class can set chats, and it stays null until the result key is filled.
     */
    @SerializedName("result")
    var chats: List<Chat>? = null
        private set

    /**
     * since defaults to 0 when the field is absent.
     */
    @SerializedName("since")
    var since: Long = 0
}
