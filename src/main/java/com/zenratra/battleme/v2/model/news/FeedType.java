/*
 * Enumerates the kinds of feed item, each with a short code and a table name;
 * getFeedTypeFromShortName maps a short code back to its constant and returns UNKNOWN when nothing
 * matches.
 */
package com.zenratra.battleme.v2.model.news;

public enum FeedType {
    UNKNOWN("", ""),
    BATTLE("ba", "feed_battle"),
    TRACK("tr", "feed_track"),
    NEWS("nw", "feed_news"),
    INVITE("in", "feed_invite"),
    USER("su", "feed_user"),
    PHOTO("ph", "feed_photo"),
    BATTLE_COMMENT("cb", "feed_battle_comment"),
    TRACK_COMMENT("ct", "feed_track_comment"),
    BATTLE_LIKE("lb", "feed_battle_like"),
    TRACK_LIKE("lt", "feed_track_like"),
    FOLLOWING("fo", "feed_following"),
    SOCIAL("so", "feed_social"),
    MENTION_COMMENT("c", "feed_mention_comment");

    public final String mShortName;
    public final String mTableName;

    FeedType(String pShortName, String pTableName) {
        mShortName = pShortName;
        mTableName = pTableName;
    }

    /**
     * Scans every constant in declaration order and returns the first whose short name equals the
     * argument; for example "tr" gives TRACK, while "xx" matches nothing and falls through to
     * UNKNOWN.
     */
    public static FeedType getFeedTypeFromShortName(String pShortName) {
        for (FeedType feedType :
                FeedType.values()) {
            // equals is called on the constant's short name rather than on the argument, so a null
            // argument matches nothing and ends at UNKNOWN instead of throwing.
            if (feedType.getShortName().equals(pShortName)) {
                return feedType;
            }
        }

        return UNKNOWN;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getTableName() {
        return mTableName;
    }
}
