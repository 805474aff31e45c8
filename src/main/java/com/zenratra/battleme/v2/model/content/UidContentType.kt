package com.zenratra.battleme.v2.model.content

@Suppress("unused")
enum class UidContentType(val shortName: String) {
    BATTLE(""),
    INVITE_ACCEPTED(""),
    BATTLE_FINISHED(""),
    TRACK(""),
    NEWS(""),
    INVITE(""),
    USER(""),
    USER_STAR(""),
    BATTLE_COMMENT(""),
    TRACK_COMMENT(""),
    BATTLE_LIKE(""),
    TRACK_LIKE(""),
    LIKE_COMMON(""),
    FOLLOWING(""),
    SOCIAL(""),
    COMMENT_COMMON(""),
    COMMENT_NEWS(""),
    CHAT_PRIVATE(""),
    CHAT_GROUP(""),
    CHAT_CLAN(""),
    CHAT_REGION(""),
    CHAT_SINGLE_MESSAGE(""),
    TOURNAMENT_ROUND(""),
    DRAFT(""),
    PHOTO(""),
    CREW(""),
    PLAYLIST(""),
    PLAYLIST_FOLLOWING(""),
    INVITE_DECLINED(""),
    BATTLE_INVITE_TO_JUDGE(""),
    BEAT("beat"),
    UNKNOWN("");

    companion object {

        @JvmStatic
        fun getContentTypeFromShortName(shortName: String): UidContentType {
            return values().firstOrNull { it.shortName == shortName } ?: UNKNOWN
        }

        @JvmStatic
        fun getContentTypeFromUid(contentUid: String?): UidContentType {
            val shortName = contentUid?.split(':')?.firstOrNull() ?: return UNKNOWN
            return values().firstOrNull { it.shortName == shortName } ?: UNKNOWN
        }

        @JvmStatic
        fun getIdFromUid(contentUid: String?): Int {
            return contentUid?.split(':')?.getOrNull(1)?.toIntOrNull() ?: -1
        }

        @JvmStatic
        fun generateUidFromId(type: UidContentType, id: Int): String = "${type.shortName}:$id"

        @JvmStatic
        fun splitUid(contentUid: String?): Pair<UidContentType, Int> {
            val uidArray = contentUid?.split(':')
            val contentType = getContentTypeFromShortName(uidArray?.firstOrNull() ?: UNKNOWN.shortName)
            val id = uidArray?.getOrNull(1)?.toIntOrNull() ?: 0
            return contentType to id
        }
    }
}
