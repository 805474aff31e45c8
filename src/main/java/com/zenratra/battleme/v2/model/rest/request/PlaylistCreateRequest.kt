package com.zenratra.battleme.v2.model.rest.request

import com.google.gson.annotations.SerializedName

/**
 * Description is optional; the privacy flag is tagged with SerializedName "private".
 */
data class PlaylistCreateRequest(
    val name: String,
    @SerializedName("private") val isPrivate: Boolean,
    val description: String? = null
)
