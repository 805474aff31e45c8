/*
 * A Comment subclass that adds a reference to a Track.
 */
package com.zenratra.battleme.v2.model.news

import com.zenratra.battleme.v2.model.Comment
import com.zenratra.battleme.v2.model.Track

class TrackComment : Comment() {


    var track: Track? = null

}
