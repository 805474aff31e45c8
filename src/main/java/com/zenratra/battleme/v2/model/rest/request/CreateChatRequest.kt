/*
 * Request body listing user ids for a new chat; secondary constructors accept varargs or an array.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class CreateChatRequest(
    @ProguardKeepClassField val userIds: List<Int>
) {
    constructor(vararg userIdsArgs: Int) : this(userIdsArgs.toList())
    constructor(userIdsArray: Array<Int>) : this(userIdsArray.toList())
}
