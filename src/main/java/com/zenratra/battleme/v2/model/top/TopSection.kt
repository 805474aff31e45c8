/*
 * Describes each chart section by its title, API type string, background colour, discovery icon,
 * header column title and header score icon. getSectionSafe turns a stored name into a section,
 * and UNKNOWN stands in for any name it cannot match.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.R

enum class TopSection(
    val sectionTitleResId: Int,
    val apiType: String,
    val bgColorResId: Int,
    val discoveryIconResId: Int,
    val headerColumnTitleResId: Int,
    val headerScoreColumnResId: Int
) {
    BEAT(
        R.string.top_title_beats,
        "beat",
        R.color.bg_discovery_top_chart_beats,
        R.drawable.ic_discovery_chart_beat,
        R.string.top_header_title_beats,
        R.drawable.ic_top_header_mic
    ),

    BATTLER(
        R.string.top_title_battlers,
        "battler",
        R.color.bg_discovery_top_chart_battlers,
        R.drawable.ic_discovery_chart_battler,
        R.string.top_header_title_users,
        R.drawable.ic_top_header_crown
    ),

    BATTLE(
        R.string.top_title_battles,
        "battle",
        R.color.bg_discovery_top_chart_battles,
        R.drawable.ic_discovery_chart_battle,
        R.string.top_header_title_battles,
        R.drawable.ic_top_header_likes
    ),

    /**
     * Every resource id here is 0, which Android never assigns to a real resource, so callers must
     * check for UNKNOWN before loading them.
     */
    UNKNOWN(
        0,
        "",
        0,
        0,
        0,
        0
    );

    companion object {

        /**
         * The name must match exactly, so "beat" rather than "BEAT", or a null name, yields
         * UNKNOWN and never null.
         */
        fun getSectionSafe(name: String?): TopSection {
            return values().firstOrNull { name == it.name } ?: UNKNOWN
        }
    }
}
