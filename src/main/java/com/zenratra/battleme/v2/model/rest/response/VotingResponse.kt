package com.zenratra.battleme.v2.model.rest.response

import com.google.gson.annotations.SerializedName

/**
 * The vote state of one item after a vote or an unvote: its uid and id (the track id for a side
 * of a battle), its new count and whether the current user now votes for it.
 */
data class VotingResponse(
    val uid: String? = null,
    val itemId: Int = 0,
    val voteCount: Int = 0,
    @SerializedName("voted") val isVoted: Boolean = false
)
