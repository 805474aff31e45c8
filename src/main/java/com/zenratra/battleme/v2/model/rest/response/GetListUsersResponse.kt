package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.User
import unnamed.ListItemsHolder

/**
 * Response contained Users
 */
data class GetListUsersResponse(
        val result: List<User>?
) : ListItemsHolder {

    /**
     * Returns result as it is, including null, rather than an empty list.
     */
    override fun getItems(): List<User>? = result

}
