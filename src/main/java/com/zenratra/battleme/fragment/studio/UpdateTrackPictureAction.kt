/*
 * Holds a track and an image file so that a later invoke(callback) uploads the file as that
 * track's picture, with the updated Track reported through the callback.
 */
package com.zenratra.battleme.fragment.studio

import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.mime.TypedFile
import unnamed.ApiCallback

class UpdateTrackPictureAction(private val track: Track, private val file: TypedFile) :
    (ApiCallback<Track>) -> Unit {

    private fun updateTrackPicture(callback: ApiCallback<Track>) {
        WebApiManager.getApi().updateTrackPicture(track.uid, file, callback)
    }

    override fun invoke(callback: ApiCallback<Track>) {
        updateTrackPicture(callback)
    }
}
