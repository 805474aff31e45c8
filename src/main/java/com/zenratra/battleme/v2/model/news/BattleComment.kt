/*
 * A Comment subclass that adds a reference to a Battle.
 */
package com.zenratra.battleme.v2.model.news

import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Comment

class BattleComment : Comment() {

    var battle: Battle? = null

}
