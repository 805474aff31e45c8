/*
 * Generic wrapper holding a nullable list of top items of any type.
 */
package com.zenratra.battleme.v2.model.rest.response

data class GetTopItemsResponse<T>(
    val result: List<T>?
)
