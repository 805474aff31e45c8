package com.zenratra.battleme.v2.model.rest.response

/**
 * A page of beats, or of beat ids (the still valid ones). Null when absent.
 */
data class GetBeatsResponse<T>(val result: List<T>? = null)
