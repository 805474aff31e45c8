/*
 * Holds a nullable list of track-and-feat wrappers from a response.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.TrackAndFeatWrapper

data class GetTracksWithFeatsResponse(
    val result: List<TrackAndFeatWrapper>?
)
