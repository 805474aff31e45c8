package com.zenratra.battleme.v2.model.rest.response

import com.google.gson.annotations.SerializedName

/**
 * Benjis response
 */
data class GetBenjisResponse(
        @SerializedName("result")
        val benjis: Int
)
