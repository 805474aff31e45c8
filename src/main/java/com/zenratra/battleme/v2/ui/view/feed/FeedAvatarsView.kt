/*
 * Shows one feed item (a two-track battle, a single track, an invite or a local track) as avatar
 * panels with play buttons, controller overlays and a seek bar, and drives its playback. bindFeed
 * stores the item, sizes the panels through layoutForFeed (expanded toward the playing panel,
 * collapsed otherwise) and then sets the views from PlaybackManager state. Taps go through
 * handlePlayClick, which sends audio to PlaybackManager via togglePlayback and video to an
 * ExoPlayer taken from MediaCache in startPlayback. PlayerListener reacts to that player's states,
 * attaches it to a PlayerView created on first use and rebinds the feed. restartProgressTimer
 * polls updateProgress every 10 ms, which also feeds the play counter, and the panel sizes live in
 * the companion object, computed once from the screen width.
 */
package com.zenratra.battleme.v2.ui.view.feed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Skin
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed

import kotlinx.android.synthetic.main.layout_feed_avatars.view.*

import unnamed.AnalyticsTracker3
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.MediaCache
import unnamed.PlayCounterTracker
import unnamed.PlaybackManager
import unnamed.PlayerItemType
import unnamed.ToastHelper
import unnamed.UiUtils
import unnamed.UserSession
import androidx.core.view.ViewCompat

