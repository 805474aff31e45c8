package unnamed

import android.content.Context
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.request.UidRequest
import com.zenratra.battleme.v2.model.rest.response.VoteForFeedResponse
import com.zenratra.battleme.v2.rest.WebApiManager

/**
 * Votes for a feed item, or takes the vote back (POST or DELETE /votes). In a battle the vote goes
 * to the side at trackIndex; a feat, or a trackIndex outside the battle, votes for the battle as a
 * whole. A guest is sent to sign in instead, and the callback hears the request end unsent.
 */
object VoteHelper {

    @JvmStatic
    fun voteForFeed(context: Context?, feed: Feed, trackIndex: Int, voteUp: Boolean, callback: ErrorDisplayCallback<VoteForFeedResponse>) {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(context)
            callback.onRequestFinished(false)
            return
        }
        val uid = if (feed is Battle && !feed.isFeat) {
            feed.tracks.getOrNull(trackIndex)?.uid ?: feed.uid
        } else {
            feed.uid
        }
        if (uid == null) {
            callback.onRequestFinished(false)
            return
        }
        val request = UidRequest(uid)
        if (voteUp) {
            WebApiManager.getApi().voteForFeed(request, callback)
        } else {
            WebApiManager.getApi().unVoteForFeed(request, callback)
        }
    }
}
