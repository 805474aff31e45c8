/*
 * Request body pairing a uid string with the boolean flag benji.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class AddToHotRequest(
    @ProguardKeepClassField val uid: String,
    @ProguardKeepClassField val benji: Boolean
)
