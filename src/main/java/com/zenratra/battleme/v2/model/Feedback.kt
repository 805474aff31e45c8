/*
 * Gson fills isResult from the JSON key "result", and it stays false when that key is absent.
 */
package com.zenratra.battleme.v2.model

import com.google.gson.annotations.SerializedName

data class Feedback(
        @SerializedName("result")
        val isResult: Boolean = false
)
