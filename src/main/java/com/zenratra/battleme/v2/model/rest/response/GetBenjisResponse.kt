package com.zenratra.battleme.v2.model.rest.response

import unnamed.JsonKey

/**
 * Benjis response
 */
data class GetBenjisResponse(
        @JsonKey("result")
        val benjis: Int
)
