/*
 * Request body holding message text and the uid of its parent.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class SendMessageRequest(
        @ProguardKeepClassField val parentUid: String,
        @ProguardKeepClassField val text: String
)