class FeedAvatarsView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * The item currently bound by bindFeed; playback lookups, the video check and the
     * expand/collapse sizing (Battle versus single) all read it.
     */
    var feed: Feed? = null
    /**
     * Non-null only while an expand or collapse animation exists; each animation's end listener
     * sets it back to null.
     */
    var animator: ValueAnimator? = null
    /**
     * Tells which kind of animation the animator field holds, so expandAvatars can ignore a
     * repeated expand and collapseAvatars a repeated collapse.
     */
    var animatingExpand: Boolean = false
    /**
     * Play-counter state: playedMs sums position deltas, and lastPosition is the position seen by
     * the previous updatePlayCounter call or the last user seek.
     */
    var playedMs = 0L
    var lastPosition = 0
    /**
     * Make sure the attempt and the actual play are each reported once per item; the first
     * STATE_READY of a new item clears them.
     */
    var playAttempted = false
    var playCounted = false
    /**
     * Created on first use by ensurePlayerView, one in each panel's container, and reused
     * afterwards.
     */
    var playerView2: PlayerView? = null
    var playerView1: PlayerView? = null

    /**
     * hideHandler carries the delayed auto-hide of a controller panel; progressHandler carries the
     * 10 ms progress polling loop.
     */
    var hideHandler: Handler? = null
    var progressHandler: Handler? = null
    /**
     * Profile id from the last bindFeed call that received one, kept so rebindFeed can bind an
     * invite again without the caller passing it.
     */
    var lastProfileId = 0

    /**
     * Tapping an avatar while this feed is in playback only reveals the controllers of the playing
     * panel (index 0 selects the first); otherwise the tap acts like the panel's large play
     * button.
     */
    private val avatarClickListener = View.OnClickListener { v ->
        val id = v.id
        val playingIndex = PlaybackManager.getPlayingIndex(feed)
        if (playingIndex != -1) {
            // Item is already in playback: show its controllers
            showControllers(playingIndex == 0)
        } else {
            when (id) {
                viewAvatar1.id -> handlePlayClick(ivPlay1)
                viewAvatar2.id -> handlePlayClick(ivPlay2)
            }
        }
    }
    /**
     * A single listener per view; startPlayback moves it from the previous player to the new one,
     * so events always arrive for the current item.
     */
    private val playerListener = PlayerListener()


    /**
     * Follows the ExoPlayer state for the video item in its item field and keeps the panels,
     * PlaybackManager and the play counter in step with it.
     */
    inner class PlayerListener : Player.EventListener {

        // progressShown is cleared whenever loading starts and set on the next STATE_READY;
        // firstReady and startPending are armed each time a new item is assigned.
        protected var progressShown = false
        protected var firstReady = true
        protected var startPending = false
        // The setter arms the first-ready reset and the deferred start, so startPlayback has to
        // assign the item before preparing the player.
        var item: PlaybackItem? = null
            set(value) {
                firstReady = true
                startPending = true
                field = value
            }

        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {}

        override fun onLoadingChanged(isLoading: Boolean) {
            if (isLoading) {
                // Clearing this makes the next STATE_READY show and re-attach the player view.
                progressShown = false
            }
            // The included spinner follows the player's loading flag directly.
            includedProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.d("Video: anim: %b, state=%d", playWhenReady, playbackState)
            when (playbackState) {
                Player.STATE_IDLE -> {
                }
                // A rebind with the playback-only flag shows the current PlaybackManager state,
                // such as the spinner while PlaybackManager.isInit is true, without reloading
                // avatars.
                Player.STATE_BUFFERING -> {
                    rebindFeed(feed, true)
                }
                Player.STATE_READY -> {
                    includedProgress.visibility = View.GONE
                    if (playWhenReady) {
                        // Each READY report passes the play/pause state to PlaybackManager, so
                        // pausing through playWhenReady also reaches it.
                        PlaybackManager.onResumed(item)
                    } else {
                        PlaybackManager.onPaused(item)
                    }
                    // Only the first READY of a new item resets the counter; later READY reports
                    // after a seek or rebuffer keep the played time.
                    if (firstReady) {
                        firstReady = false
                        playCounted = false
                        playAttempted = false
                        playedMs = 0
                        lastPosition = 0
                    }
                    if (!progressShown) {
                        progressShown = true
                        showPlayerFor(item)
                        // In a battle the player goes to the PlayerView of the panel for
                        // battleTrackIndex; any other item uses the first panel.
                        if (item?.isBattle == true) {
                            if (item?.battleWrapper?.battleTrackIndex == 0) {
                                playerView1?.player = exoPlayer
                            } else {
                                playerView2?.player = exoPlayer
                            }
                        } else {
                            playerView1?.player = exoPlayer
                        }
                        // startPlayback prepares with playWhenReady false, so playback only starts
                        // here, once per new item, once a PlayerView is holding the player.
                        if (startPending) {
                            startPending = false
                            exoPlayer?.playWhenReady = true
                        }
                    }
                }
                // At the end of a battle's first track, the shared item's battleTrackIndex is
                // moved to 1 and the second track starts with forceUpdate, so both tracks play in
                // order; otherwise the feed is rebound to show the stopped state.
                Player.STATE_ENDED -> {
                    PlaybackManager.onEnded(item)
                    playerView1?.visibility = View.GONE
                    playerView2?.visibility = View.GONE
                    if (item?.isBattle == true && item?.battleWrapper?.battleTrackIndex == 0) {
                        item?.battleWrapper?.battleTrackIndex = 1
                        startPlayback(item, true, true)
                    } else {
                        rebindFeed(feed, true)
                    }
                }
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

        // Any playback error hides the spinner and both player views and reports the item to
        // PlaybackManager; nothing is retried here.
        override fun onPlayerError(error: ExoPlaybackException?) {
            Logger.e("Video player error %s", error?.toString() ?: "null")
            includedProgress.visibility = View.GONE
            PlaybackManager.onError(item)
            playerView1?.visibility = View.GONE
            playerView2?.visibility = View.GONE
        }

        override fun onPositionDiscontinuity(reason: Int) {}

        override fun onSeekProcessed() {}

    }

    /**
     * Sizes shared by every instance and filled once by the first initViews call, the first run of
     * the fullHeight check. With a 1080 px screen width: singleAvatarHeight 675 (5/8),
     * battleAvatarHeight and battleAvatarWidth 540, and fullWidth, fullHeight and
     * singleAvatarWidth 1080.
     */
    companion object {
        private var singleAvatarWidth = 0
        private var battleAvatarWidth = 0
        private var singleAvatarHeight = 0
        private var battleAvatarHeight = 0
        private var fullWidth = 0
        private var fullHeight = 0

    }

    /**
     * Set by startPlayback to the player MediaCache hands out and cleared on detach;
     * PlayerListener, updateProgress and the seek bar read it.
     */
    internal var exoPlayer: SimpleExoPlayer? = null

    @SuppressLint("ClickableViewAccessibility")
    fun initViews(context: Context) {
        inflate(context, R.layout.layout_feed_avatars, this)

        hideHandler = Handler()
        progressHandler = Handler()

        // A zero fullHeight means no instance has measured the screen yet; the editor preview uses
        // a fixed 300x500 size because there is no Activity to measure.
        if (fullHeight == 0) {
            val screenSize = if (isInEditMode) Point(300, 500) else UiUtils.getScreenSize(context as? Activity)
            val screenWidth = screenSize.x
            singleAvatarHeight = screenWidth * 5 / 8
            battleAvatarHeight = screenWidth / 2
            fullWidth = screenWidth
            fullHeight = screenWidth
            singleAvatarWidth = screenWidth
            battleAvatarWidth = battleAvatarHeight
        }

        viewAvatar1.setOnClickListener(avatarClickListener)
        viewAvatar2.setOnClickListener(avatarClickListener)

        ivPlay1.setOnClickListener { v -> handlePlayClick(v) }
        ivPlay2.setOnClickListener { v -> handlePlayClick(v) }

        // A press on a hidden controller panel whose backward button is visible reveals the panels
        // for this item and consumes the event, so that press does not also count as a click.
        containerController1.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN && ivControllerBackward1.visibility == View.VISIBLE && containerController1.visibility != View.VISIBLE) {
                AnalyticsTracker3.trackFeedItemAction(PlayerItemType.PICTURE_AREA_PLAYING)
                showControllers(true)
                true
            } else {
                false
            }
        }

        // Clicking the panel while it is visible hides it at once and cancels the pending
        // auto-hide, so the scheduled hide cannot fire later.
        containerController1.setOnClickListener {
            if (containerController1.visibility == View.VISIBLE) {
                AnalyticsTracker3.trackFeedItemAction(PlayerItemType.PICTURE_AREA_GREY_PLAYING)
                hideHandler?.removeCallbacksAndMessages(null)
                containerController1.visibility = View.INVISIBLE
            }
        }

        containerController2.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN && ivControllerBackward2.visibility == View.VISIBLE && containerController2.visibility != View.VISIBLE) {
                AnalyticsTracker3.trackFeedItemAction(PlayerItemType.PICTURE_AREA_PLAYING)
                showControllers(false)
                true
            } else {
                false
            }
        }

        containerController2.setOnClickListener {
            if (containerController2.visibility == View.VISIBLE) {
                AnalyticsTracker3.trackFeedItemAction(PlayerItemType.PICTURE_AREA_GREY_PLAYING)
                hideHandler?.removeCallbacksAndMessages(null)
                containerController2.visibility = View.INVISIBLE
            }
        }

        // Both panel play buttons and the two cross-panel buttons all go through handlePlayClick,
        // which tells them apart by view id.
        ivControllerPlay1.setOnClickListener { v -> handlePlayClick(v) }
        ivControllerPlay2.setOnClickListener { v -> handlePlayClick(v) }

        ivControllerBackward2.setOnClickListener { v -> handlePlayClick(v) }
        ivControllerForward1.setOnClickListener { v -> handlePlayClick(v) }

        // Only user drags seek. Audio seeks through PlaybackManager; video seeks the ExoPlayer
        // only while it is READY or BUFFERING.
        seekBarFeedPlayback.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return

                if (!getIsFeedVideo()) {
                    PlaybackManager.seekTo(progress)
                } else {
                    if (exoPlayer?.playbackState != Player.STATE_READY && exoPlayer?.playbackState != Player.STATE_BUFFERING) return
                    // Moving lastPosition to the seek target keeps updatePlayCounter from counting
                    // the jump as played time. Without it, a 30 s forward seek would add 30 000 ms
                    // to playedMs and count a play at once.
                    lastPosition = progress
                    exoPlayer?.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Raises the seek bar and spinner above sibling views with lower elevation, such as the
        // avatar containers brought to the front during animations.
        ViewCompat.setElevation(seekBarFeedPlayback, 2f)
        ViewCompat.setElevation(includedProgress, 2f)

        tvRecommendationTop.setOnClickListener(RecommendedTipClickListener)
    }

    /**
     * Called from updateProgress every poll during video playback. playedMs grows by the change in
     * position since the last call, and counting is skipped when duration is under 100. A play
     * counts once after more than 20 s played, or, for items shorter than 20 s, after more than 75
     * %: with duration 15 000, playedMs 11 300 gives 0.753 and counts.
     */
    internal fun updatePlayCounter(position: Int, duration: Int) {
        val delta = position - lastPosition
        lastPosition = position
        playedMs += delta
        if (duration < 100) {
            // too short audio to count
            return
        }
        if (!playAttempted) {
            Logger.d("play counter: attempt")
            playAttempted = true
            PlayCounterTracker.trackPlayAttempt(playerListener.item)
        }
        if (!playCounted && (playedMs > 20_000 || duration < 20_000 && 1f * playedMs / duration > 0.75f)) {
            // over 20 seconds played, or over 75% of a track shorter than 20 seconds
            Logger.d("play counter: actual")
            playCounted = true
            PlayCounterTracker.trackPlay(playerListener.item)
        }
    }

    /**
     * Selecting one large play button clears the other, so at most one of ivPlay1 and ivPlay2
     * shows as playing; pausing only clears the given view.
     */
    internal fun updatePlayButtons(v: View, play: Boolean) {
        v.isSelected = play
        if (play) {
            when (v.id) {
                ivPlay1.id -> ivPlay2.isSelected = false
                ivPlay2.id -> ivPlay1.isSelected = false
            }
        }
    }

    /**
     * Shows the PlayerView for the item's panel and hides the other one in a battle; controllers
     * are shown too and, through showControllers, hide again after 2 seconds.
     */
    fun showPlayerFor(item: PlaybackItem?) {
        if (item?.isBattle == true) {
            if (item.battleWrapper?.battleTrackIndex == 0) {
                ensurePlayerView(true)
                playerView1?.visibility = View.VISIBLE
                showControllers(true)
                playerView2?.visibility = View.GONE
            } else {
                ensurePlayerView(false)
                playerView2?.visibility = View.VISIBLE
                showControllers(false)
                playerView1?.visibility = View.GONE
            }
        } else {
            ensurePlayerView(true)
            playerView1?.visibility = View.VISIBLE
            showControllers(true)
        }

    }

    /**
     * Creates a zoom-cropping PlayerView without ExoPlayer's own controls on first use; a
     * container that already has a child keeps its view, so each panel gets at most one.
     */
    private fun ensurePlayerView(first: Boolean) {
        val container = findViewById<FrameLayout>(if (first) R.id.containerExoPlayerView1 else R.id.containerExoPlayerView2)

        container.let { containerView ->
            if (containerView.childCount > 0) {
                return@let
            }
            val playerView = PlayerView(context)
            playerView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            playerView.useController = false
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            containerView.addView(playerView)
            if (first) {
                playerView1 = playerView
            } else {
                playerView2 = playerView
            }
        }
    }

    /**
     * end() jumps to the final sizes and runs the end listener, which clears the animator field.
     */
    fun cancelAnimation() {
        animator?.end()
    }

    /**
     * Grows the view and the chosen panel (first picks containerAvatarOne) to full size, and in a
     * battle shrinks the other panel toward battle size. An expand already running is left alone;
     * a running collapse is cancelled, which also runs its end listener.
     */
    fun expandAvatars(animate: Boolean, first: Boolean) {
        if (animator != null) {
            if (animatingExpand) {
                return
            }
            animator?.cancel()
        }

        val viewToExpand = if (feed is Battle) {
            findViewById<FrameLayout>(if (first) R.id.containerAvatarOne else R.id.containerAvatarTwo)
        } else {
            containerAvatarOne
        }
        val secondContainer = if (feed is Battle) {
            findViewById<FrameLayout>(if (first) R.id.containerAvatarTwo else R.id.containerAvatarOne)
        } else null

        // Sets the target sizes directly: the view and the chosen container become fullWidth x
        // fullHeight, the other container the collapsed size, and the seek bar is shown fully
        // opaque.
        if (!animate) {
            val params = layoutParams
            val params1 = containerAvatarOne.layoutParams
            val params2 = containerAvatarTwo.layoutParams

            params.height = fullHeight
            viewToExpand.alpha = 1.0f

            val desW = if (feed is Battle) battleAvatarWidth else singleAvatarWidth
            val desH = if (feed is Battle) battleAvatarHeight else singleAvatarHeight
            if (first) {
                params1.width = fullWidth
                params1.height = fullHeight
                params2.width = desW
                params2.height = desH
            } else {
                params1.width = desW
                params1.height = desH
                params2.width = fullWidth
                params2.height = fullHeight
            }
            viewToExpand.bringToFront()
            ivPin.bringToFront()
            tvRecommendationTop.bringToFront()
            seekBarFeedPlayback.alpha = 1.0f
            seekBarFeedPlayback.visibility = View.VISIBLE

        } else {
            // Start values for the animation: the chosen panel grows by w1Diff and h1Diff, and the
            // other panel shrinks by w2Diff and h2Diff toward the battle size.
            val h = this.height
            val h1Init = viewToExpand.height
            val h1Diff = fullHeight - h1Init
            val w1Init = viewToExpand.width
            val w1Diff = fullWidth - w1Init
            val w2Init = secondContainer?.width ?: 0
            val w2Diff = w2Init - battleAvatarWidth

            val h2Init = secondContainer?.height ?: 0
            val h2Diff = h2Init - battleAvatarHeight

            Logger.d("anim: first %b, h1Init %d, h1Diff %d", first, h1Init, h1Diff)
            viewToExpand.bringToFront()
            ivPin.bringToFront()
            tvRecommendationTop.bringToFront()

            // The view and the chosen panel already have full height, so there is nothing to
            // animate.
            if (h == fullHeight && h1Init == fullHeight) {
                animator = null
                return
            }
            val hMin = Math.min(h, h1Init)
            Logger.d(
                    "anim: w1Init %d, w1Diff %d, h2Init %d, h2Diff %d, w2Init %d, w2Diff %d",
                    w1Init, w1Diff, h2Init, h2Diff, w2Init, w2Diff)

            // The seek bar starts transparent unless the view is already full height, then fades
            // in with the animation fraction.
            seekBarFeedPlayback.alpha = if (fullHeight == h) 1.0f else 0.0f
            seekBarFeedPlayback.visibility = View.VISIBLE
            // The animation runs from the smaller of the two heights up to fullHeight. With h=540,
            // h1Init=540 and fullHeight=1080 it runs 540 to 1080 over 500 ms.
            animator = ValueAnimator.ofInt(hMin, fullHeight)
            animatingExpand = true
            animator?.addUpdateListener { valueAnimator ->
                val v = valueAnimator.animatedValue as Int
                // Math.max keeps heights and alpha from ever dropping during the expand, even when
                // a container started taller than the animated value.
                layoutParams.height = Math.max(layoutParams.height, v)
                seekBarFeedPlayback.alpha = Math.max(seekBarFeedPlayback.alpha, valueAnimator.animatedFraction)

                with(viewToExpand.layoutParams) {
                    height = Math.max(height, v)
                    // Width moves linearly with the fraction: w1Init 540 with w1Diff 540 gives 810
                    // at the halfway point.
                    width = w1Init + (w1Diff * valueAnimator.animatedFraction).toInt()
                    viewToExpand.alpha = Math.max(viewToExpand.alpha, valueAnimator.animatedFraction.toFloat())
                    viewToExpand.layoutParams = this
                }
                if (secondContainer != null) {
                    with(secondContainer.layoutParams) {
                        // The second panel shrinks and fades, but its size never goes below the
                        // battle size, and its alpha only decreases.
                        width = Math.max(battleAvatarWidth, w2Init - (w2Diff * valueAnimator.animatedFraction).toInt())
                        height = Math.max(battleAvatarHeight, h2Init - (h2Diff * valueAnimator.animatedFraction).toInt())
                        secondContainer.alpha = Math.min(secondContainer.alpha, (1 - valueAnimator.animatedFraction).toFloat())
                        secondContainer.layoutParams = this
                    }
                }
            }
            animator?.addListener(object : AnimatorListenerAdapter() {
                // Clears the listeners and the animator field so the next expand or collapse
                // starts fresh; this also runs when the animation is cancelled or ended early.
                override fun onAnimationEnd(animation: Animator) {
                    animator?.removeAllListeners()
                    animator?.removeAllUpdateListeners()
                    seekBarFeedPlayback.visibility = View.VISIBLE
                    animator = null
                }
            })
            animator?.duration = 500
            if (animate) {
                // Controllers for the expanded panel appear together with the animation.
                animator?.start()
                showControllers(first)
            } else {
                animator?.end()
            }
        }
    }

    /**
     * With a target user set, the opponent is the track's author when the profile belongs to that
     * target, and the target user otherwise; with no target user, the track's author.
     */
    fun getInviteOpponent(invite: Invite, profileUserId: Int): User? {
        val opponent: User?
        if (invite.targetUser != null) {
            if (profileUserId == invite.targetUser?.userId) {
                opponent = invite.track?.user
            } else {
                opponent = invite.targetUser
            }
        } else {
            opponent = invite.track?.user
        }
        return opponent
    }

    /**
     * Reports whether the bound item is video. An Invite must have a track here, because the
     * non-null assertion throws otherwise; any other feed type counts as not video.
     */
    fun getIsFeedVideo(): Boolean {
        var imFeedVideo = false
        val currentFeed = feed
        if (currentFeed is Battle) {
            imFeedVideo = currentFeed.isVideo
        } else if (currentFeed is Track) {
            imFeedVideo = currentFeed.isVideo
        } else if (currentFeed is Invite) {
            imFeedVideo = currentFeed.track!!.isVideo
        }
        return imFeedVideo
    }

    /**
     * Shrinks the view and both panels back to their resting size (battle or single). A collapse
     * already running is left alone; a running expand is cancelled.
     */
    fun collapseAvatars(animate: Boolean) {
        if (animator != null) {
            if (!animatingExpand) {
                return
            }
            animator?.cancel()
        }

        // Sets the resting sizes directly, restores both panels' alpha and hides the seek bar. For
        // a 1080 px single track the view and panel become 1080 wide by 675 high.
        if (!animate) {
            val params = layoutParams
            val params1 = containerAvatarOne.layoutParams
            val params2 = containerAvatarTwo.layoutParams
            containerAvatarOne.alpha = 1f
            containerAvatarTwo.alpha = 1f

            val desW = if (feed is Battle) battleAvatarWidth else singleAvatarWidth
            val desH = if (feed is Battle) battleAvatarHeight else singleAvatarHeight
            params.height = desH
            params1.width = desW
            params1.height = desH
            params2.width = desW
            params2.height = desH

            seekBarFeedPlayback.alpha = 0.0f
            seekBarFeedPlayback.visibility = View.GONE
        } else {
            val desW = if (feed is Battle) battleAvatarWidth else singleAvatarWidth
            val desH = if (feed is Battle) battleAvatarHeight else singleAvatarHeight
            val h = this.height
            val viewFirst = findViewById<FrameLayout>(R.id.containerAvatarOne)
            val view2 = if (feed is Battle) findViewById<FrameLayout>(R.id.containerAvatarTwo) else null

            val w1Init = viewFirst.width
            val w1Diff = w1Init - desW
            val h1Init = viewFirst.height

            val w2Init = view2?.width ?: 0
            val w2Diff = if (view2 != null) w2Init - desW else 0
            val h2Init = view2?.height ?: 0

            // Already at resting height, so nothing is animated.
            if (h == desH && h1Init == desH && (view2 == null || h2Init == desH)) {
                animator = null
                return
            }

            // The animation starts from the tallest of the view and the panels and runs down to
            // desH.
            var hMin = Math.max(h, h1Init)
            if (view2 != null) {
                hMin = Math.max(hMin, h2Init)
            }

            Logger.d(
                    "anim min: h %d, desW %d, desH %d, h1Init %d, w1Init %d, w1Diff %d, w2Init %d, w2Diff %d",
                    h, desW, desH, h1Init, w1Init, w1Diff, w2Init, w2Diff)

            animator = ValueAnimator.ofInt(hMin, desH)
            animatingExpand = false
            animator?.addUpdateListener { valueAnimator ->
                val v = valueAnimator.animatedValue as Int
                // Math.min keeps heights shrinking, and the panels' alpha only rises back toward
                // 1, undoing the fade applied by expandAvatars.
                layoutParams.height = Math.min(layoutParams.height, v)
                seekBarFeedPlayback.alpha = Math.min(seekBarFeedPlayback.alpha, (1 - valueAnimator.animatedFraction).toFloat())

                with(viewFirst.layoutParams) {
                    height = Math.min(height, v)
                    // Width moves toward desW and is clamped there: w1Init 1080 with desW 540
                    // gives 810 halfway.
                    width = Math.max(desW, w1Init - (w1Diff * valueAnimator.animatedFraction).toInt())
                    viewFirst.alpha = Math.max(viewFirst.alpha, valueAnimator.animatedFraction.toFloat())
                    viewFirst.layoutParams = this
                }

                if (view2 != null) {
                    with(view2.layoutParams) {
                        height = Math.min(height, v)
                        width = Math.max(desW, w2Init - (w2Diff * valueAnimator.animatedFraction).toInt())
                        view2.alpha = Math.max(view2.alpha, valueAnimator.animatedFraction.toFloat())
                        view2.layoutParams = this
                    }
                }
            }
            animator?.addListener(object : AnimatorListenerAdapter() {
                // Clears the animator and hides the seek bar when the collapse finishes or is
                // cancelled.
                override fun onAnimationEnd(animation: Animator) {
                    animator!!.removeAllUpdateListeners()
                    animator!!.removeAllListeners()
                    seekBarFeedPlayback.visibility = View.GONE
                    animator = null
                }
            })
            animator?.duration = 500
            if (animate) {
                animator?.start()
            } else {
                animator?.end()
            }
        }
    }

    /**
     * Maps the tapped view to a playback item. In a battle, panel 1's play button and panel 2's
     * backward button pick track 0, while panel 2's play button and panel 1's forward button pick
     * track 1. Video goes to startPlayback and audio to togglePlayback.
     */
    internal fun handlePlayClick(view: View) {
        // Analytics runs first because it reads the button's selection before playback changes it.
        trackPlayClick(view)

        val feed = feed ?: return

        var play = false
        var back = false
        var url: String? = null
        var item: PlaybackItem? = null
        var video = false
        var playButton: ImageView? = null

        if (feed is Battle) {
            when (view.id) {
                ivPlay1.id, ivControllerBackward2.id, ivControllerPlay1.id -> {
                    item = PlaybackItem(feed, 0)
                    video = feed.tracks[0].isVideo
                    url = feed.tracks[0].url
                    playButton = ivControllerPlay1
                    // The cross-panel buttons set back, which forces play and a fresh prepare even
                    // if that track is already current.
                    back = view.id == ivControllerBackward2.id
                    if (view.id == ivPlay1.id) {
                        ivPlay1.visibility = View.GONE
                    }
                }
                ivPlay2.id, ivControllerForward1.id, ivControllerPlay2.id -> {
                    item = PlaybackItem(feed, 1)
                    video = feed.tracks.get(1).isVideo
                    url = feed.tracks.get(1).url
                    playButton = ivControllerPlay2
                    back = view.id == ivControllerForward1.id
                    if (view.id == ivPlay2.id) {
                        ivPlay2.visibility = View.GONE
                    }
                }
            }
        } else {
            if (feed is Track) {
                url = feed.url
                video = feed.isVideo
                item = PlaybackItem(feed)
                playButton = ivControllerPlay1
                if (view.id == ivPlay1.id) {
                    ivPlay1.visibility = View.GONE
                }
            } else if (feed is Invite) {
                // A blind invite can only be played by the author of its track; with no track or
                // another author's track, a warning toast is shown and nothing plays.
                if (feed.isBlind) {
                    val targetTrack = feed.track
                    if (targetTrack == null) {
                        // No track added yet
                        ToastHelper.show(R.string.invite_blind_playback_incoming_warn, false)
                        return
                    } else if (targetTrack.user?.userId != UserSession.getUserId()) {
                        // Not the current user's track
                        ToastHelper.show(R.string.invite_blind_playback_incoming_warn, false)
                        return
                    } else {
                        // Valid: my track
                    }
                }
                url = feed.track?.url
                video = feed.track?.isVideo ?: false
                item = feed.let { PlaybackItem(it) }
                playButton = ivControllerPlay1
                if (view.id == ivPlay1.id) {
                    ivPlay1.visibility = View.GONE
                }
            }
        }

        // Feed types not handled above, such as LocalTrack, never set a play button and end here.
        if (playButton == null) {
            return
        }

        // A tap on the item that is already playing pauses it; any other tap, and any back tap,
        // plays.
        if (back || !PlaybackManager.isPlayingItem(item)) {
            play = true
        }

        if (video) {
            // A video needs a non-empty URL and an item; otherwise the tap does nothing.
            if (TextUtils.isEmpty(url) || item == null) {
                return
            }
            startPlayback(item, play, back)
            playButton.isSelected = play
        } else {
            togglePlayback(playButton, play, item)
        }

    }

    /**
     * Shows the chosen controller panel and replaces any pending hide with a new one that runs
     * HideLayoutRunnable after 2 seconds.
     */
    fun showControllers(first: Boolean) {
        val viewToShow = findViewById<RelativeLayout>(
                if (first) R.id.containerController1 else R.id.containerController2)
        viewToShow.visibility = View.VISIBLE

        hideHandler?.removeCallbacksAndMessages(null)
        hideHandler?.postDelayed(HideLayoutRunnable(viewToShow), 2000L)
    }

    /**
     * Updates once and reposts itself every 10 ms. Removing earlier callbacks first means repeated
     * calls keep a single loop, which stops only when progressHandler callbacks are removed.
     */
    fun restartProgressTimer() {
        progressHandler?.removeCallbacksAndMessages(null)
        updateProgress()
        progressHandler?.postDelayed({ restartProgressTimer() }, 10)
    }

    fun performPlayClick() {
        ivPlay1.performClick()
    }

    /**
     * Audio path: cancels pending MediaCache work, then plays the item through PlaybackManager or
     * pauses it. Switching to a different item hides both controller panels before play starts.
     */
    fun togglePlayback(view: View, play: Boolean, item: PlaybackItem?) {
        MediaCache.cancelPending()
        if (play) {
            if (item != null) {
                if (item != PlaybackManager.currentItem) {
                    containerController1.visibility = View.INVISIBLE
                    containerController2.visibility = View.INVISIBLE
                }
                PlaybackManager.playItem(item)
            }
        } else {
            PlaybackManager.pause()
        }
        updatePlayButtons(view, play)
    }

    /**
     * Video path. PlaybackManager is paused and MediaCache.ensureState runs before anything else,
     * even for a null item or a pause.
     */
    fun startPlayback(item: PlaybackItem?, play: Boolean, forceUpdate: Boolean) {
        PlaybackManager.pause(false)

        MediaCache.ensureState(exoPlayer)
        if (item == null) {
            return
        }

        if (play) {
            // Fast path: the same item is prepared and paused, so it resumes without preparing
            // again, unless forceUpdate asks for a new prepare.
            if (!forceUpdate && item == playerListener.item && exoPlayer?.playbackState == Player.STATE_READY && exoPlayer?.playWhenReady == false) {
                exoPlayer?.playWhenReady = true
                return
            }

            // The listener leaves the previous player before the new one is fetched, so events
            // from the old player stop reaching this view.
            MediaCache.removeListener(exoPlayer, playerListener)
            val player = MediaCache.getPlayer(context)
            if (player != null) {
                player.addListener(playerListener)
                // Prepared with playWhenReady false. PlayerListener turns it on at the first
                // STATE_READY, once a PlayerView holds the player.
                player.playWhenReady = false
                PlaybackManager.onPreparing(item)
                val url: String? = item.remoteUrl
                // owned is true when the track's author is the signed-in user; it is passed to
                // MediaCache.prepare.
                val owned: Boolean = item.trackWrapper?.track?.user?.userId == UserSession.getUserId()
                playerListener.item = item
                MediaCache.prepare(player, url, owned, playerListener)
            }
            // Stored even when MediaCache returned null, which leaves this view without a player.
            exoPlayer = player
        } else {
            // Pausing only applies to a player that is ready and currently playing.
            if (exoPlayer?.playbackState == Player.STATE_READY && exoPlayer?.playWhenReady == true) {
                exoPlayer?.playWhenReady = false
            }
        }
    }

    /**
     * Clears both avatars and stops the auto-hide and progress loops.
     */
    fun releaseViews() {
        viewAvatar1.clearAvatar()
        viewAvatar2.clearAvatar()
        hideHandler?.removeCallbacksAndMessages(null)
        progressHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Binds a battle: first the playback-dependent state, then, unless noPureUpdate is set,
     * content such as avatars, skins, names and buttons. A battle without two tracks returns
     * before any view changes.
     */
    internal fun bindBattle(battle: Battle, noPureUpdate: Boolean, showSkin: Boolean, skin: Skin?) {
        val track1 = battle.tracks.getOrNull(0)
        val track2 = battle.tracks.getOrNull(1)

        if (track1 == null || track2 == null) {
            return
        }

        val playingIndex = PlaybackManager.getPlayingIndex(battle)
        // Not in playback: both panels go to their idle state and the hide and progress loops
        // stop.
        if (playingIndex == -1) {
            viewAvatar1.isSelected = false
            ivPlay1.isSelected = false
            viewAvatar2.isSelected = false
            ivPlay2.isSelected = false
            ivPlay1.visibility = View.VISIBLE
            ivPlay2.visibility = View.VISIBLE
            containerController1.visibility = View.GONE
            containerController2.visibility = View.GONE
            includedProgress.visibility = View.GONE
            hideHandler?.removeCallbacksAndMessages(null)
            progressHandler?.removeCallbacksAndMessages(null)
        } else {
            ivPlay1.visibility = View.GONE
            ivPlay2.visibility = View.GONE
            // While PlaybackManager.isInit is true, only the spinner shows and the controllers
            // wait, invisible.
            if (PlaybackManager.isInit) {
                includedProgress.visibility = View.VISIBLE
                containerController1.visibility = View.INVISIBLE
                containerController2.visibility = View.INVISIBLE
            } else {
                includedProgress.visibility = View.GONE
                // Playing panel: selected, with controllers that auto-hide and the progress loop
                // running. Paused panel: controllers stay visible, the loops stop and progress is
                // drawn once.
                if (playingIndex == 0) {
                    if (PlaybackManager.isPlaying) {
                        viewAvatar1.isSelected = true
                        ivControllerPlay1.isSelected = true
                        showControllers(true)
                        restartProgressTimer()
                    } else {
                        viewAvatar1.isSelected = false
                        ivControllerPlay1.isSelected = false
                        containerController1.visibility = View.VISIBLE
                        hideHandler?.removeCallbacksAndMessages(null)
                        progressHandler?.removeCallbacksAndMessages(null)
                        updateProgress()
                    }
                }
                if (playingIndex == 1) {
                    if (PlaybackManager.isPlaying) {
                        viewAvatar2.setSelected(true)
                        ivControllerPlay2.setSelected(true)
                        showControllers(false)
                        restartProgressTimer()
                    } else {
                        viewAvatar2.setSelected(false)
                        ivControllerPlay2.setSelected(false)
                        containerController2.visibility = View.VISIBLE
                        hideHandler?.removeCallbacksAndMessages(null)
                        progressHandler?.removeCallbacksAndMessages(null)
                        updateProgress()
                    }
                }
            }
        }

        // The winner badge appears only on a finished battle, and only on the panel whose number
        // matches winner (1 or 2).
        viewAvatar1.setWinnerBadgeVisible(battle.isFinished && battle.winner == 1)
        viewAvatar2.setWinnerBadgeVisible(battle.isFinished && battle.winner == 2)

        // Playback-only rebinds, as from rebindFeed, stop here and leave the content untouched.
        if (noPureUpdate) {
            return
        }

        // Only the cross-panel buttons are enabled: forward on panel 1 and backward on panel 2.
        ivControllerForward1.isEnabled = true
        ivControllerBackward1.isEnabled = false
        ivControllerForward2.isEnabled = false
        ivControllerBackward2.isEnabled = true
        viewAvatar2.setVisibility(View.VISIBLE)
        if (battle.isVideo) {
            ivVideo1.visibility = View.VISIBLE
            ivVideo2.visibility = View.VISIBLE
        } else {
            ivVideo1.visibility = View.GONE
            ivVideo2.visibility = View.GONE
        }

        val author1 = track1.user
        val author2 = track2.user

        if (author1 == null || author2 == null) {
            return
        }

        viewAvatar1.loadTrackAvatar(track1, false, battle.isFeat, true)
        viewAvatar2.loadTrackAvatar(track2, false, battle.isFeat, false)

        if (showSkin) {
            var skinForSkin: Skin?
            var skinSecondForSkin: Skin? = null

            // When the logged-in user is one of the authors, the passed skin replaces that
            // author's own skin; every other panel uses its author's skin.
            if (skin != null && UserSession.isLoggedIn()) {
                if (UserSession.getUserId() == author1.userId) {
                    skinForSkin = skin
                    skinSecondForSkin = author2.skin
                } else if (UserSession.getUserId() == author2.userId) {
                    skinForSkin = author1.skin
                    skinSecondForSkin = skin
                } else {
                    skinForSkin = author1.skin
                    skinSecondForSkin = author2.skin
                }

            } else {
                skinForSkin = author1.skin
                skinSecondForSkin = author2.skin
            }

            val skinUrl = ImageLoader.addDensitySuffix(if (skinForSkin != null) skinForSkin.url else null)
            val skinUrl2 = ImageLoader.addDensitySuffix(if (skinSecondForSkin != null) skinSecondForSkin.url else null)

            viewAvatar1.setBadgeSkin(skinUrl)
            viewAvatar2.setBadgeSkin(skinUrl2)
        }

        containerAvatarTwo.setVisibility(View.VISIBLE)

        // An empty recommendation makes the label INVISIBLE, so it keeps its space in the battle
        // layout.
        tvRecommendationTop.setVisibility(if (!TextUtils.isEmpty(battle.recommendation)) View.VISIBLE else View.INVISIBLE)
        tvRecommendationTop.setText(battle.recommendation)

        tvTrackName1.setText(track1.name)
        tvTrackName1.setVisibility(View.VISIBLE)
        tvTrackName2.setText(track2.name)
        tvTrackName2.setVisibility(View.VISIBLE)
    }

    /**
     * Moves the seek bar to the current position. Video reads the ExoPlayer and feeds the play
     * counter; audio reads PlaybackManager. An invite without a track, or any other feed type,
     * leaves the seek bar unchanged.
     */
    internal fun updateProgress() {
        val duration: Int
        val position: Int
        val feed = feed
        val video = when (feed) {
            is Battle -> feed.isVideo
            is Track -> feed.isVideo
            is Invite -> feed.track?.isVideo ?: return
            else -> return
        }
        if (video) {
            val player = exoPlayer
            if (player != null) {
                position = player.currentPosition.toInt()
                duration = player.duration.toInt()
                updatePlayCounter(position, duration)
            } else {
                position = 0
                duration = 0
            }
        } else {
            position = PlaybackManager.position
            duration = PlaybackManager.duration
        }
        // max changes only when the duration does, so the 10 ms polling does not reset it on every
        // call.
        if (seekBarFeedPlayback.max != duration) {
            seekBarFeedPlayback.max = duration
        }
        seekBarFeedPlayback.progress = position
    }

    /**
     * Single-track version of bindBattle with one panel; a pinned track also shows the pin icon,
     * which is wired to PinDescriptionClickListener.
     */
    fun bindTrack(track: Track, noPureUpdate: Boolean, showSkin: Boolean, skin: Skin?) {
        val playingIndex = PlaybackManager.getPlayingIndex(track)
        if (playingIndex == -1) {
            viewAvatar1.isSelected = false
            ivPlay1.isSelected = false
            ivPlay1.visibility = View.VISIBLE
            containerController1.visibility = View.GONE
            includedProgress.visibility = View.GONE
            hideHandler?.removeCallbacksAndMessages(null)
            progressHandler?.removeCallbacksAndMessages(null)
        } else {
            ivPlay1.visibility = View.GONE
            // While PlaybackManager.isInit is true, the spinner shows and the controllers of the
            // first panel wait, invisible.
            if (PlaybackManager.isInit) {
                includedProgress.visibility = View.VISIBLE
                if (playingIndex == 0) {
                    containerController1.visibility = View.INVISIBLE
                }
            } else {
                includedProgress.visibility = View.GONE
                if (playingIndex == 0) {
                    if (PlaybackManager.isPlaying) {
                        viewAvatar1.isSelected = true
                        ivControllerPlay1.isSelected = true
                        showControllers(true)
                        restartProgressTimer()
                    } else {
                        viewAvatar1.isSelected = false
                        ivControllerPlay1.isSelected = false
                        containerController1.visibility = View.VISIBLE
                        hideHandler?.removeCallbacksAndMessages(null)
                        progressHandler?.removeCallbacksAndMessages(null)
                        updateProgress()
                    }
                }
            }
        }

        ivPin.visibility = if (track.isPinned) View.VISIBLE else View.GONE
        ivPin.setOnClickListener(PinDescriptionClickListener)

        if (noPureUpdate) {
            return
        }

        ivControllerForward1.isEnabled = false
        ivControllerBackward1.isEnabled = false
        if (track.isVideo) {
            ivVideo1.visibility = View.VISIBLE
        } else {
            ivVideo1.visibility = View.GONE
        }

        viewAvatar1.setWinnerBadgeVisible(false)
        containerAvatarTwo.setVisibility(View.GONE)

        val user = track.user
        viewAvatar1.loadTrackAvatar(track)

        if (showSkin) {
            // The passed skin is used only when the logged-in user is this track's author;
            // otherwise the author's own skin is used.
            val skinForSkinUrl = if (skin != null && UserSession.isLoggedIn()) {
                if (user != null && user.userId == UserSession.getUserId()) {
                    skin
                } else {
                    user?.skin
                }
            } else {
                user?.skin
            }
            val skinUrl = ImageLoader.addDensitySuffix(if (skinForSkinUrl != null) skinForSkinUrl.url else null)
            viewAvatar1.setBadgeSkin(skinUrl)
        }

        // Unlike battles, an empty recommendation here is GONE and frees its space.
        tvRecommendationTop.setVisibility(if (!TextUtils.isEmpty(track.recommendation)) View.VISIBLE else View.GONE)
        tvRecommendationTop.setText(track.recommendation)

        tvTrackName1.setText(track.name)
        tvTrackName1.setVisibility(View.VISIBLE)
    }

    /**
     * Entry point for binding. updatePlayback is passed on as noPureUpdate, so true refreshes only
     * playback state. Before the first layout, with a panel width of 0, sizing runs without
     * animation.
     */
    fun bindFeed(feed: Feed?, updatePlayback: Boolean, animate: Boolean, needUpdateBadge: Boolean, inviteSkin: Skin?, vararg userProfileId: Int) {
        Logger.d("anim: update playback=%b, animate=%b", updatePlayback, animate)
        this.feed = feed
        if (containerAvatarOne.width == 0) {
            layoutForFeed(feed, false)
        } else {
            layoutForFeed(feed, animate)
        }
        if (feed is Battle) {
            bindBattle(feed, updatePlayback, needUpdateBadge, inviteSkin)
        } else if (feed is Track) {
            bindTrack(feed, updatePlayback, needUpdateBadge, inviteSkin)
        } else if (feed is Invite) {
            // An invite is bound only when a profile id is given, and that id is kept for
            // rebindFeed.
            if (userProfileId.isNotEmpty()) {
                lastProfileId = userProfileId[0]
                bindInvite(feed, updatePlayback, lastProfileId)
            }
        } else if (feed is LocalTrack) {
            bindLocalTrack(feed)
        }
    }

    /**
     * Panel sizing follows playback: collapsed when the item is not playing, otherwise expanded
     * toward the playing index (0 means the first panel).
     */
    fun layoutForFeed(feed: Feed?, animate: Boolean) {
        val playingIndex = PlaybackManager.getPlayingIndex(feed)
        if (playingIndex == -1) {
            collapseAvatars(animate)
        } else {
            expandAvatars(animate, playingIndex == 0)
        }
    }

    /**
     * Resting battle layout from the shared sizes: at 1080 px the view is 1080x540 with both
     * panels 540x540.
     */
    fun resetBattleLayout() {
        val params = layoutParams
        params.height = battleAvatarHeight
        params.width = fullWidth

        with(findViewById<FrameLayout>(R.id.containerAvatarOne).layoutParams) {
            height = battleAvatarHeight
            width = battleAvatarWidth
        }

        with(findViewById<FrameLayout>(R.id.containerAvatarTwo).layoutParams) {
            height = battleAvatarHeight
            width = battleAvatarWidth
        }

        findViewById<FrameLayout>(R.id.containerAvatarOne).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.containerAvatarTwo).visibility = View.VISIBLE
    }

    /**
     * Resting single layout: at 1080 px the view is 675 high, the only panel is 1080x675 and the
     * second panel is gone.
     */
    fun resetSingleLayout() {
        val params = this.layoutParams
        params.height = singleAvatarHeight
        params.width = fullWidth

        with(findViewById<FrameLayout>(R.id.containerAvatarOne).layoutParams) {
            height = singleAvatarHeight
            width = singleAvatarWidth
        }
        findViewById<FrameLayout>(R.id.containerAvatarOne).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.containerAvatarTwo).visibility = View.GONE
    }

    fun bindInvite(invite: Invite, noPureUpdate: Boolean, currentProfileUserId: Int) {
        val track = invite.track
        // The playing index is looked up for the invite's track, which may be null.
        val playingIndex = PlaybackManager.getPlayingIndex(track)
        if (playingIndex == -1) {
            viewAvatar1.setSelected(false)
            ivPlay1.setSelected(false)

            ivPlay1.setVisibility(View.VISIBLE)
            containerController1.setVisibility(View.GONE)
            includedProgress.setVisibility(View.GONE)
            hideHandler?.removeCallbacksAndMessages(null)
            progressHandler?.removeCallbacksAndMessages(null)
        } else {
            ivPlay1.setVisibility(View.GONE)
            includedProgress.setVisibility(View.GONE)
            if (playingIndex == 0) {
                if (PlaybackManager.isPlaying) {
                    viewAvatar1.setSelected(true)
                    ivControllerPlay1.setSelected(true)
                    showControllers(true)
                    restartProgressTimer()
                } else {
                    viewAvatar1.setSelected(false)
                    ivControllerPlay1.setSelected(false)
                    containerController1.visibility = View.VISIBLE
                    hideHandler?.removeCallbacksAndMessages(null)
                    progressHandler?.removeCallbacksAndMessages(null)
                    updateProgress()
                }
            }
        }

        if (noPureUpdate) {
            return
        }

        ivControllerForward1.isEnabled = false
        ivControllerBackward1.isEnabled = false
        if (track?.isVideo == true) {
            ivVideo1.visibility = View.VISIBLE
            ivVideo2.visibility = View.INVISIBLE
        } else {
            ivVideo1.visibility = View.INVISIBLE
            ivVideo2.visibility = View.INVISIBLE
        }

        viewAvatar1.setWinnerBadgeVisible(false)
        // With no track yet, a placeholder Track carrying the opponent as its user provides the
        // avatar and the name label.
        val ava1TrA: User? = getInviteOpponent(invite, currentProfileUserId)
        val trackTemp = track ?: Track().apply { user = ava1TrA }
        viewAvatar1.loadTrackAvatar(trackTemp)
        containerAvatarTwo.visibility = View.GONE

        tvRecommendationTop.visibility = View.INVISIBLE

        tvTrackName1.text = trackTemp.name
        tvTrackName1.visibility = View.VISIBLE
        tvTrackName2.visibility = View.GONE
    }

    /**
     * Shows a local track by building a temporary Track from its fields and the session user's
     * name and picture. It is always shown as selected and starts the progress loop, whatever the
     * playback state.
     */
    fun bindLocalTrack(track: LocalTrack) {
        val user = User()
        user.displayName = UserSession.getDisplayName()
        user.userpic = UserSession.getUserPic()

        val t = Track()
        t.user = user
        t.imgUrl = track.picPath
        t.comment = track.descr
        t.name = track.name

        ivPlay1.setSelected(PlaybackManager.isPlaying)
        ivPlay1.setVisibility(View.VISIBLE)
        includedProgress.setVisibility(View.GONE)
        viewAvatar1.setSelected(true)
        ivControllerPlay1.setSelected(true)
        restartProgressTimer()

        ivControllerForward1.setEnabled(false)
        ivControllerBackward1.setEnabled(false)
        ivVideo1.visibility = View.GONE
        ivVideo2.visibility = View.GONE

        viewAvatar1.setWinnerBadgeVisible(false)
        viewAvatar1.loadTrackAvatar(t)
        containerAvatarTwo.setVisibility(View.GONE)

        tvRecommendationTop.setVisibility(View.INVISIBLE)

        tvTrackName1.setText(t.name)
        tvTrackName1.setVisibility(View.VISIBLE)
        tvTrackName2.setVisibility(View.GONE)
    }

    /**
     * Playback-only rebind with the stored profile id. The second argument becomes bindFeed's
     * animate flag, and the badge flag is passed as false.
     */
    fun rebindFeed(feed: Feed?, needUpdateBadge: Boolean) {
        bindFeed(feed, true, needUpdateBadge, false, null, lastProfileId)
    }

    /**
     * On detach: animations end, and if this view holds a video player while its feed is playing,
     * PlaybackManager is reset and both panels return to idle. The listener is removed from the
     * player and the loops are stopped, so no posted callbacks run after detach.
     */
    override fun onDetachedFromWindow() {
        Logger.d("anim: detach")
        cancelAnimation()
        playerView1?.visibility = View.GONE
        playerView2?.visibility = View.GONE
        if (exoPlayer != null) {
            if (PlaybackManager.getPlayingIndex(feed) != -1) {
                PlaybackManager.reset()
                ivPlay1.visibility = View.VISIBLE
                ivPlay2.visibility = View.VISIBLE
                containerController1.visibility = View.GONE
                containerController2.visibility = View.GONE
                ivPlay1.isSelected = false
                ivPlay2.isSelected = false
            }
            MediaCache.removeListener(exoPlayer, playerListener)
            exoPlayer = null
        }
        hideHandler?.removeCallbacksAndMessages(null)
        progressHandler?.removeCallbacksAndMessages(null)
        includedProgress.visibility = View.GONE
        super.onDetachedFromWindow()
    }

    /**
     * Runs before playback changes, so a selected play button means the tap is a pause.
     */
    fun trackPlayClick(view: View) {
        val viewId = view.id
        when (viewId) {
            ivPlay1.id -> AnalyticsTracker3.trackFeedItemAction(if (view.isSelected) PlayerItemType.PAUSE else PlayerItemType.PLAY_ICON)
            ivPlay2.id -> AnalyticsTracker3.trackFeedItemAction(if (view.isSelected) PlayerItemType.PAUSE else PlayerItemType.PLAY_ICON)
            ivControllerPlay1.id -> AnalyticsTracker3.trackFeedItemAction(if (view.isSelected) PlayerItemType.PAUSE else PlayerItemType.PLAY_ICON)
            ivControllerPlay2.id -> AnalyticsTracker3.trackFeedItemAction(if (view.isSelected) PlayerItemType.PAUSE else PlayerItemType.PLAY_ICON)
            ivControllerBackward2.id -> AnalyticsTracker3.trackFeedItemAction(PlayerItemType.BACKWARD)
            ivControllerForward1.id -> AnalyticsTracker3.trackFeedItemAction(PlayerItemType.FORWARD)
        }
    }

    /**
     * Placed after every property declaration, so avatarClickListener, playerListener and the
     * other initializers have already run when initViews uses them.
     */
    init {
        initViews(context)
    }

}
