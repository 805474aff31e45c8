/*
 * Enumerates seven user page kinds, with no data or behaviour attached.
 */
package com.zenratra.battleme.v2.model

enum class UserPageType {
    BATTLE, CLAN_MEMBERS, SELECT_CHAT_USER, SEARCH_USERNAME, INVITE_CREW_MEMBER, STATIC_USERS, FEED_JUDGES
}
