/*
 * Typed list response of Contest items with an optional title.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.tournament.Contest

data class ContestsListResponse(
        val title: String? = null
) : GetTypedListResultResponse<Contest>()
