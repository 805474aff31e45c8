/*
 * Lists the sections of a crew screen, each paired with the string resource used as its title.
 */
package com.zenratra.battleme.v2.model.crew

import androidx.annotation.StringRes
import com.zenratra.battleme.R

enum class CrewSection(@StringRes val titleResId: Int) {
    MEMBERS(R.string.crew_section_members),
    REQUESTS(R.string.crew_section_requests),
    FEED(R.string.crew_section_feed)
}
