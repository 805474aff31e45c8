package unnamed

/**
 * Where a feed item view is shown, which changes its footer: in a feed list, in the radio player
 * (the feed preview), or in a tournament.
 */
enum class FeedSection {
    FEED,
    RADIO,
    TOURNAMENT
}
