/*
 * Reacts to item taps in a feed top list by opening the send-to-hot dialog for the tapped feed.
 */
package com.zenratra.battleme.section.top.section.feed

import android.view.View
import com.zenratra.battleme.section.hot.SendToHotDialogFragment
import com.zenratra.battleme.section.top.section.BaseTopSectionFragment
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.top.TopFeed
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection

class FeedTopFragment : BaseTopSectionFragment<TopFeed>() {

    override fun onItemAction(view: View?, item: TopItem<*>?) {
        val feed = item?.item as? Feed ?: return
        // Only the BATTLE section reacts; taps in any other section, or on items that are not a
        // Feed, do nothing.
        when (section) {
            TopSection.BATTLE -> {
                SendToHotDialogFragment.show(childFragmentManager, feed)
            }
        }
    }
}
