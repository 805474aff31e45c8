/*
 * Wraps a beat as a ranked entry whose identity is the beat's id.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.v2.model.Beat

class TopBeat(beat: Beat) : TopItem<Beat>(item = beat) {
    override val id: Int
        get() = item.id
}
