package unnamed

/**
 * Notification flags, each one a single bit
 */
enum class NotificationFlag(val flagValue: Long) {

    /**
     * LIKE(1) equals 1L shl 0; flags combine by OR into one Long.
     */
    LIKE(1),

    INVITE_OUTGOING(1L shl 1),

    SAVE_TO_DRAFTS(1L shl 2),

    PUBLIC_CHAT_MESSAGE(1L shl 3),

    FOLLOW_SOMEONE(1L shl 4),

    BATTLE_WIN(1L shl 5),

}
