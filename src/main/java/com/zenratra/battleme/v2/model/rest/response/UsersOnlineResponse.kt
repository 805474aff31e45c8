/*
 * Holds a single integer count of online users from a response.
 */
package com.zenratra.battleme.v2.model.rest.response

data class UsersOnlineResponse(val usersCount: Int)
