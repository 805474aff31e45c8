package unnamed

/**
 * Social provider list.
 */
enum class SocialProvider {
    /**
     * Ordinals follow declaration order; reordering entries changes them.
     */
    PLAIN, FACEBOOK, TWITTER, VK, GOOGLE, UNKNOWN
}
