/*
 * Wraps a feed item as a ranked entry whose id is parsed from its uid by
 * UidContentType.getIdFromUid.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed

class TopFeed(feed: Feed) : TopItem<Feed>(item = feed) {
    override val id: Int
        get() = UidContentType.getIdFromUid(item.uid)
}
