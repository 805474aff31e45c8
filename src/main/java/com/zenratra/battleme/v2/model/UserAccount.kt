/*
 * Links an account id with an optional social id and a type string.
 */
package com.zenratra.battleme.v2.model

data class UserAccount(
    val accountId: Int = 0,
    val socialId: String? = null,
    val type: String? = null
)
