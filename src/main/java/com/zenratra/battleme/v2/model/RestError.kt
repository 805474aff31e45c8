package com.zenratra.battleme.v2.model

/**
 * General REST API error
 */
data class RestError(
        val errorCode: Int = 0,

        val devMsg: String? = null,

        val userMsg: String? = null
)
