package com.zenratra.battleme.v2.model.rest.response

import unnamed.JsonKey

/**
 * The result key maps to isResult; the property is a var and can be changed after parsing.
 */
data class BooleanResponse(
        @JsonKey("result")
        var isResult: Boolean
)
