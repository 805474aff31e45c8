package com.zenratra.battleme.v2.model.rest.request

import unnamed.JsonKey

/**
 * Description is optional; the privacy flag is tagged with JsonKey "private".
 */
data class PlaylistCreateRequest(
    val name: String,
    @JsonKey("private") val isPrivate: Boolean,
    val description: String? = null
)
