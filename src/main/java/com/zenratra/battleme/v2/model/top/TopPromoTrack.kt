/*
 * A track subclass that adds a mutable rank, 0 until assigned.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.v2.model.Track

class TopPromoTrack : Track() {
    var rank: Int = 0
}
