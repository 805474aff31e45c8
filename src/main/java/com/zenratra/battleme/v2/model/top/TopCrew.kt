/*
 * Wraps a crew as a ranked entry whose id is parsed from the crew's uid by
 * UidContentType.getIdFromUid.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.v2.model.Crew
import com.zenratra.battleme.v2.model.content.UidContentType

class TopCrew(crew: Crew) : TopItem<Crew>(item = crew) {
    override val id: Int
        get() = UidContentType.getIdFromUid(item.uid)
}
