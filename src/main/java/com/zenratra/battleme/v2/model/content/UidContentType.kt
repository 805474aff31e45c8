/*
 * Converts between content identifiers of the form "prefix:id" and a pair of enum entry and
 * integer id, and builds such strings back. Each entry carries the prefix used in the identifier.
 * Lookups compare that prefix exactly and fall back to UNKNOWN when nothing matches.
 */
package com.zenratra.battleme.v2.model.content

@Suppress("unused")
enum class UidContentType(val shortName: String) {
    BATTLE("ba"),
    INVITE_ACCEPTED("invite_accepted"),
    BATTLE_FINISHED("battle_finished"),
    TRACK("tr"),
    NEWS("nw"),
    INVITE("in"),
    USER("su"),
    USER_STAR("user_star"),
    BATTLE_COMMENT("cb"),
    TRACK_COMMENT("ct"),
    BATTLE_LIKE("lb"),
    TRACK_LIKE("lt"),
    LIKE_COMMON("like_common"),
    FOLLOWING("fo"),
    SOCIAL("so"),
    COMMENT_COMMON("c"),
    COMMENT_NEWS("comment_news"),
    CHAT_PRIVATE("chat_private"),
    CHAT_GROUP("chat_group"),
    CHAT_CLAN("chat_clan"),
    CHAT_REGION("chat_region"),
    CHAT_SINGLE_MESSAGE("chat_single_message"),
    TOURNAMENT_ROUND("tournament_round"),
    DRAFT("d"),
    PHOTO("ph"),
    CREW("crew"),
    PLAYLIST("playlist"),
    PLAYLIST_FOLLOWING("playlist_following"),
    INVITE_DECLINED("invite_declined"),
    BATTLE_INVITE_TO_JUDGE("battle_invite_to_judge"),
    BEAT("beat"),
    UNKNOWN("");

    companion object {

        @JvmStatic
        fun getContentTypeFromShortName(shortName: String): UidContentType {
            // Scans every entry and compares exactly, case included, so an unmatched prefix such
            // as "xx" returns UNKNOWN rather than throwing.
            return values().firstOrNull { it.shortName == shortName } ?: UNKNOWN
        }

        @JvmStatic
        fun getContentTypeFromUid(contentUid: String?): UidContentType {
            // Only the text before the first ':' counts, so "tr:42" gives TRACK, and a string with
            // no ':' is treated wholly as the prefix.
            val shortName = contentUid?.split(':')?.firstOrNull() ?: return UNKNOWN
            return values().firstOrNull { it.shortName == shortName } ?: UNKNOWN
        }

        @JvmStatic
        fun getIdFromUid(contentUid: String?): Int {
            // Takes the second colon-separated field, so "tr:42" yields 42, while null, "tr" or
            // "tr:abc" yield -1; callers must treat -1 as no id.
            return contentUid?.split(':')?.getOrNull(1)?.toIntOrNull() ?: -1
        }

        @JvmStatic
        fun generateUidFromId(type: UidContentType, id: Int): String = "${type.shortName}:$id"

        @JvmStatic
        fun splitUid(contentUid: String?): Pair<UidContentType, Int> {
            val uidArray = contentUid?.split(':')
            val contentType = getContentTypeFromShortName(uidArray?.firstOrNull() ?: UNKNOWN.shortName)
            // Unlike getIdFromUid, a missing or non-numeric id becomes 0 here, not -1.
            val id = uidArray?.getOrNull(1)?.toIntOrNull() ?: 0
            return contentType to id
        }
    }
}
