/*
 * Request body with one field: the uid of the last read message.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class SetChatReadFlagRequest(
        @ProguardKeepClassField val lastReadMessageUid: String
)
