package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.news.Feed

/**
 * Feed container
 */
data class GetFeedItemsGeneralResponse(val result: List<Feed>?)
