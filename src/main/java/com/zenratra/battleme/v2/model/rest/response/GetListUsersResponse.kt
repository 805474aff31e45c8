/*
 * Users list response exposed through the ItemsResponse interface.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.User
import unnamed.ItemsResponse

/**
 * Response contained Users
 */
data class GetListUsersResponse(
        val result: List<User>?
) : ItemsResponse {

    /**
     * Returns result unchanged, including null.
     */
    override fun getItems(): List<User>? = result

}
