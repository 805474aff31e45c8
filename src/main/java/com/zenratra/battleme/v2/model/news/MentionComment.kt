/*
 * A Comment subclass adding numeric type and id fields plus a parent uid.
 */
package com.zenratra.battleme.v2.model.news

import com.zenratra.battleme.v2.model.Comment

class MentionComment : Comment() {

    var type: Int = 0
    var parentId: Int = 0
    var parent2Id: Int = 0
    var commentId: Int = 0
    var parentUid: String? = null

}
