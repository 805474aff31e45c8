/*
 * Holds a message with its author, text, vote count and vote state; Gson maps the voted and expert
 * keys to the boolean fields. Two messages are equal when their uid strings match, and hashCode
 * follows uid as well.
 */
package com.zenratra.battleme.v2.model

import com.google.gson.annotations.SerializedName

class Message(
        val uid: String,
        val user: User,
        val text: String,
        var voteCount: Int,
        @SerializedName("voted")
        var isVoted: Boolean = false,
        val createdAt: Long,
        var messageListLastModifiedAt: Long,
        @SerializedName("expert")
        val isExpert: Boolean = false
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Message

        if (uid != other.uid) return false

        return true
    }

    override fun hashCode(): Int {
        return uid.hashCode()
    }
}
