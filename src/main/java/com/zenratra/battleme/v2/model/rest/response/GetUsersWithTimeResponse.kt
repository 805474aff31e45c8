/*
 * Adapts a nullable list of UserWithTime entries to ItemsResponse by mapping each entry to its
 * userWithTime user; a null list stays null.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.UserWithTime
import unnamed.ItemsResponse

data class GetUsersWithTimeResponse(val result: List<UserWithTime>?) : ItemsResponse {
    override fun getItems(): List<User>? {
        return result?.map { it.userWithTime }
    }
}
