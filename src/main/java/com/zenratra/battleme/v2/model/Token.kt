/*
 * Holds a token's validity flag with its creation and expiry times.
 */
package com.zenratra.battleme.v2.model

import com.google.gson.annotations.SerializedName

data class Token (
    @SerializedName("valid")
    var isValid: Boolean = false,
    var createdAt: Long = 0L,
    var expiresAt: Long = 0L
)
