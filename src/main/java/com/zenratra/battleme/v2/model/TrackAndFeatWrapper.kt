/*
 * Wraps either a track or a battle for one list item, tagged by type.
 */
package com.zenratra.battleme.v2.model

data class TrackAndFeatWrapper(
    val type: Int = TYPE_TRACK,
    val track: Track? = null,
    val battle: Battle? = null
) {

    companion object {
        const val TYPE_TRACK = 0
        const val TYPE_BATTLE_FEAT = 1
    }

    val isTrack: Boolean
        get() = track != null

}
