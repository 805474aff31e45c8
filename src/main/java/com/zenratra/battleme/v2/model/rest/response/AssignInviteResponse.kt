/*
 * Response holding an item UID and two users, each possibly null.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.User

data class AssignInviteResponse(
        val itemUid: String?,
        val user1: User?,
        val user2: User?
)
