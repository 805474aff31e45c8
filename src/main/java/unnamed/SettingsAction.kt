package unnamed

/**
 * Items of the settings screen, reported to analytics when used.
 */
enum class SettingsAction {
    CHANGE_EMAIL,
    CHANGE_PASSWORD,
    RESEND_CONFIRMATION,
    PROMO_CODE,
    NEW_STUDIO,
    SYNC_PURCHASES,
    BLOCKED_USERS,
    MAIL_DEVELOPERS,
    FAQ,
    COMMUNITY_RULES,
    THANKS,
    CONDITIONS,
    POLICY,
    REQUEST_INFO,
    DELETE_ACCOUNT,
    LOGOUT
}
