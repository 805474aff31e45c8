/*
 * Pairs each time filter with a string resource and an API id; FAKE_JUDGES uses -1, outside the 0
 * to 4 range of the period filters.
 */
package com.zenratra.battleme.v2.model.top

import com.zenratra.battleme.R

enum class TopFilter(val titleRes: Int, val apiId: Int) {
    ALL(R.string.top_filter_all, 0),
    DAY(R.string.top_filter_day, 1),
    WEEK(R.string.top_filter_week, 2),
    MONTH(R.string.top_filter_month, 3),
    YEAR(R.string.top_filter_year, 4),
    FAKE_JUDGES(R.string.top_filter_judges_newbie, -1);

    companion object {

        /**
         * Matches the exact, case-sensitive constant name; null or unmatched input gives null
         * instead of throwing as valueOf would.
         */
        fun getSafe(name: String?): TopFilter? {
            return values().firstOrNull { name == it.name }
        }
    }
}
