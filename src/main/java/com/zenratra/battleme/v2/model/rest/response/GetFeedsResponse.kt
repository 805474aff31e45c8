/*
 * Feed payload that keeps each kind of feed entity in its own nullable list, next to a plain ids
 * list and a newFeedCount counter. The lists start as null, so any list missing from the JSON
 * stays null and readers must check each one.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.BattleComment
import com.zenratra.battleme.v2.model.news.BattleLike
import com.zenratra.battleme.v2.model.news.Following
import com.zenratra.battleme.v2.model.news.MentionComment
import com.zenratra.battleme.v2.model.news.News
import com.zenratra.battleme.v2.model.news.Social
import com.zenratra.battleme.v2.model.news.TrackComment
import com.zenratra.battleme.v2.model.news.TrackLike

/**
 * Feed items
 */
class GetFeedsResponse {

    var trackLikes: List<TrackLike>? = null
    var trackComments: List<TrackComment>? = null
    /**
     * Holds MentionComment items even though the property is named commonComments.
     */
    var commonComments: List<MentionComment>? = null
    var battleLikes: List<BattleLike>? = null
    var battleComments: List<BattleComment>? = null
    var news: List<News>? = null
    var followings: List<Following>? = null
    var invites: List<Invite>? = null
    var battles: List<Battle>? = null
    var photos: List<Photo>? = null
    var socials: List<Social>? = null
    var tracks: List<Track>? = null
    var users: List<User>? = null
    /**
     * Plain string IDs, kept apart from the typed lists above.
     */
    var ids: List<String>? = null
    /**
     * Starts at 0 and stays 0 when the JSON gives no value.
     */
    var newFeedCount: Long = 0
}
