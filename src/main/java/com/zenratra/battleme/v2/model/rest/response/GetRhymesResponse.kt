package com.zenratra.battleme.v2.model.rest.response

/**
 * Words that rhyme with the word asked for, best first. Null when absent.
 */
data class GetRhymesResponse(val result: List<String>? = null)
