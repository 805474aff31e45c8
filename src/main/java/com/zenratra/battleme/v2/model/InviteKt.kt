@file:JvmName("InviteKt")

package com.zenratra.battleme.v2.model

import unnamed.UserSession

/**
 * Invite is outgoing if its track belongs to the current user
 */
fun Invite.isOutgoing() = track?.user?.userId == UserSession.getUserId()
