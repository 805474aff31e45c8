/*
 * Request body of four optional fields, each defaulting to null when omitted.
 */
package com.zenratra.battleme.v2.model.rest.request

data class TrackUpdateRequest(
        val imgUrl: String? = null,
        val name: String? = null,
        val comment: String? = null,
        val pinned: Boolean? = null
) {
}
