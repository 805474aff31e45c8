/*
 * Request body pairing a uid with its complaint text.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class ComplaintRequest(
    @ProguardKeepClassField val uid: String,
    @ProguardKeepClassField val text: String
)
