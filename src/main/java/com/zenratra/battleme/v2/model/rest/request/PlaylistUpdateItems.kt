/*
 * Request body holding the uid strings of a playlist update.
 */
package com.zenratra.battleme.v2.model.rest.request

data class PlaylistUpdateItems(
    val uids: List<String>
)
