/*
 * Holds a response's photo list, which may be null when absent.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.Photo

data class GetPhotosResponse(
    val result: List<Photo>?
)
