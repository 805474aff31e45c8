/*
 * A battle that also carries a rank, 0 until assigned.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.v2.model.Battle

class TopBattle : Battle() {
    var rank: Int = 0
}
