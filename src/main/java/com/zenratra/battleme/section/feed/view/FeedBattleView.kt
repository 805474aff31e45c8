/*
 * Composes a feed item from a header, an avatar block and a footer, all inflated from one layout,
 * and fans each call out to them. A full bind sends the same feed, silent flag and profile ids to
 * all three children, while an update skips the footer. Listeners and helpers go straight to the
 * child that uses them. The two layout switch methods change the header and the avatars together,
 * so both show the same one-user or two-user arrangement.
 */
package com.zenratra.battleme.section.feed.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Skin
import com.zenratra.battleme.v2.model.news.Feed
import kotlinx.android.synthetic.main.view_feed_battle.view.*
import unnamed.ChatItemListener
import unnamed.ClickableLinkMovement
import unnamed.FeedContextMenu
import unnamed.FeedContextMenu2
import unnamed.FeedItemActions
import unnamed.FeedSection

class FeedBattleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var section: FeedSection = FeedSection.FEED

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        // Attaches the inflated children to this view, so the synthetic child references used
        // below resolve only after init has run.
        inflate(context, R.layout.view_feed_battle, this)
    }

    fun resetAvatars() {
        viewFeedAvatars.performPlayClick()
    }

    fun resetAll() {
        viewFeedBattleHeader.clearListeners()
        viewFeedAvatars.releaseViews()
        viewFeedFooter.release()
    }

    fun showHeaderAndAvatars() {
        viewFeedBattleHeader.showBothUserContainers()
        viewFeedAvatars.resetBattleLayout()
    }

    fun restoreHeaderAndAvatars() {
        viewFeedBattleHeader.showSoloLayout()
        viewFeedAvatars.resetSingleLayout()
    }

    /**
     * The profile ids are spread into every child unchanged, so an empty vararg reaches each of
     * them as empty.
     */
    fun bindFeed(feed: Feed, silent: Boolean, isSelected: Boolean, skin: Skin?, vararg userProfileId: Int) {
        viewFeedBattleHeader.bindFeed(feed, silent, *userProfileId)
        viewFeedAvatars.bindFeed(feed, silent, false, isSelected, skin, *userProfileId)
        viewFeedFooter.bindFeed(feed, silent, *userProfileId)
    }

    /**
     * A null feed leaves the view untouched. Otherwise only the header avatars and the avatar
     * block are refreshed, and the footer keeps what the last bindFeed set.
     */
    fun updateFeed(feed: Feed?, isSelected: Boolean, vararg userProfileId: Int) {
        feed?.let {
            viewFeedBattleHeader.bindFeedAvatarsOnly(it, *userProfileId)
            viewFeedAvatars.rebindFeed(it, isSelected)
        }
    }

    fun setFeedListHelper(feedListHelper: FeedItemActions?) {
        viewFeedFooter.setFeedListHelper(feedListHelper)
    }

    fun setLinkClickListener(linkClickListener: ClickableLinkMovement.LinkClickListener?) {
        viewFeedFooter.setLinkClickListener(linkClickListener)
    }

    fun setOnBattleCompletedListener(onBattleCompletedListener: ((battle: Battle) -> Any)?) {
        viewFeedFooter.setOnBattleCompletedListener(onBattleCompletedListener)
    }

    fun setOnSendToHotClickListener(sendToHotClickListener: ChatItemListener<Feed>?) {
        viewFeedFooter.setOnSendToHotClickListener(sendToHotClickListener)
    }

    fun setProfileListHelper(profileListHelper: FeedContextMenu2?) {
        viewFeedFooter.setProfileListHelper(profileListHelper)
    }

    fun setRadioHelper(radioHelper: FeedContextMenu?) {
        viewFeedFooter.setRadioHelper(radioHelper)
    }

    fun setRespondClickListener(respondClickListener: ChatItemListener<Invite>?) {
        viewFeedBattleHeader.respondClickListener = respondClickListener
    }

    /**
     * The value is stored here and also passed to the footer, which is the only child told about
     * the section.
     */
    fun setSection(value: FeedSection) {
        section = value
        viewFeedFooter.setSection(value)
    }

}
