/*
 * Error payload: a nullable code defaulting to 0 and two optional messages.
 */
package com.zenratra.battleme.v2.model.rest.response

data class ErrorResponse(
        val errorCode: Int? = 0,
        val devMsg: String? = null,
        val userMsg: String? = null
)
