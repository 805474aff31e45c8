/*
 * Wraps the single JSON result flag, read through the isResult property.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.google.gson.annotations.SerializedName

data class BooleanResponse(
        @SerializedName("result")
        var isResult: Boolean
)
