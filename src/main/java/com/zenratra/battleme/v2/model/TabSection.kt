/*
 * Lists the tab sections in declaration order, and ordinal follows that order. Each entry pairs an
 * icon drawable resource with the fragment class that serves the tab.
 */
package com.zenratra.battleme.v2.model

import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.FeedsFragment
import com.zenratra.battleme.section.discovery.battle.DiscoveryBattleMeFragment
import com.zenratra.battleme.section.myactivity.MyActivityFragment
import com.zenratra.battleme.section.profile.profile.ProfileMyFragment
import com.zenratra.battleme.v2.base.BaseTabFragment

import kotlin.reflect.KClass

enum class TabSection(
        val tabIconDrawable: Int,
        val tabFragmentKClazz: KClass<out BaseTabFragment>
) {
    FEED(R.drawable.btn_tab_feed, FeedsFragment::class),
    DISCOVER(R.drawable.btn_tab_discover, DiscoveryBattleMeFragment::class),
    /**
     * A transparent color and the base fragment class leave this slot without an icon or its own
     * screen.
     */
    DUMMY(android.R.color.transparent, BaseTabFragment::class),
    MENTIONS(R.drawable.btn_tab_mentions, MyActivityFragment::class),
    PROFILE(R.drawable.btn_tab_profile, ProfileMyFragment::class);

}
