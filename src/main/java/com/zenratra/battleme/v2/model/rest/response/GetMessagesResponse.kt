/*
 * Chat messages with their skin; both can be set only inside the class.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Skin
import com.google.gson.annotations.SerializedName

/**
 * Messages of the chat with its skin
 */
class GetMessagesResponse {


    /**
     * Read from the key result; null when absent.
     */
    @SerializedName("result")
    var messages: List<Message>? = null
        private set

    @SerializedName("skin")
    var skin: Skin? = null
        private set

}
