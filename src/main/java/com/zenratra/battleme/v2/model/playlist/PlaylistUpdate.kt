package com.zenratra.battleme.v2.model.playlist

import com.google.gson.annotations.SerializedName

/**
 * New name, privacy and description of a playlist; a null value leaves that one unchanged.
 */
data class PlaylistUpdate(
    val name: String? = null,
    @SerializedName("private") val isPrivate: Boolean? = null,
    val description: String? = null
)
