/*
 * Pairs optional response data with an optional error; either may be null.
 */
package com.zenratra.battleme.v2.model.rest

import com.zenratra.battleme.v2.model.rest.response.ErrorResponse

data class Resource<T>(
    val data: T? = null,
    val error: ErrorResponse? = null
)
