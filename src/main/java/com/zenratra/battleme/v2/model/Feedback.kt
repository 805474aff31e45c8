package com.zenratra.battleme.v2.model

import unnamed.JsonKey

/**
 * Serialized under the JSON key "result"; the Kotlin default is false.
 */
data class Feedback(
        @JsonKey("result")
        val isResult: Boolean = false
)
