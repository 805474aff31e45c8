package unnamed

/**
 * Where a battle invite comes from or goes to, for analytics: an incoming one answered, one sent
 * to a user, one shared through a social app, or one sent to a random opponent.
 */
enum class InviteSource {
    INCOMING,
    OUTGOING,
    SOCIAL,
    RANDOM
}
