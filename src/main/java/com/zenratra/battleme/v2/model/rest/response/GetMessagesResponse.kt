package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Skin
import unnamed.JsonKey

/**
 * Messages of the chat with its skin
 */
class GetMessagesResponse {


    /**
     * Only this class can set messages, and it stays null until the result key is filled.
     */
    @JsonKey("result")
    var messages: List<Message>? = null
        private set

    /**
     * skin is nullable, so a chat may come back without one.
     */
    @JsonKey("skin")
    var skin: Skin? = null
        private set

}
