package unnamed

/**
 * What a user made or did, as reported to analytics by name (a solo track, a battle call or
 * answer, a collab, a post, a follow ...). N_A when unknown.
 */
enum class AnalyticsEvent {
    SOLO,
    BATTLE,
    BATTLE_ACCEPT,
    BATTLE_INVITE,
    COLLAB,
    COLLAB_ACCEPT,
    COLLAB_INVITE,
    TOURNAMENT,
    DRAFT,
    NEWS,
    PHOTO,
    PROFILE,
    MESSAGE,
    FOLLOW_SOMEONE,
    N_A
}
