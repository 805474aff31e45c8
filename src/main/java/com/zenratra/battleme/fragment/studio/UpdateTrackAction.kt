/*
 * Wraps a track update as a function object. Invoking it with a callback sends the captured name
 * and description for the track's uid, and the result is delivered to that callback.
 */
package com.zenratra.battleme.fragment.studio

import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.rest.request.TrackUpdateRequest
import com.zenratra.battleme.v2.rest.WebApiManager
import unnamed.ApiCallback

class UpdateTrackAction(private val track: Track, private val trackName: String,
                        private val trackDescription: String) :
    (ApiCallback<Track>) -> Unit {

    private fun updateTrack(callback: ApiCallback<Track>) {
        // Name and comment are fixed at construction, so edits made after this object is built are
        // not sent.
        WebApiManager.getApi()
            .updateTrack(track.uid, TrackUpdateRequest(name = trackName, comment = trackDescription), callback)
    }

    override fun invoke(callback: ApiCallback<Track>) {
        updateTrack(callback)
    }
}
