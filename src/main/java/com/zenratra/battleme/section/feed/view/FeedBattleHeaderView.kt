/*
 * A ConstraintLayout header for feed items that fills one shared set of children (two avatars,
 * name and crew labels, a type label, a round label, a blind icon and a respond button) according
 * to the feed subtype. bindFeed checks the runtime type and calls one bind method. Most bind
 * methods first set each avatar's playing animation by comparing track ids with PlaybackManager's
 * playing id, then, unless only the animation is being refreshed, rewrite background, texts,
 * visibility and click listeners. Because one instance is reused for every subtype, bind methods
 * hide the views that another subtype may have shown. Children are looked up through
 * getCachedView, and clearListeners and onDetachedFromWindow release images, listeners and
 * animations.
 */
package com.zenratra.battleme.section.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.ui.view.CircleFeedView
import unnamed.AnalyticsTracker3
import unnamed.ChatItemListener
import unnamed.PlaybackManager
import unnamed.PlayerItemType
import unnamed.ProfileNavigator
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UserSession
import unnamed.ViewUtils

class FeedBattleHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Invoked with the tapped view and the invite when tvRespondCall is tapped; bindInvite wires
     * that button only for an incoming invite viewed by the logged-in user, and clearListeners
     * sets this back to null.
     */
    var respondClickListener: ChatItemListener<Invite>? = null

    /**
     * Created on the first getCachedView call and never emptied; entries stay valid because the
     * children are inflated once, in init.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        with(context) {
            // Inflation has to finish here, before any bind or getCachedView call, because every
            // lookup casts and unwraps the found child.
            inflateLayout(this)
        }
    }

    /**
     * Feed types other than the five listed are ignored. Only the first userProfileId is read, and
     * only for an Invite, where it decides whether the invite is incoming or outgoing.
     */
    fun bindFeed(feed: Feed, updateTrackAnimationOnly: Boolean, vararg userProfileId: Int) {
        when (feed) {
            is Battle -> bindBattle(feed, updateTrackAnimationOnly)
            is Track -> bindTrack(feed, updateTrackAnimationOnly)
            is Invite -> {
                // An Invite bound without an id is skipped entirely, so the header keeps the
                // previous item's content.
                if (userProfileId.isNotEmpty()) {
                    bindInvite(feed, updateTrackAnimationOnly, userProfileId[0])
                }
            }
            is LocalTrack -> {
                // LocalTrack takes no updateTrackAnimationOnly flag, so even an animation-only
                // refresh fully rebinds it.
                bindLocalTrack(feed)
            }
            is Photo -> bindPhoto(feed, updateTrackAnimationOnly)
        }
    }

    fun bindFeedAvatarsOnly(feed: Feed, vararg userProfileId: Int) {
        // The spread operator forwards the caller's ids unchanged as the vararg of bindFeed.
        bindFeed(feed, true, *userProfileId)
    }

    /**
     * Both avatar animations are stopped before detaching, so they do not keep running for a view
     * that is no longer shown.
     */
    override fun onDetachedFromWindow() {
        (getCachedView(R.id.viewAvatar1) as CircleFeedView).stopAnimation()
        (getCachedView(R.id.viewAvatar2) as CircleFeedView).stopAnimation()
        super.onDetachedFromWindow()
    }

    fun inflateLayout(context: Context) {
        inflate(context, R.layout.layout_feed_header_battle, this)
        // Elevation is set once at inflation rather than on every bind.
        ViewUtils.setElevation(getCachedView(R.id.ivBlind) as ImageView, 2f)
    }

    fun clearListeners() {
        (getCachedView(R.id.viewAvatar1) as CircleFeedView).clearImage()
        (getCachedView(R.id.viewAvatar2) as CircleFeedView).clearImage()

        (getCachedView(R.id.viewAvatar1) as CircleFeedView).setOnClickListener(null)
        (getCachedView(R.id.viewAvatar2) as CircleFeedView).setOnClickListener(null)
        (getCachedView(R.id.tvFeedSinger1Name) as TextView).setOnClickListener(null)
        (getCachedView(R.id.tvFeedSinger2Name) as TextView).setOnClickListener(null)
        (getCachedView(R.id.tvRespondCall) as TextView).setOnClickListener(null)
        // Dropping the respond listener too means a recycled header cannot call back with a stale
        // invite.
        respondClickListener = null
    }

    private fun openUserProfile(user: User?, view: View) {
        ProfileNavigator.openProfile(context, user, view)
    }

    /**
     * A battle needs tracks at index 0 and 1; with fewer, the method returns before touching
     * anything, including the animations.
     */
    fun bindBattle(battle: Battle, updateTrackAnimationOnly: Boolean) {
        if (battle.tracks?.getOrNull(0) == null) return
        if (battle.tracks?.getOrNull(1) == null) return

        val leftTrack = battle.tracks?.getOrNull(0)
        val rightTrack = battle.tracks?.getOrNull(1)
        val trackUser1 = leftTrack?.user
        val trackUser2 = rightTrack?.user

        val viewAvatar1 = getCachedView(R.id.viewAvatar1) as CircleFeedView
        val viewAvatar2 = getCachedView(R.id.viewAvatar2) as CircleFeedView

        // For example, if the playing id equals the right track's id, avatar 1 stops animating and
        // avatar 2 animates; if neither matches, both stop.
        if (leftTrack?.trackId == PlaybackManager.getPlayingTrackId() || rightTrack?.trackId == PlaybackManager.getPlayingTrackId()) {
            if (leftTrack?.trackId == PlaybackManager.getPlayingTrackId()) {
                viewAvatar1.updateAnimation(true)
            } else {
                viewAvatar1.updateAnimation(false)
            }
            if (rightTrack?.trackId == PlaybackManager.getPlayingTrackId()) {
                viewAvatar2.updateAnimation(true)
            } else {
                viewAvatar2.updateAnimation(false)
            }
        } else {
            viewAvatar1.updateAnimation(false)
            viewAvatar2.updateAnimation(false)
        }

        // An animation-only refresh stops here, leaving texts, images and listeners as they were.
        if (updateTrackAnimationOnly) return

        setBackgroundResource(if (battle.isFeat) R.drawable.bg_feed_header_feat else R.drawable.bg_feed_header_battle)
        (getCachedView(R.id.tvFeedType) as TextView).setText(if (battle.isFeat) R.string.type_featuring else R.string.type_battle)
        (getCachedView(R.id.tvRespondCall) as TextView).visibility = View.GONE
        (getCachedView(R.id.ivBlind) as ImageView).visibility = View.GONE

        (getCachedView(R.id.containerUser2) as Group).visibility = View.VISIBLE

        // The second argument is the slot index, 0 for the left track and 1 for the right.
        viewAvatar1.loadFeedAvatar(battle, 0)
        viewAvatar2.loadFeedAvatar(battle, 1)

        (getCachedView(R.id.tvFeedSinger1Name) as TextView).apply {
            this.text = trackUser1?.displayName
            setOnClickListener { openUserProfile(trackUser1, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        }
        (getCachedView(R.id.tvFeedSinger1Squad) as TextView).apply {
            // The crew label is shown only when the crew uid is non-empty; its text is set either
            // way.
            this.visibility = if (trackUser1?.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.text = trackUser1?.crew?.name
        }
        (getCachedView(R.id.tvFeedSinger2Name) as TextView).apply {
            this.text = trackUser2?.displayName
            setOnClickListener { openUserProfile(trackUser2, getCachedView(R.id.viewAvatar2) as CircleFeedView) }
        }
        (getCachedView(R.id.tvFeedSinger2Squad) as TextView).apply {
            this.visibility = if (trackUser2?.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.text = trackUser2?.crew?.name
        }

        // Avatar taps are logged as HEADER_AVATAR before the profile opens; taps on the name
        // labels open the profile without logging.
        viewAvatar1.setOnClickListener {
            AnalyticsTracker3.trackFeedItemAction(PlayerItemType.HEADER_AVATAR)
            openUserProfile(trackUser1, getCachedView(R.id.viewAvatar1) as CircleFeedView)
        }
        viewAvatar2.setOnClickListener {
            AnalyticsTracker3.trackFeedItemAction(PlayerItemType.HEADER_AVATAR)
            openUserProfile(trackUser2, getCachedView(R.id.viewAvatar2) as CircleFeedView)
        }

        val round = battle.round
        // The round label appears only for a non-feat battle with round above zero; round 3, for
        // instance, fills the template with "3". Otherwise INVISIBLE keeps the label's space in
        // the layout.
        if (!battle.isFeat && round > 0) {
            (getCachedView(R.id.tvBattleRound) as TextView).visibility = View.VISIBLE
            (getCachedView(R.id.tvBattleRound) as TextView).text = TextUtils2.getStringFormatted(R.string.round_name_template, round.toString())
        } else {
            (getCachedView(R.id.tvBattleRound) as TextView).visibility = View.INVISIBLE
        }
    }

    /**
     * Makes both user groups visible without changing any content.
     */
    fun showBothUserContainers() {
        (getCachedView(R.id.containerUser1) as Group).visibility = View.VISIBLE
        (getCachedView(R.id.containerUser2) as Group).visibility = View.VISIBLE
    }

    /**
     * Switches to the solo background and hides the second user group, leaving the first user's
     * content as it is.
     */
    fun showSoloLayout() {
        setBackgroundResource(R.drawable.bg_feed_header_solo)
        (getCachedView(R.id.containerUser1) as Group).visibility = View.VISIBLE
        (getCachedView(R.id.containerUser2) as Group).visibility = View.GONE
    }

    /**
     * updateTrackAnimationOnly is not read here, so an invite is always fully rebound.
     */
    fun bindInvite(invite: Invite, updateTrackAnimationOnly: Boolean, userId: Int) {
        (getCachedView(R.id.containerUser2) as Group).visibility = View.GONE
        setBackgroundResource(if (invite.isFeat) R.drawable.bg_feed_header_feat else R.drawable.bg_feed_header_battle)
        (getCachedView(R.id.tvBattleRound) as TextView).visibility = View.INVISIBLE
        (getCachedView(R.id.tvFeedType) as TextView).setText(if (invite.isFeat) R.string.type_featuring else R.string.type_battle)

        val track = invite.track
        val viewAvatar1 = getCachedView(R.id.viewAvatar1) as CircleFeedView
        if (track?.trackId == PlaybackManager.getPlayingTrackId()) {
            viewAvatar1.updateAnimation(true)
        } else {
            viewAvatar1.updateAnimation(false)
        }

        val targetUserNullable = invite.targetUser
        var userInfo: User? = targetUserNullable
        var currentUserIsTargetUser = false
        // Three cases: the target is the passed user, giving an incoming subtitle and showing the
        // track's author; another target, giving an outgoing subtitle and showing the target; or
        // no target, giving the unassigned title with no user to show.
        val subtitle = when {
            targetUserNullable != null -> {
                if (userId == targetUserNullable.userId) {
                    // Incoming invite: show the author of the invite track instead of the target
                    currentUserIsTargetUser = true
                    userInfo = track?.user
                    TextUtils2.getString(if (invite.isFeat) R.string.invite_incoming_feat else R.string.invite_incoming)
                } else {
                    TextUtils2.getString(if (invite.isFeat) R.string.invite_outgoing_feat else R.string.invite_outgoing)
                }
            }
            else -> {
                TextUtils2.getString(R.string.feed_invite_title_unassigned)
            }
        }

        when {
            // With no user to show (no target, or an incoming invite whose track has no user), the
            // subtitle goes into the name line and the avatar falls back to the default head icon
            // with no click action.
            userInfo == null -> {
                (getCachedView(R.id.tvFeedSinger1Name) as TextView).setText(subtitle)
                (getCachedView(R.id.tvFeedSinger1Name) as TextView).setOnClickListener(null)
                viewAvatar1.setImageResource(R.drawable.ic_head_single)
                viewAvatar1.setOnClickListener(null)
                (getCachedView(R.id.tvFeedSinger1Squad) as TextView).visibility = View.GONE
            }
            else -> {
                (getCachedView(R.id.tvFeedSinger1Name) as TextView).apply {
                    // userInfo is a local var captured by lambdas, so Kotlin cannot smart-cast it
                    // and needs the explicit non-null assertion.
                    text = userInfo!!.displayName
                    visibility = View.VISIBLE
                    // The lambda reads userInfo when tapped; it is not reassigned after the
                    // subtitle is chosen, so the tap opens the user shown.
                    setOnClickListener { openUserProfile(userInfo, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
                }
                (getCachedView(R.id.tvFeedSinger1Squad) as TextView).apply {
                    visibility = View.VISIBLE
                    text = subtitle
                }
                viewAvatar1.loadFeedAvatar(userInfo!!, 0)
                viewAvatar1.setOnClickListener { openUserProfile(userInfo, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
            }
        }

        (getCachedView(R.id.ivBlind) as ImageView).apply {
            visibility = if (invite.isBlind) View.VISIBLE else View.GONE
            // The toast text depends on direction: the incoming warning when the viewer is the
            // target, the outgoing one otherwise.
            setOnClickListener {
                ToastHelper.show(
                        if (currentUserIsTargetUser) R.string.invite_blind_playback_incoming_warn else R.string.invite_blind_playback_outgoing_warn,
                        false
                )
            }
        }

        // tvRespondCall is changed only when the passed id is the logged-in user's; for any other
        // id it keeps whatever the previous bind left.
        if (userId == UserSession.getUserId()) {
            if (currentUserIsTargetUser) {
                (getCachedView(R.id.tvRespondCall) as TextView).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        respondClickListener?.onItemClick(it, invite)
                    }
                }
            } else {
                (getCachedView(R.id.tvRespondCall) as TextView).visibility = View.GONE
            }
        }
    }

    /**
     * The avatar's animation follows whether this track is the one currently playing.
     */
    fun bindTrack(track: Track, updateTrackAnimationOnly: Boolean) {
        val viewAvatar1 = getCachedView(R.id.viewAvatar1) as CircleFeedView

        if (track.trackId == PlaybackManager.getPlayingTrackId()) {
            viewAvatar1.updateAnimation(true)
        } else {
            viewAvatar1.updateAnimation(false)
        }

        // An animation-only refresh ends here.
        if (updateTrackAnimationOnly) return

        setBackgroundResource(R.drawable.bg_feed_header_solo)
        (getCachedView(R.id.tvFeedType) as TextView).setText(R.string.type_solo_track)

        (getCachedView(R.id.containerUser2) as Group).visibility = View.GONE

        val user = track.user
        (getCachedView(R.id.ivBlind) as ImageView).visibility = View.GONE
        // Slot index 0, since a solo track fills only the first avatar.
        viewAvatar1.loadFeedAvatar(track, 0)
        viewAvatar1.setOnClickListener { openUserProfile(user, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        (getCachedView(R.id.tvFeedSinger1Name) as TextView).apply {
            text = user?.displayName
            setOnClickListener { openUserProfile(user, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        }
        (getCachedView(R.id.tvFeedSinger1Squad) as TextView).apply {
            visibility = if (user?.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = user?.crew?.name
        }
        (getCachedView(R.id.tvRespondCall) as TextView).visibility = View.GONE
        (getCachedView(R.id.tvBattleRound) as TextView).visibility = View.INVISIBLE
    }

    /**
     * Photos have no playback animation, so an animation-only refresh changes nothing.
     */
    fun bindPhoto(photo: Photo, updateTrackAnimationOnly: Boolean) {
        if (updateTrackAnimationOnly) return

        // The news background and photos title separate this from the solo-track header.
        setBackgroundResource(R.drawable.bg_feed_header_news)
        (getCachedView(R.id.tvFeedType) as TextView).setText(R.string.photos_feed_header_title)
        (getCachedView(R.id.ivBlind) as ImageView).visibility = View.GONE

        (getCachedView(R.id.containerUser2) as Group).visibility = View.GONE

        // A null user leaves the name and crew text null and hides the crew label.
        val user = photo.user
        (getCachedView(R.id.viewAvatar1) as CircleFeedView).let {
            it.loadFeedAvatar(photo, 0)
            it.setOnClickListener { openUserProfile(user, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        }
        (getCachedView(R.id.tvFeedSinger1Name) as TextView).apply {
            text = user?.displayName
            setOnClickListener { openUserProfile(user, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        }
        (getCachedView(R.id.tvFeedSinger1Squad) as TextView).apply {
            visibility = if (user?.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        (getCachedView(R.id.tvFeedSinger1Squad) as TextView).text = user?.crew?.name
        (getCachedView(R.id.tvRespondCall) as TextView).visibility = View.GONE
        (getCachedView(R.id.tvBattleRound) as TextView).visibility = View.INVISIBLE
    }

    /**
     * The avatar never animates for a local track, whatever is playing.
     */
    fun bindLocalTrack(track: LocalTrack) {
        val viewAvatar1 = getCachedView(R.id.viewAvatar1) as CircleFeedView
        viewAvatar1.updateAnimation(false)

        setBackgroundResource(R.drawable.bg_feed_header_solo)
        (getCachedView(R.id.tvFeedType) as TextView).setText(R.string.type_solo_track)

        (getCachedView(R.id.containerUser2) as Group).visibility = View.GONE

        // A local track belongs to the current user
        val user = User().apply {
            // Only the display name and picture come from the session; crew is not assigned here,
            // so the squad label follows whatever crew a new User holds.
            displayName = UserSession.getDisplayName()
            userpic = UserSession.getUserPic()
        }
        // The avatar comes from the session-built user rather than from the track.
        viewAvatar1.loadFeedAvatar(user, 0)
        viewAvatar1.setOnClickListener { openUserProfile(user, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        (getCachedView(R.id.tvFeedSinger1Name) as TextView).apply {
            text = user.displayName
            setOnClickListener { openUserProfile(user, getCachedView(R.id.viewAvatar1) as CircleFeedView) }
        }
        (getCachedView(R.id.tvFeedSinger1Squad) as TextView).apply {
            visibility = if (user.crew?.uid.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = user.crew?.name
        }
        (getCachedView(R.id.tvRespondCall) as TextView).visibility = View.GONE
        (getCachedView(R.id.tvBattleRound) as TextView).visibility = View.GONE
        (getCachedView(R.id.ivBlind) as ImageView).visibility = View.GONE
    }

    // Looks up a child view by id once and keeps it for later calls
    fun getCachedView(id: Int): View {
        // Copying the property into a local lets the null check smart-cast and creates the map
        // only on first use.
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }

        // A lookup for an id seen before returns the stored child without walking the hierarchy
        // again.
        var view = viewCache[id]
        if (view == null) {
            // findViewById searches this header's own inflated children.
            view = findViewById<View>(id)
            viewCache[id] = view
        }
        // An id that is not in the inflated layout ends in a NullPointerException here rather than
        // a null return.
        return view!!
    }
}
