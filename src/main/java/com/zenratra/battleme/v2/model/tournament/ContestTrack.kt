/*
 * Adds contest results to a Track: the raw medal string from JSON is matched to MedalType each
 * time it is read, alongside place and score.
 */
package com.zenratra.battleme.v2.model.tournament

import com.zenratra.battleme.v2.model.Track
import com.google.gson.annotations.SerializedName

class ContestTrack : Track() {

    enum class MedalType {
        MEDAL,
        WAIT,
        PLACE,
        UNKNOWN
    }

    @SerializedName("medal")
    var _medal: String? = null

    /**
     * Matching is case-sensitive on constant names, so a null or unrecognised value gives UNKNOWN.
     */
    val medalType: MedalType
        get() = MedalType.values().find { it.name == _medal } ?: MedalType.UNKNOWN

    var place: Int = 0
    var score: Int = 0

}
