/*
 * Lays out a single-track feed item as a header, avatars and a footer from one layout, and
 * forwards every bind, reset and listener call to those children. A full bind reaches all three
 * children with the same arguments. updateFeed rebinds the header in silent mode and refreshes the
 * avatars, leaving the footer as it was bound. Listeners go to the child that handles them, and
 * the section is both stored here and passed to the footer.
 */
package com.zenratra.battleme.section.feed.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Skin
import com.zenratra.battleme.v2.model.news.Feed
import kotlinx.android.synthetic.main.view_feed_track.view.*
import unnamed.ChatItemListener
import unnamed.ClickableLinkMovement
import unnamed.FeedContextMenu
import unnamed.FeedContextMenu2
import unnamed.FeedItemActions
import unnamed.FeedSection

class FeedTrackView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var section: FeedSection = FeedSection.FEED

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        inflate(context, R.layout.view_feed_track, this)
    }

    fun resetAll() {
        viewFeedBattleHeader.clearListeners()
        viewFeedAvatars.stopUpdates()
        viewFeedFooter.release()
    }

    fun resetAvatars() {
        viewFeedAvatars.resetSize()
    }

    fun bindFeed(feed: Feed, silent: Boolean, isSelected: Boolean, skin: Skin?, vararg userProfileId: Int) {
        viewFeedBattleHeader.bindFeed(feed, silent, *userProfileId)
        // Every child receives the same profile ids spread from the vararg, so an empty call
        // reaches all three as empty.
        viewFeedAvatars.bindFeed(feed, silent, false, isSelected, skin, *userProfileId)
        viewFeedFooter.bindFeed(feed, silent, *userProfileId)
    }

    /**
     * A null feed is ignored. Otherwise the header is rebound through bindFeedSilently and the
     * avatar block is rebound with the new selection state, while the footer is not touched.
     */
    fun updateFeed(feed: Feed?, isSelected: Boolean, vararg userProfileId: Int) {
        feed?.let {
            viewFeedBattleHeader.bindFeedSilently(it, *userProfileId)
            viewFeedAvatars.rebindFeed(it, isSelected)
        }
    }

    fun setFeedListHelper(feedListHelper: FeedItemActions?) {
        viewFeedFooter.setFeedListHelper(feedListHelper)
    }

    fun setLinkClickListener(linkClickListener: ClickableLinkMovement.LinkClickListener?) {
        viewFeedFooter.setLinkClickListener(linkClickListener)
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

    fun setSection(value: FeedSection) {
        section = value
        viewFeedFooter.setSection(value)
    }

}
