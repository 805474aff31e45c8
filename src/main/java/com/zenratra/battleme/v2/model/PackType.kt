/*
 * Maps each skin pack type to the URL path segment it uses.
 */
package com.zenratra.battleme.v2.model

enum class PackType(val urlPath: String) {
    PROFILE("profile-skin-packs"),
    COMMENTS("wall-skin-packs"),
    FEED("feed-skin-packs"),
    UNKNOWN("unknown");
}
