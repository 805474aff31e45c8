package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.news.Feed

/**
 * Mentions feed items
 */
class GetMentionsResponse : GetTypedListResultResponse<Feed>()
