/*
 * A crew subclass that adds a mutable rank, 0 until assigned.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.v2.model.Crew

class TopCrewOld : Crew() {
    var rank: Int = 0
}
