/*
 * Renders the footer under one feed item and handles its taps: the comment count, the time, plays
 * or views, a voting bar, judges, up to two comment previews, and the share, "hot" and more
 * buttons. A caller sets the section and any helpers and listeners, then calls bindFeed (or a
 * typed bind method), which picks the branch for the item's runtime type. Child views are fetched
 * through one cache. Most bind methods first cancel the running battle countdown, so only the last
 * bound battle can report completion. A vote shows adjusted counts at once, then sends the
 * request; on success the server's counts are written into the item and stored through
 * DraftRepository, and the bar is then redrawn from the item. release() drops helpers, the timer
 * and the voting-bar listeners.
 */
package com.zenratra.battleme.section.feed.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.News
import com.zenratra.battleme.v2.model.rest.response.VoteForFeedResponse
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import com.zenratra.battleme.v2.ui.activity.section.UsersActivity
import com.zenratra.battleme.v2.ui.activity.section.VotersActivity
import de.hdodenhof.circleimageview.CircleImageView
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ChatItemListener
import unnamed.ClickableLinkMovement
import unnamed.DraftRepository
import unnamed.ErrorDisplayCallback
import unnamed.FeedContextMenu
import unnamed.FeedContextMenu2
import unnamed.FeedItemActions
import unnamed.FeedSection
import unnamed.ImageLoader
import unnamed.PlayerItemType
import unnamed.TextUtils2
import unnamed.UserSession
import unnamed.VoteHelper
import unnamed.VotingPowerProvider
import unnamed.AnalyticsTracker3

/**
 * A vertical LinearLayout that inflates its own layout in the constructor, so every getCachedView
 * call is valid as soon as construction returns.
 */
class FeedFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read once, on first use, for each view instance. It is the amount added to or taken from a
     * displayed vote count before the server answers.
     */
    private val voteStep: Int by lazy {
        VotingPowerProvider.votingPower
    }

    /**
     * Created on first lookup. Maps a view id to the child found for it, so repeated binds skip
     * findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Read only by bindBattle: TOURNAMENT hides the voting bar and RADIO hides the comment
     * previews. Set it before binding a battle for it to apply.
     */
    private var section: FeedSection = FeedSection.FEED

    /**
     * The three helpers are independent: share and showMoreMenu call every one that is non-null,
     * so setting two runs two actions. When all three are null, bindShareButton hides the share
     * button.
     */
    private var profileListHelper: FeedContextMenu2? = null
    private var feedListHelper: FeedItemActions? = null
    private var radioHelper: FeedContextMenu? = null
    private var sendToHotListener: ChatItemListener<Feed>? = null

    /**
     * Called by the voting countdown's onFinish with the battle that was bound when the timer
     * started.
     */
    private var battleCompletedListener: Function1<Battle, Any>? = null

    /**
     * At most one countdown is kept. Each bind method except bindLocalTrack, and release, cancels
     * it before binding, so an old battle's timer cannot update the bar or fire the completion
     * listener for newer content.
     */
    private var votingTimer: CountDownTimer? = null

    /**
     * Inflation has to happen here because setters such as setOnCommentsClickListener look up
     * children directly.
     */
    init {
        initView(context)
    }

    // Link clicks are not handled by the footer
    fun setLinkClickListener(listener: ClickableLinkMovement.LinkClickListener?) {
    }

    /**
     * Only affects binds done after this call. A battle that is already shown is not redrawn.
     */
    fun setSection(section: FeedSection) {
        this.section = section
    }

    fun setProfileListHelper(helper: FeedContextMenu2?) {
        profileListHelper = helper
    }

    fun setFeedListHelper(helper: FeedItemActions?) {
        feedListHelper = helper
    }

    fun setRadioHelper(helper: FeedContextMenu?) {
        radioHelper = helper
    }

    /**
     * When a bind is not expanded, bindTrack, bindBattle, bindNews, bindPhoto and bindInvite
     * replace this listener with their own.
     */
    fun setOnCommentsClickListener(onCommentsClickListener: OnClickListener) {
        getCachedView<View>(R.id.tvComments).setOnClickListener(onCommentsClickListener)
    }

    /**
     * Forces the button visible. A later bindShareButton may hide it again or replace the
     * listener.
     */
    fun setOnShareClickListener(onShareClickListener: OnClickListener) {
        getCachedView<View>(R.id.ibtnShare).setOnClickListener(onShareClickListener)
        getCachedView<View>(R.id.ibtnShare).visibility = View.VISIBLE
    }

    /**
     * Not-expanded binds of tracks, battles, photos and invites replace this listener with one
     * that opens showMoreMenu.
     */
    fun setOnMoreClickListener(onMoreClickListener: OnClickListener) {
        getCachedView<View>(R.id.ibtnMore).setOnClickListener(onMoreClickListener)
    }

    /**
     * The hot-button click lambdas read this field when the tap happens, not when binding, so it
     * can be set or cleared after a bind.
     */
    fun setOnSendToHotClickListener(a: ChatItemListener<Feed>?) {
        sendToHotListener = a
    }

    /**
     * Called only from the voting countdown in startVotingCountdown, and only when the timer runs
     * to its end without being cancelled.
     */
    fun setOnBattleCompletedListener(listener: Function1<Battle, Any>?) {
        battleCompletedListener = listener
    }

    /**
     * Returns the child with this id, cast to the type the caller asks for. The cast is unchecked
     * because of type erasure, so a wrong type argument fails at the call site, not inside this
     * method.
     */
    fun <T : View> getCachedView(paramInt: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A HashMap cannot tell a stored null from a missing key. An id whose view was not found
        // is therefore looked up again on every call rather than served from the cache.
        var view = viewCache!![paramInt]
        if (view == null) {
            view = findViewById<View>(paramInt)
            viewCache!![paramInt] = view
        }

        return view as T
    }

    /**
     * Records the comments action first, then starts MessagesActivity for the item's uid.
     */
    fun openComments(s: String?) {
        AnalyticsTracker3.trackFeedItemAction(PlayerItemType.COMMENTS)
        BattleMeIntent.startIntent(context, MessagesActivity.createIntent(context, s))
    }

    /**
     * Records the share action once, however many helpers then receive the feed.
     */
    fun share(feed: Feed) {
        AnalyticsTracker3.trackFeedItemAction(PlayerItemType.SHARE)
        if (profileListHelper != null) {
            profileListHelper!!.shareFeed(feed)
        }
        if (feedListHelper != null) {
            feedListHelper!!.openFeed(feed)
        }
        if (radioHelper != null) {
            radioHelper!!.openFeedDetails(feed)
        }
    }

    /**
     * Records the action once. Each non-null helper is handed the tapped view as its anchor.
     */
    fun showMoreMenu(view: View, feed: Feed) {
        AnalyticsTracker3.trackFeedItemAction(PlayerItemType.THREE_DOTS)
        if (profileListHelper != null) {
            profileListHelper!!.showFeedMenu(view, feed)
        }
        if (feedListHelper != null) {
            feedListHelper!!.showContextMenu(view, feed)
        }
        if (radioHelper != null) {
            radioHelper!!.showMenu(view, feed)
        }
    }

    /**
     * With expanded true it fills only the counts, time, plays and voting bar, then returns. Click
     * listeners and comment previews are left as the last non-expanded bind set them.
     */
    fun bindTrack(track: Track, expanded: Boolean) {
        votingTimer?.cancel()
        getCachedView<View>(R.id.containerFeedFooterActions).visibility = View.VISIBLE
        bindVoteProgress(track)
        // A zero count shows an empty label rather than "0". For example, 0 gives "" and 12 gives
        // "12".
        getCachedView<TextView>(R.id.tvComments).text = if (track.commentCount > 0) track.commentCount.toString() else ""

        getCachedView<TextView>(R.id.tvTimeSince).text = TextUtils2.formatTimeAgo(track.ts)
        getCachedView<TextView>(R.id.tvPlaybacks).visibility = android.view.View.VISIBLE
        // Video tracks use the views template and others use the playbacks template. A count of
        // zero leaves the label blank but still visible.
        getCachedView<TextView>(R.id.tvPlaybacks).text = if (track.playbackCount > 0)
            TextUtils2.getStringFormatted(if (track.isVideo) R.string.views_template else R.string.playbacks_template, track.playbackCount) else ""
        if (expanded) {
            return
        }

        bindShareButton(track)
        // Only the current user's own track shows the hot button. The click listener is attached
        // in both cases.
        if (UserSession.isCurrentUser(track.user)) {
            getCachedView<TextView>(R.id.ibtnHot).visibility = View.VISIBLE
        } else {
            getCachedView<TextView>(R.id.ibtnHot).visibility = View.GONE
        }
        // The track is captured in the lambda, so the listener always reports the item from this
        // bind.
        getCachedView<View>(R.id.ibtnHot).setOnClickListener { v -> if (sendToHotListener != null) sendToHotListener!!.onItemClick(v, track) }

        // Open comments
        getCachedView<View>(R.id.tvComments).setOnClickListener { openComments(track.uid) }

        // A tap on the comment preview goes through performClick, so it runs whatever listener
        // tvComments holds at that moment.
        getCachedView<View>(R.id.containerInitComments).setOnClickListener {
            getCachedView<TextView>(R.id.tvComments).performClick()
        }
        bindInitComments(track)
        getCachedView<View>(R.id.ibtnMore).visibility = View.VISIBLE
        getCachedView<View>(R.id.ibtnMore).setOnClickListener { v -> showMoreMenu(v, track) }
    }

    /**
     * Shows the voting bar, binds it and wires its vote and voters callbacks for Battle, Track,
     * News and Photo. Any other type leaves the bar as it was. Each vote callback passes the
     * negation of the current voted flag, so a tap on an item already voted for removes the vote.
     */
    private fun bindVoteProgress(feed: Feed) {
        when (feed) {
            is Battle -> {
                getCachedView<View>(R.id.viewProgressVoting).visibility = View.VISIBLE
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                if (feed.isFeat) {
                    // A feat battle has one vote target: the battle itself, with its own isVoted
                    // flag.
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteFirstClickListener(OnClickListener { voteBattle(feed, 0, !feed.isVoted) })
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersFirstClickListener(OnClickListener { openVoters(feed, true) })
                } else {
                    // A non-feat battle needs two tracks. With fewer it returns after the bar is
                    // shown and bound, so the bar keeps the listeners from its previous binding.
                    val track1 = feed.tracks.getOrNull(0) ?: return
                    val track2 = feed.tracks.getOrNull(1) ?: return
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteFirstClickListener(OnClickListener { voteBattle(feed, 0, !track1.isVoted) })
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteSecondClickListener(OnClickListener { voteBattle(feed, 1, !track2.isVoted) })
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersFirstClickListener(OnClickListener { openVoters(feed, true) })
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersSecondClickListener(OnClickListener { openVoters(feed, false) })
                }
            }
            is Track -> {
                getCachedView<View>(R.id.viewProgressVoting).visibility = View.VISIBLE
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                // Single-target items clear the second vote listener so that a callback from an
                // earlier battle binding cannot fire for them.
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteFirstClickListener(OnClickListener { voteFeed(feed, !feed.isVoted) })
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteSecondClickListener(null)
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersFirstClickListener(OnClickListener { openVoters(feed, true) })
            }
            is News -> {
                getCachedView<View>(R.id.viewProgressVoting).visibility = View.VISIBLE
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteFirstClickListener(OnClickListener { voteFeed(feed, !feed.isVoted) })
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteSecondClickListener(null)
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersFirstClickListener(OnClickListener { openVoters(feed, true) })
            }
            is Photo -> {
                getCachedView<View>(R.id.viewProgressVoting).visibility = View.VISIBLE
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteFirstClickListener(OnClickListener { voteFeed(feed, !feed.isVoted) })
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteSecondClickListener(null)
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersFirstClickListener(OnClickListener { openVoters(feed, true) })
            }
        }
    }

    /**
     * Fills the comment preview area. A battle shows each track's comment with its author; every
     * other item shows one unattributed comment, at most two lines. In both cases runs of CR or LF
     * become one space, for example "hi\r\n\nthere" gives "hi there". A null feed falls into the
     * else branch and hides the area.
     */
    private fun bindInitComments(feed: Feed?) {
        // Shows or hides the value, user name and colon of one preview row. Index 0 is the first
        // row and any other index is the second.
        fun setInitCommentRowVisible(i: Int, visible: Boolean) {
            getCachedView<View>(if (i == 0) R.id.tvFeedInitCommentValue1 else R.id.tvFeedInitCommentValue2).visibility = if (visible) View.VISIBLE else View.GONE
            getCachedView<View>(if (i == 0) R.id.tvFeedInitCommentUser1 else R.id.tvFeedInitCommentUser2).visibility = if (visible) View.VISIBLE else View.GONE
            getCachedView<View>(if (i == 0) R.id.tvFeedInitCommentUser1Colon else R.id.tvFeedInitCommentUser2Colon).visibility = if (visible) View.VISIBLE else View.GONE
        }

        var comment: String? = null
        when (feed) {
            is Battle -> {
                val track1 = feed.tracks.getOrNull(0)
                val track2 = feed.tracks.getOrNull(1)
                val comment1 = track1?.comment?.replace("[\\r\\n]+".toRegex(), " ")
                val comment2 = track2?.comment?.replace("[\\r\\n]+".toRegex(), " ")

                // Both comments blank or missing: the whole preview area is hidden and no row is
                // touched.
                if ((comment1.isNullOrBlank()) && (comment2.isNullOrBlank())) {
                    getCachedView<View>(R.id.containerInitComments).visibility = View.GONE
                    return
                }

                // Each row is shown or hidden on its own, so a battle where only the second track
                // has a comment shows just the second row.
                if (!comment1.isNullOrBlank()) {
                    getCachedView<TextView>(R.id.tvFeedInitCommentUser1).text = track1?.user?.displayName
                    getCachedView<TextView>(R.id.tvFeedInitCommentValue1).text = comment1
                    setInitCommentRowVisible(0, true)
                } else {
                    setInitCommentRowVisible(0, false)
                }

                if (!comment2.isNullOrBlank()) {
                    getCachedView<TextView>(R.id.tvFeedInitCommentUser2).text = track2?.user?.displayName
                    getCachedView<TextView>(R.id.tvFeedInitCommentValue2).text = comment2
                    setInitCommentRowVisible(1, true)
                } else {
                    setInitCommentRowVisible(1, false)
                }
                getCachedView<View>(R.id.containerInitComments).visibility = View.VISIBLE
            }
            else -> {
                // Takes the comment from the first cast that succeeds (News, Photo, then Track).
                // Any other type, including null, gives null, so the area is hidden below.
                comment = (feed as? News)?.comment ?: (feed as? Photo)?.comment ?: (feed as? Track)?.comment
                comment = comment?.replace("[\\r\\n]+".toRegex(), " ")

                if (comment.isNullOrBlank()) {
                    getCachedView<View>(R.id.containerInitComments).visibility = View.GONE
                    return
                }

                getCachedView<TextView>(R.id.tvFeedInitCommentValue1).maxLines = 2
                getCachedView<TextView>(R.id.tvFeedInitCommentValue1).text = comment
                // The helper hides the whole first row, then only its value text is shown again,
                // so a single comment appears without a user name or colon.
                setInitCommentRowVisible(0, false)
                getCachedView<View>(R.id.tvFeedInitCommentValue1).visibility = View.VISIBLE
                setInitCommentRowVisible(1, false)

                getCachedView<View>(R.id.containerInitComments).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Binds a battle footer. It needs two tracks: with fewer it returns after cancelling the timer
     * and showing the actions row, leaving the rest of the footer as it was last bound. The
     * countdown and judges are bound even in expanded mode.
     */
    fun bindBattle(battle: Battle, expanded: Boolean) {
        votingTimer?.cancel()
        getCachedView<View>(R.id.containerFeedFooterActions).visibility = View.VISIBLE

        val track1 = battle.tracks.getOrNull(0) ?: return
        val track2 = battle.tracks.getOrNull(1) ?: return

        // Tournament battles show no voting bar, so no vote or voters callbacks are wired for
        // them.
        if (section == FeedSection.TOURNAMENT) {
            getCachedView<View>(R.id.viewProgressVoting).visibility = View.GONE
        } else {
            bindVoteProgress(battle)
        }
        getCachedView<TextView>(R.id.tvComments).text = if (battle.commentCount > 0) battle.commentCount.toString() else ""

        // A timestamp of 0 falls back to the creation time. For example, ts 0 with createdAt 1000
        // formats 1000.
        val timeSince = battle.ts.let { if (it == 0L) battle.createdAt else it }
        getCachedView<TextView>(R.id.tvTimeSince).text = TextUtils2.formatTimeAgo(timeSince)
        getCachedView<TextView>(R.id.tvPlaybacks).visibility = android.view.View.VISIBLE
        getCachedView<TextView>(R.id.tvPlaybacks).text = if (battle.playbackCount > 0)
            TextUtils2.getStringFormatted(if (battle.isVideo) R.string.views_template else R.string.playbacks_template, battle.playbackCount) else ""
        // Started after the bar is bound, because each tick writes the remaining time into that
        // bar.
        startVotingCountdown(battle)

        // A missing judges object counts as no judges, so the judges section is hidden.
        bindJudges(battle, battle.judges?.users, battle.judges?.count ?: 0)

        if (expanded) {
            return
        }

        bindShareButton(battle)
        // Both tracks' users are checked, so the hot button depends on the current user being tied
        // to this battle.
        getCachedView<TextView>(R.id.ibtnHot).visibility = if (UserSession.isCurrentUser(track1.user, track2.user)) View.VISIBLE else View.GONE
        getCachedView<View>(R.id.ibtnHot).setOnClickListener { v -> if (sendToHotListener != null) sendToHotListener!!.onItemClick(v, battle) }

        getCachedView<View>(R.id.tvComments).setOnClickListener { openComments(battle.uid) }
        getCachedView<View>(R.id.containerInitComments).setOnClickListener {
            getCachedView<TextView>(R.id.tvComments).performClick()
        }
        // In the RADIO section a null feed is passed, which always hides the comment previews.
        if (section == FeedSection.RADIO) {
            bindInitComments(null)
        } else {
            bindInitComments(battle)
        }
        getCachedView<View>(R.id.ibtnMore).visibility = View.VISIBLE
        getCachedView<View>(R.id.ibtnMore).setOnClickListener { v -> showMoreMenu(v, battle) }
    }

    /**
     * Unlike the other binds it does not touch the actions row, time or plays labels. When not
     * expanded it hides the likes/comments container and the more and share buttons, while still
     * wiring the comments tap and previews.
     */
    fun bindNews(news: News, expandedFeed: Boolean) {
        votingTimer?.cancel()
        getCachedView<TextView>(R.id.tvComments).text = if (news.commentCount > 0) news.commentCount.toString() else ""
        bindVoteProgress(news)

        if (expandedFeed) {
            return
        }

        getCachedView<View>(R.id.containerFooterLikesComments).visibility = View.GONE

        getCachedView<View>(R.id.tvComments).setOnClickListener { openComments(news.uid) }
        getCachedView<View>(R.id.containerInitComments).setOnClickListener {
            getCachedView<TextView>(R.id.tvComments).performClick()
        }
        bindInitComments(news)
        getCachedView<View>(R.id.ibtnMore).visibility = View.GONE
        getCachedView<View>(R.id.ibtnShare).visibility = View.GONE
    }

    /**
     * Photos have no play count. INVISIBLE hides the label but keeps its space, so the row layout
     * does not shift.
     */
    fun bindPhoto(photo: Photo, expanded: Boolean) {
        votingTimer?.cancel()
        getCachedView<View>(R.id.containerFeedFooterActions).visibility = View.VISIBLE
        bindVoteProgress(photo)
        getCachedView<TextView>(R.id.tvComments).text = if (photo.commentCount > 0) photo.commentCount.toString() else ""

        getCachedView<TextView>(R.id.tvTimeSince).text = TextUtils2.formatTimeAgo(photo.ts)
        getCachedView<TextView>(R.id.tvPlaybacks).visibility = android.view.View.INVISIBLE
        if (expanded) {
            return
        }

        bindShareButton(photo)
        if (UserSession.isCurrentUser(photo.user)) {
            getCachedView<TextView>(R.id.ibtnHot).visibility = View.VISIBLE
        } else {
            getCachedView<TextView>(R.id.ibtnHot).visibility = View.GONE
        }
        getCachedView<View>(R.id.ibtnHot).setOnClickListener { v -> if (sendToHotListener != null) sendToHotListener!!.onItemClick(v, photo) }

        // Open comments
        getCachedView<View>(R.id.tvComments).setOnClickListener { openComments(photo.uid) }

        getCachedView<View>(R.id.containerInitComments).setOnClickListener {
            getCachedView<TextView>(R.id.tvComments).performClick()
        }
        bindInitComments(photo)
        getCachedView<View>(R.id.ibtnMore).visibility = View.VISIBLE
        getCachedView<View>(R.id.ibtnMore).setOnClickListener { v -> showMoreMenu(v, photo) }
    }

    /**
     * Dispatches on the runtime type. An Invite is bound only when at least one profile id is
     * passed, and only the first id is used. Types with no branch are ignored and leave the footer
     * unchanged.
     */
    fun bindFeed(feed: Feed, expandedFeed: Boolean, vararg userProfileId: Int) {
        when (feed) {
            is Battle -> bindBattle(feed, expandedFeed)
            is Track -> bindTrack(feed, expandedFeed)
            is Invite -> if (userProfileId.isNotEmpty()) bindInvite(feed, expandedFeed, userProfileId[0])
            is News -> bindNews(feed, expandedFeed)
            is LocalTrack -> bindLocalTrack(feed)
            is Photo -> bindPhoto(feed, expandedFeed)
        }
    }

    /**
     * Inflates the footer layout into this view, then sets the left drawables on the comments,
     * share and hot labels.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.layout_feed_footer, this)

        getCachedView<TextView>(R.id.tvComments).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_feed_comment, 0, 0, 0)
        getCachedView<TextView>(R.id.ibtnShare).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_feed_share, 0, 0, 0)
        getCachedView<TextView>(R.id.ibtnHot).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_feed_to_hot, 0, 0, 0)
        orientation = VERTICAL
    }

    /**
     * The share button is shown only when at least one helper exists, because share() has nothing
     * to call otherwise.
     */
    fun bindShareButton(feed: Feed) {
        if (profileListHelper == null && feedListHelper == null && radioHelper == null) {
            getCachedView<View>(R.id.ibtnShare).visibility = View.GONE
        } else {
            getCachedView<View>(R.id.ibtnShare).visibility = View.VISIBLE
            getCachedView<View>(R.id.ibtnShare).setOnClickListener { v -> share(feed) }
        }
    }

    /**
     * Invites show no voting bar. Share, hot and plays are made INVISIBLE, not GONE, so the footer
     * keeps its layout. The comment previews come from the invite's track.
     */
    fun bindInvite(invite: Invite, expandedFeed: Boolean, userProfileId: Int) {
        votingTimer?.cancel()
        val battle = invite.track

        getCachedView<TextView>(R.id.tvTimeSince).text = TextUtils2.formatTimeAgo(invite.createdAt)
        getCachedView<TextView>(R.id.tvComments).text = if (invite.commentCount > 0) invite.commentCount.toString() else ""

        bindJudges(invite, invite.judges?.users, invite.judges?.count ?: 0)

        getCachedView<View>(R.id.containerFeedFooterActions).visibility = View.VISIBLE
        getCachedView<View>(R.id.ibtnShare).visibility = View.INVISIBLE
        getCachedView<View>(R.id.ibtnHot).visibility = View.INVISIBLE
        getCachedView<View>(R.id.tvComments).setOnClickListener { openComments(invite.uid) }
        getCachedView<View>(R.id.containerInitComments).setOnClickListener {
            getCachedView<TextView>(R.id.tvComments).performClick()
        }
        bindInitComments(invite.track)
        getCachedView<View>(R.id.viewProgressVoting).visibility = View.GONE
        getCachedView<View>(R.id.tvPlaybacks).visibility = View.INVISIBLE
        getCachedView<View>(R.id.ibtnMore).visibility = View.VISIBLE
        getCachedView<View>(R.id.ibtnMore).setOnClickListener { v -> showMoreMenu(v, invite) }
    }

    /**
     * Shows the expected counts at once, sends the vote, and relies on the callback to settle the
     * bar. For each track the shown count is its stored count plus voteStep if it is the target of
     * an up-vote, minus voteStep if it held a vote (or, on track 0, if a feat battle was voted),
     * otherwise unchanged. Example with voteStep 1: track 0 has 10 votes and is voted, track 1 has
     * 7; tapping track 1 shows 9 and 8.
     */
    fun voteBattle(battle: Battle, trackIndex: Int, voteUp: Boolean) {
        AnalyticsTracker3.trackFeedItemAction(PlayerItemType.LIKE)

        val voteTrack1 = voteUp && trackIndex == 0
        val voteTrack2 = voteUp && trackIndex == 1
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).setVoteValues(battle.tracks.getOrNull(0)?.let {
            it.voteCount + when {
                (voteUp && voteTrack1) -> voteStep
                ((battle.isFeat && battle.isVoted) || it.isVoted) -> -voteStep
                else -> 0
            }
        } ?: 0, voteTrack1, battle.tracks.getOrNull(1)?.let {
            it.voteCount + when {
                (voteUp && voteTrack2) -> voteStep
                it.isVoted -> -voteStep
                else -> 0
            }
        } ?: 0, voteTrack2, voteUp)
        // Binds the bar again from the unchanged battle model. voteUp is passed through as the
        // second argument.
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(battle, voteUp)
        VoteHelper.voteForFeed(context, battle, trackIndex, voteUp, object : ErrorDisplayCallback<VoteForFeedResponse>() {
            override fun onSuccess2(response1: VoteForFeedResponse?, response: Response) {
                applyBattleVoteResponse(battle, response1)
            }

            override fun handleError(error: RetrofitError?, isCanceled: Boolean) {}
            // The battle model changes only in applyBattleVoteResponse, so after a failed request
            // this rebind shows the counts from before the tap. A cancelled request skips the
            // rebind.
            override fun onRequestFinished(isCanceled: Boolean) {
                if (!isCanceled) {
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(battle, false)
                }
            }
        })
    }

    /**
     * Does the same for single-target items, sending track index -1. Example with voteStep 1: a
     * voted photo with 5 votes shows 4 after the tap, and an unvoted one shows 6. Types other than
     * Track, News and Photo show 0.
     */
    fun voteFeed(feed: Feed, voteUp: Boolean) {
        AnalyticsTracker3.trackFeedItemAction(PlayerItemType.LIKE)

        val votesCount: Int = when (feed) {
            is Track -> feed.voteCount + when {
                voteUp -> voteStep
                feed.isVoted -> -voteStep
                else -> 0
            }
            is News -> feed.voteCount + when {
                voteUp -> voteStep
                feed.isVoted -> -voteStep
                else -> 0
            }
            is Photo -> feed.voteCount + when {
                voteUp -> voteStep
                feed.isVoted -> -voteStep
                else -> 0
            }
            else -> 0
        }
        // The second-track slots get 0 and false because these items have a single count.
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).setVoteValues(votesCount, voteUp, 0, false, voteUp)
        VoteHelper.voteForFeed(context, feed, -1, voteUp, object : ErrorDisplayCallback<VoteForFeedResponse>() {
            override fun onSuccess2(response1: VoteForFeedResponse?, response: Response) {
                applyVoteResponse(feed, response1)
            }

            override fun onRequestFinished(isCanceled: Boolean) {
                if (!isCanceled) {
                    getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                }
            }

            override fun handleError(error: RetrofitError?, is_canceled: Boolean) {}
        })
    }

    /**
     * Feat, finished, or already status-checked battles get no countdown. Otherwise the time left
     * is clamped at zero and 3000 ms are added. For example, a finish 10 s away runs a 13 s timer
     * that updates the bar every second, and a finish already past runs for 3 s before the
     * completion listener is called.
     */
    private fun startVotingCountdown(battle: Battle) {
        votingTimer?.cancel()
        if (battle.isFeat || battle.isFinished || battle.isCheckedForStatus) return
        val millisToOver = battle.finishedAt - System.currentTimeMillis()
        val timeLeft = Math.max(0L, millisToOver)
        // Report completion a little after the finish time
        val additionalTime: Long = 3000
        votingTimer = object : CountDownTimer(timeLeft + additionalTime, 1000) {
            override fun onFinish() {
                if (battleCompletedListener != null) {
                    battleCompletedListener!!.invoke(battle)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).setTimeLeft(millisUntilFinished)
            }
        }.start()
    }

    /**
     * A null or empty result list changes nothing. A feat battle takes the first result. A
     * non-feat battle needs exactly two results, and any other count is ignored. The values are
     * written into the model before the bar is rebound and the counters are stored.
     */
    private fun applyBattleVoteResponse(battle: Battle, response: VoteForFeedResponse?) {
        val votingResult0 = response?.result ?: return
        if (votingResult0.isEmpty()) return

        if (battle.isFeat) {
            val votingResult = votingResult0[0]
            battle.voteCount = votingResult.voteCount
            battle.isVoted = votingResult.isVoted
            getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(battle, votingResult.isVoted)

            DraftRepository.getInstance().updateBattleCounters(battle)
        } else if (votingResult0.size == 2) {
            // Update voteCount and isVoted for tracks
            val tracks = battle.tracks
            val track1 = tracks[0]
            val track2 = tracks[1]
            // Results are matched by itemId against track 1 only, so any result whose id differs
            // is applied to track 2.
            for (votingResult in votingResult0) {
                val newTrackVoteCount = votingResult.voteCount
                if (track1.trackId == votingResult.itemId) {
                    track1.voteCount = newTrackVoteCount
                    track1.isVoted = votingResult.isVoted
                } else {
                    track2.voteCount = newTrackVoteCount
                    track2.isVoted = votingResult.isVoted
                }
            }

            getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(battle, false)

            // Save updated tracks
            DraftRepository.getInstance().updateTrackCounters(track1)
            DraftRepository.getInstance().updateTrackCounters(track2)
        }
    }

    /**
     * Uses only the first result. A response with no results leaves the item and the bar
     * unchanged, and a type with no branch is ignored.
     */
    private fun applyVoteResponse(feed: Feed, response: VoteForFeedResponse?) {
        val votingResult = response?.result?.getOrNull(0) ?: return
        when (feed) {
            is Track -> {
                feed.voteCount = votingResult.voteCount
                feed.isVoted = votingResult.isVoted
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                // Save updated track
                DraftRepository.getInstance().updateTrackCounters(feed)
            }
            is News -> {
                feed.voteCount = votingResult.voteCount
                feed.isVoted = votingResult.isVoted
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                // Save updated news
                DraftRepository.getInstance().updateNewsCounters(feed)
            }
            is Photo -> {
                feed.voteCount = votingResult.voteCount
                feed.isVoted = votingResult.isVoted
                getCachedView<VoteProgressView>(R.id.viewProgressVoting).bindFeed(feed, false)
                // Save updated photo
                DraftRepository.getInstance().updatePhotoCounters(feed)
            }
        }
    }

    /**
     * Shows who judges the item. The label picks singular or plural from judgesCount, which can
     * differ from the list size. With a count of 2 the second user's name is shown; above 2 the
     * template gets count minus one, for example 5 gives 4 others. Up to three avatars are loaded,
     * and a missing slot is hidden. Tapping opens the judges list for the feed.
     */
    private fun bindJudges(feed: Feed, users: List<User>?, judgesCount: Int) {
        // A null or empty list hides the whole judges section, and no click listener is set.
        if (users.isNullOrEmpty()) {
            getCachedView<View>(R.id.containerFeedJudges).visibility = View.GONE
            return
        }

        getCachedView<ViewGroup>(R.id.containerFeedJudges).visibility = View.VISIBLE
        when {
            judgesCount > 1 -> {
                getCachedView<TextView>(R.id.tvFeedJudgesTitle).setText(R.string.feed_judges_are_plural)
                getCachedView<TextView>(R.id.tvFeedJudgeEnd).text = when {
                    judgesCount == 2 -> users[1].userName
                    else -> TextUtils2.getStringFormatted(R.string.feed_judges_count_others_template, judgesCount - 1)
                }
                getCachedView<View>(R.id.groupJudgesEnd).visibility = View.VISIBLE
            }
            else -> {
                getCachedView<TextView>(R.id.tvFeedJudgesTitle).setText(R.string.feed_judge_is_singular)
                getCachedView<View>(R.id.groupJudgesEnd).visibility = View.GONE
            }
        }
        getCachedView<TextView>(R.id.tvFeedJudge1).text = users.first().userName

        val firstJudge = users.getOrNull(0)
        if (firstJudge != null) {
            getCachedView<ImageView>(R.id.ivJudgeAvatar1).visibility = View.VISIBLE
            ImageLoader.loadUserAvatar(context, getCachedView<CircleImageView>(R.id.ivJudgeAvatar1), firstJudge, ImageSection.ICON, false)
        } else {
            getCachedView<ImageView>(R.id.ivJudgeAvatar1).visibility = View.GONE
        }
        val secondJudge = users.getOrNull(1)
        if (secondJudge != null) {
            getCachedView<ImageView>(R.id.ivJudgeAvatar2).visibility = View.VISIBLE
            ImageLoader.loadUserAvatar(context, getCachedView<CircleImageView>(R.id.ivJudgeAvatar2), secondJudge, ImageSection.ICON, false)
        } else {
            getCachedView<ImageView>(R.id.ivJudgeAvatar2).visibility = View.GONE
        }
        val thirdJudge = users.getOrNull(2)
        if (thirdJudge != null) {
            getCachedView<ImageView>(R.id.ivJudgeAvatar3).visibility = View.VISIBLE
            ImageLoader.loadUserAvatar(context, getCachedView<CircleImageView>(R.id.ivJudgeAvatar3), thirdJudge, ImageSection.ICON, false)
        } else {
            getCachedView<ImageView>(R.id.ivJudgeAvatar3).visibility = View.GONE
        }

        getCachedView<View>(R.id.containerFeedJudges).setOnClickListener { BattleMeIntent.startIntent(context, UsersActivity.createFeedJudgesIntent(context, feed)) }
    }

    /**
     * A local track has no footer: the whole view is hidden and no child is bound.
     */
    fun bindLocalTrack(localTrack: LocalTrack) {
        visibility = View.GONE
    }

    /**
     * Opens the voter list for the tapped side. Battles open it only when their results are
     * public, and a missing track or invite track sends id -1.
     */
    private fun openVoters(feed: Feed, forFirst: Boolean) {
        val context = context
        when (feed) {
            is Battle -> if (feed.isPublicResults) {
                BattleMeIntent.startIntent(context, VotersActivity.createTrackVotersIntent(context, feed.tracks.getOrNull(if (forFirst) 0 else 1)?.trackId ?: -1, feed))
            }
            is Track -> BattleMeIntent.startIntent(context, VotersActivity.createTrackVotersIntent(context, feed.trackId, null))
            is Invite -> BattleMeIntent.startIntent(context, VotersActivity.createTrackVotersIntent(context, feed.track?.trackId ?: -1, null))
            is News -> BattleMeIntent.startIntent(context, VotersActivity.createNewsVotersIntent(context, feed))
            is Photo -> BattleMeIntent.startIntent(context, VotersActivity.createPhotoVotersIntent(context, feed))
        }
    }

    /**
     * Clears the helper fields and the voting bar's callbacks and cancels the countdown, so no
     * timer tick or vote tap acts through this view. Listeners on the other buttons and the
     * completion listener are left as they are.
     */
    fun release() {
        sendToHotListener = null
        profileListHelper = null
        feedListHelper = null
        radioHelper = null
        votingTimer?.cancel()
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteFirstClickListener(null)
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnVoteSecondClickListener(null)
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersFirstClickListener(null)
        getCachedView<VoteProgressView>(R.id.viewProgressVoting).setOnShowVotersSecondClickListener(null)
    }
}
