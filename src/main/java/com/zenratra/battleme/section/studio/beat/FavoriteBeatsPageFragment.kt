/*
 * Loads the logged-in user's favorite beats from the web API in pages of 20 and keeps the shown
 * list in step with favorite toggles. loadBeats runs the base step, then sends the request with a
 * GetBeatsCallback that passes the result, errors and completion on to the page's LoadCallback,
 * along with the reset flag the callback was built with.
 */
package com.zenratra.battleme.section.studio.beat

import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetBeatsResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.UserSession

/**
 * Favorites are loaded page by page, so paging is switched on via usesPagination.
 */
class FavoriteBeatsPageFragment : BeatsPageFragment(), BeatsFragment.BeatItemListener {

    open override fun usesPagination(): Boolean {
        return true
    }

    override fun onBeatUpdated(beat: Beat) {
        // A newly favorited beat is inserted at position 0, and a beat that is no longer a
        // favorite is removed.
        if (beat.isFavorite) {
            this.adapter?.addBeat(beat, 0)
        } else {
            this.adapter?.removeBeat(beat)
        }
    }

    override fun loadBeats(offset: Int, reset: Boolean, callback: BeatsPageFragment.LoadCallback) {
        // With no session the method returns before the base step, so the callback is never told
        // that the load finished.
        if (!UserSession.isLoggedIn()) {
            return
        }

        super.loadBeats(offset, reset, callback)
        WebApiManager.getApi().getFavoriteBeats(UserSession.getUserId(), offset, 20, GetBeatsCallback(callback, reset))
    }

    class GetBeatsCallback(private val callback: BeatsPageFragment.LoadCallback, private val reset: Boolean) : ApiCallback<GetBeatsResponse<Beat>>() {
        override fun onRequestFinished(success: Boolean) {
            callback.onLoadFinished()
        }

        override fun onError(response: ErrorResponse?, e: RetrofitError?) {
            callback.onLoadError(response, e)
        }

        override fun onSuccess2(response: GetBeatsResponse<Beat>?, retrofitResponse: Response) {
            callback.onBeatsLoaded(response?.result, reset)
        }
    }
}
