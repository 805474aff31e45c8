/*
 * Renders the header row of a feed item for three feed kinds: a published track, an invite, or a
 * local track shown with the signed-in user. bindFeed dispatches on the feed's runtime type to a
 * private binder. Each binder sets the background, type label, avatar, name, subtitle line,
 * respond button and blind icon. The avatar animation follows whether the item's track is the one
 * PlaybackManager reports as playing. Click handlers capture the bound user or invite, and
 * clearListeners drops them together with the avatar image and the respond listener.
 */
package com.zenratra.battleme.section.feed.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed
import kotlinx.android.synthetic.main.layout_feed_header_track.view.*
import unnamed.ChatItemListener
import unnamed.PlaybackManager
import unnamed.ProfileNavigator
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UserSession
import unnamed.ViewUtils

class FeedTrackHeaderView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set from outside and read only when the respond button is tapped, so replacing it also
     * changes the target of a button that is already bound.
     */
    var respondClickListener: ChatItemListener<Invite>? = null

    init {
        initView(context)
    }

    override fun onDetachedFromWindow() {
        // Stops the avatar animation before the view leaves the window, so it does not keep
        // running for a detached item.
        viewAvatar1.stopAnimation()
        super.onDetachedFromWindow()
    }

    private fun initView(context: Context) {
        View.inflate(context, R.layout.layout_feed_header_track, this)
        ViewUtils.setElevation(ivBlind, 2f)
    }

    private fun openUserProfile(user : User?, anchor : View) {
        ProfileNavigator.openProfile(context, user, anchor)
    }

    fun clearListeners() {
        viewAvatar1.let {
            it.clearImage()
            it.setOnClickListener(null)
        }

        tvFeedSinger1Name.setOnClickListener(null)

        tvRespondCall.setOnClickListener(null)
        // Once the listener is dropped here, a respond tap reaches nothing until a new listener is
        // assigned.
        respondClickListener = null
    }

    @SuppressLint("SetTextI18n")
    private fun bindInvite(invite: Invite, silent: Boolean, userProfileId: Int) {
        setBackgroundResource(if (invite.isFeat) R.drawable.bg_feed_header_feat else R.drawable.bg_feed_header_battle)
        tvFeedType.setText(if (invite.isFeat) R.string.type_featuring else R.string.type_battle)

        val track = invite.track
        // A null track counts as not playing, so the animation is turned off.
        if (track != null && track.trackId == PlaybackManager.getPlayingTrackId()) {
            viewAvatar1.updateAnimation(true)
        } else {
            viewAvatar1.updateAnimation(false)
        }
        var user: User? = invite.targetUser
        var isIncoming = false
        var subtitle : String? = null
        if (user != null) {
            // The invite is incoming when the profile being viewed belongs to its target, and the
            // header then shows the track's user instead of the target. Example: target id 7 with
            // userProfileId 7 is incoming, while target 7 with profile 9 is outgoing and shows the
            // target.
            if (userProfileId == user.userId) { // Incoming invite
                isIncoming = true
                user = track?.user
                subtitle = TextUtils2.getString2(if (invite.isFeat) R.string.invite_incoming_feat else R.string.invite_incoming)
                // The respond button is made visible only when the viewed profile is the signed-in
                // user's own.
                if (userProfileId == UserSession.getUserId()) {
                    tvRespondCall.visibility = View.VISIBLE
                    tvRespondCall.setOnClickListener {
                        respondClickListener?.onItemClick(it, invite)
                    }
                }
            } else { // Outgoing invite
                val subtitleRes = if (invite.isFeat) R.string.invite_outgoing_feat else R.string.invite_outgoing
                subtitle = TextUtils2.getString2(subtitleRes)
                if (userProfileId == UserSession.getUserId()) {
                    tvRespondCall.visibility = View.GONE
                }
            }
        } else {
            // With no target user, the subtitle becomes the name line and user stays null, so the
            // else branch below shows the placeholder avatar.
            subtitle = TextUtils2.getString2(R.string.feed_invite_title_unassigned)
            if (userProfileId == UserSession.getUserId()) {
                tvRespondCall.visibility = View.GONE
            }
        }
        if (user != null) {
            tvFeedSinger1Name.text = user.displayName
            tvFeedSinger1Name.visibility = View.VISIBLE
            tvFeedSinger1Name.setOnClickListener { openUserProfile(user, viewAvatar1) }

            tvFeedSinger1Squad.visibility = View.VISIBLE
            tvFeedSinger1Squad.text = subtitle

            viewAvatar1.loadFeedAvatar(user, 0)
            viewAvatar1.setOnClickListener { openUserProfile(user, viewAvatar1)}
        } else {
            tvFeedSinger1Name.text = subtitle
            tvFeedSinger1Name.setOnClickListener(null)

            tvFeedSinger1Squad.visibility = View.GONE

            viewAvatar1.setImageResource(R.drawable.ic_head_single)
            viewAvatar1.setOnClickListener(null)
        }

        ivBlind.visibility = if (invite.isBlind) View.VISIBLE else View.GONE
        // isIncoming is captured so the toast picks the warning for the viewer's side of the
        // invite. The listener is set even while the icon is hidden.
        ivBlind.setOnClickListener {
            ToastHelper.showToast(if (isIncoming) R.string.invite_blind_playback_incoming_warn
            else R.string.invite_blind_playback_outgoing_warn, false)
        }
    }

    private fun bindLocalTrack(localTrack: LocalTrack) {
        viewAvatar1.updateAnimation(false)

        setBackgroundResource(R.drawable.bg_feed_header_solo)
        tvFeedType.setText(R.string.type_solo_track)

        // The header uses the signed-in user's name and picture from UserSession, wrapped in a
        // fresh User so the avatar loader and the profile click can take it.
        val user = User().apply {
            displayName = UserSession.getDisplayName()
            userpic = UserSession.getUserPic()
        }

        viewAvatar1.loadFeedAvatar(user, 0)
        viewAvatar1.setOnClickListener{ openUserProfile(user, viewAvatar1) }

        tvFeedSinger1Name.text = user.displayName
        tvFeedSinger1Name.setOnClickListener{ openUserProfile(user, viewAvatar1) }

        // The squad line is hidden whenever the crew or its uid is null or empty.
        tvFeedSinger1Squad.visibility = if (user.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvFeedSinger1Squad.text = user.crew?.name

        tvRespondCall.visibility = View.GONE
        ivBlind.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun bindTrack(track: Track, silent: Boolean) {
        if (track.trackId == PlaybackManager.getPlayingTrackId()) {
            viewAvatar1.updateAnimation(true)
        } else {
            viewAvatar1.updateAnimation(false)
        }

        // A silent bind stops after the playing-state animation update and leaves all text, images
        // and listeners from the previous bind in place. bindFeedSilently depends on this.
        if (silent) return

        setBackgroundResource(R.drawable.bg_feed_header_solo)
        tvFeedType.setText(R.string.type_solo_track)

        val user = track.user
        // The avatar is loaded from the track itself, while both click handlers open the track's
        // user, which may be null.
        viewAvatar1.loadFeedAvatar(track, 0)
        viewAvatar1.setOnClickListener{ openUserProfile(user, viewAvatar1) }

        tvFeedSinger1Name.text = user?.displayName
        tvFeedSinger1Name.setOnClickListener{ openUserProfile(user, viewAvatar1) }

        tvFeedSinger1Squad.visibility = if (user?.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvFeedSinger1Squad.text = user?.crew?.name

        tvRespondCall.visibility = View.GONE
        ivBlind.visibility = View.GONE
    }

    fun bindFeed(feed: Feed, silent: Boolean, vararg userProfileId: Int) {
        // Any feed type other than the three below matches no branch and leaves the header
        // unchanged.
        when (feed) {
            is Track -> bindTrack(feed, silent)
            is Invite -> {
                // Without a profile id an invite is not bound at all, and the header keeps its
                // previous content.
                if (userProfileId.isNotEmpty()) bindInvite(feed, silent, userProfileId[0])
            }
            is LocalTrack -> bindLocalTrack(feed)
        }
    }

    fun bindFeedSilently(feed: Feed, vararg userProfileId: Int) {
        bindFeed(feed, true, *userProfileId)
    }

}
