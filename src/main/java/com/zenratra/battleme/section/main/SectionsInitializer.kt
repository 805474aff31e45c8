/*
 * Lazy initializer for MainTabActivity's tab list; each array index is both the pager position and
 * the tab position.
 */
package com.zenratra.battleme.section.main

import com.zenratra.battleme.v2.model.TabSection

object SectionsInitializer: () -> Array<TabSection> {

    override fun invoke(): Array<TabSection> = arrayOf(
            TabSection.FEED,
            TabSection.DISCOVER,
            TabSection.DUMMY,
            TabSection.MENTIONS,
            TabSection.PROFILE
    )
}
