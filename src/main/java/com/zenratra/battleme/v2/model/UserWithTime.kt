/*
 * Pairs a user with a timestamp and applies the timestamp on read.
 */
package com.zenratra.battleme.v2.model

data class UserWithTime(val user: User, val ts: Long = 0) {
    val userWithTime: User
        get() {
            // This mutates the shared User instance on every read.
            user.ts = ts
            return user
        }
}
