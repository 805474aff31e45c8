/*
 * Lists the kinds of discovery section, with UNKNOWN as the fallback kind.
 */
package com.zenratra.battleme.v2.model.discovery

enum class DiscoverySectionType {

    CONTESTS,
    FEATURED_USERS,
    BEATS,
    HOT_CREWS,
    TRENDING_TAGS,
    VIDEO_COLLECTION,
    BATTLE_COLLECTION,
    COLLAB_COLLECTION,
    TOP_RAPPERS,
    TOP_ARTISTS,
    TOP_BATTLERS,
    TRACKS_COLLECTION,
    PLAYLISTS,

    UNKNOWN;

    companion object {

        fun getTypeByNameSafe(name: String?): DiscoverySectionType {
            // The match is on the exact, case-sensitive constant name, so null or any unlisted
            // name, such as "contests", gives UNKNOWN.
            return values().find { it.name == name } ?: UNKNOWN
        }
    }
}
