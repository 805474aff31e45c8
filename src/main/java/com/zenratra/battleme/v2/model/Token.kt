package com.zenratra.battleme.v2.model

import unnamed.JsonKey

/**
 * Flags and timestamps default to false and 0 until set.
 */
data class Token (
    @JsonKey("valid")
    var isValid: Boolean = false,
    var createdAt: Long = 0L,
    var expiresAt: Long = 0L
)
