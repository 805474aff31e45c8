/*
 * Holds an optional list of voting responses, which defaults to null.
 */
package com.zenratra.battleme.v2.model.rest.response

data class VoteForFeedResponse(val result: List<VotingResponse>? = null)
