/*
 * Displays one feed entry (a track, an invite or a local track) as a large avatar that plays audio
 * through PlaybackManager or video through an ExoPlayer obtained from MediaCache, and grows or
 * shrinks between a collapsed and an expanded size. bindFeed stores the feed, sizes the view
 * through updateSize, then fills it through bindTrack, bindInvite or bindLocalTrack. Taps go to
 * onPlayClick, which sends audio to togglePlayIcon and video to togglePlayback. PlaybackListener
 * reacts to player states: it attaches a PlayerView on the first ready state and calls rebindFeed
 * on buffering or end. Two Handlers run the timed controls-hiding and progress polling, and
 * onDetachedFromWindow releases the player and cancels both.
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
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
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
import com.zenratra.battleme.v2.ui.view.BigAvatarView

import unnamed.AnalyticsTracker3
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.MediaCache
import unnamed.PlayCounterTracker
import unnamed.PlaybackManager
import unnamed.PlayerItemType
import unnamed.ToastHelper
import androidx.core.view.ViewCompat
import unnamed.UiUtils
import unnamed.UserSession

/**
 * The collapsed and expanded sizes live in the companion object, so every instance shares the
 * sizes computed by the first one created.
 */
class FeedAvatarSingleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The entry currently bound; set only by bindFeed and read by the click handlers,
     * updateProgress and the listener's rebindFeed calls.
     */
    private var feed: Feed? = null
    /**
     * Non-null only while a size animation runs; expandAvatar and collapseAvatar return at once
     * while it is set, and onAnimationEnd sets it back to null.
     */
    private var animator: ValueAnimator? = null
    /**
     * Holds only the HideControlsRunnable, so removeCallbacksAndMessages(null) on it cancels a
     * pending hide without touching progress polling.
     */
    private var controlsHandler: Handler? = null
    /**
     * Holds only the self-reposting progress runnable from restartProgressUpdates; clearing it
     * stops the polling loop.
     */
    private var progressHandler: Handler? = null
    /**
     * Profile id from the last invite bound with a vararg id, passed again by rebindFeed so
     * invites rebind against the same profile.
     */
    private var lastProfileId: Int = 0
    /**
     * ExoPlayer used for video only; null until togglePlayback starts a video and again after
     * detach.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Created lazily by ensurePlayerView the first time a video reaches the ready state.
     */
    private var playerView: PlayerView? = null
    /**
     * A single listener reused for every item this view plays; setItem swaps the item and re-arms
     * its first-ready handling.
     */
    private val playbackListener: PlaybackListener = PlaybackListener()

    /**
     * Sum of position deltas since the first ready state, used by updatePlayCounter to decide
     * whether a play counts.
     */
    private var playedMillis: Long = 0
    /**
     * Position seen at the previous progress tick or seek; the next tick's delta is measured from
     * it.
     */
    private var lastPosition: Int = 0

    /**
     * playCounted and attemptCounted make trackPlay and trackPlayAttempt fire at most once per
     * item, until the first ready state of the next item resets them.
     */
    private var playCounted = false
    private var attemptCounted = false

    /**
     * Index -1 means this feed is not in playback, so a tap starts it as if the big play icon were
     * tapped; otherwise the tap only reveals the controls.
     */
    private val avatarClickListener = View.OnClickListener {
        if (PlaybackManager.getPlayingIndex(feed) == -1) {
            onPlayClick(findViewById(R.id.ivPlay1) as ImageView)
        } else {
            showControls()
        }
    }

    init {
        init(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(context: Context) {
        // Inflating with this as root attaches the layout directly, so the findViewById calls
        // below and everywhere else resolve against this view.
        ViewGroup.inflate(context, R.layout.layout_feed_avatar_single, this)
        controlsHandler = Handler()
        progressHandler = Handler()

        // EXPANDED_HEIGHT is 0 only until the first instance fills the shared sizes. Example: a
        // screen width of 1080 gives a collapsed height of 1080 * 5 / 8 = 675, while the expanded
        // size and both widths are 1080. Edit mode uses a fixed 300x500 point.
        if (EXPANDED_HEIGHT == 0) {
            val point: Point
            if (isInEditMode) {
                point = Point(300, 500)
            } else {
                point = UiUtils.getScreenSize(context as? Activity)
            }
            FeedAvatarSingleView.COLLAPSED_HEIGHT = point.x * 5 / 8
            FeedAvatarSingleView.EXPANDED_WIDTH = point.x
            FeedAvatarSingleView.EXPANDED_HEIGHT = point.x
            FeedAvatarSingleView.COLLAPSED_WIDTH = point.x
        }

        (findViewById(R.id.viewAvatar1) as View).setOnClickListener(avatarClickListener)
        (findViewById(R.id.ivPlay1) as View).setOnClickListener({ onPlayClick(it) })
        (findViewById(R.id.containerController1) as View).setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && (findViewById(R.id.ivControllerBackward1) as View).visibility == View.VISIBLE && (findViewById(R.id.containerController1) as View).visibility != View.VISIBLE) {
                // Returning true on ACTION_DOWN consumes the gesture, so this touch only reveals
                // the controls and does not also reach the container's click listener below.
                AnalyticsTracker3.trackFeedItemAction(PlayerItemType.PICTURE_AREA_PLAYING)
                showControls()
                return@OnTouchListener true
            }
            false
        })
        (findViewById(R.id.containerController1) as View).setOnClickListener({
            // A tap on visible controls hides them at once and cancels the pending timed hide, so
            // that hide cannot fire later.
            if ((findViewById(R.id.containerController1) as View).visibility == View.VISIBLE) {
                AnalyticsTracker3.trackFeedItemAction(PlayerItemType.PICTURE_AREA_GREY_PLAYING)
                controlsHandler?.removeCallbacksAndMessages(null)
                (findViewById(R.id.containerController1) as View).visibility = View.INVISIBLE
            }
        })

        (findViewById(R.id.ivControllerPlay1) as View).setOnClickListener({ onPlayClick(it) })
        (findViewById(R.id.ivControllerForward1) as View).setOnClickListener({ onPlayClick(it) })

        (findViewById(R.id.seekBarFeedPlayback) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags seek; updateProgress sets progress programmatically with fromUser
            // false, so polling never feeds back into a seek.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (!isVideoFeed) {
                        // Audio seeks are handed to PlaybackManager with the raw seek bar value,
                        // which updateProgress keeps in the same units as
                        // PlaybackManager.position.
                        PlaybackManager.seekTo(progress)
                    } else {
                        // seek only while the player is ready (3) or buffering (2)
                        val state = player?.playbackState
                        if (state != 3 && state != 2) {
                            return
                        }
                        // lastPosition moves with the seek, so updatePlayCounter does not count
                        // the jump as listened time. Example: a drag from 5000 to 60000 makes the
                        // next tick's delta roughly 10 instead of 55010.
                        lastPosition = progress
                        player?.seekTo(progress.toLong())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })
        // Elevation keeps the seek bar and the loading indicator drawn above the avatar container,
        // which the expand path brings to the front.
        ViewCompat.setElevation(findViewById(R.id.seekBarFeedPlayback) as View, 2f)
        ViewCompat.setElevation(findViewById(R.id.includedProgress) as View, 2f)
        (findViewById(R.id.tvRecommendationTop) as View).setOnClickListener(RecommendationTipClickListener)
    }

    /**
     * Battles and tracks report their own flag, and an invite reports its track's flag (throwing
     * NullPointerException when the invite has no track); every other feed type counts as audio.
     */
    private val isVideoFeed: Boolean
        get() = when (feed) {
            is Battle -> (feed as Battle).isVideo
            is Track -> (feed as Track).isVideo
            is Invite -> ((feed as Invite).track ?: throw NullPointerException()).isVideo
            else -> false
        }


    /**
     * Decides from the bound feed whether the tap starts or stops playback and which engine
     * handles it. Only Track and Invite set controllerPlayIcon, so any other feed type returns at
     * the null check below without playing anything.
     */
    private fun onPlayClick(view: View) {
        // Analytics is recorded before any check, so taps that are later refused (no feed, blind
        // invite) are still tracked.
        updatePlayIcon(view)
        val feed = feed ?: return

        val remoteUrl: String?
        val isVideo: Boolean
        val item: PlaybackItem?
        var controllerPlayIcon: ImageView? = null
        when (feed) {
            is Track -> {
                remoteUrl = feed.url
                isVideo = feed.isVideo
                item = PlaybackItem(feed)
                controllerPlayIcon = findViewById(R.id.ivControllerPlay1) as ImageView
                // Only a tap on the big play icon hides it; taps arriving from the controller
                // icons leave it as it is.
                if (view.id == (findViewById(R.id.ivPlay1) as ImageView).id) {
                    (findViewById(R.id.ivPlay1) as ImageView).visibility = View.GONE
                }
            }
            is Invite -> {
                val invite = feed
                // blind invites can only be played by the author of the track
                if (invite.isBlind && (invite.track == null || invite.track?.user?.userId != UserSession.getUserId())) {
                    ToastHelper.showToast(R.string.invite_blind_playback_incoming_warn, false)
                    return
                }
                remoteUrl = invite.track?.url
                isVideo = invite.track?.isVideo ?: false
                item = PlaybackItem(feed)
                controllerPlayIcon = findViewById(R.id.ivControllerPlay1) as ImageView
                if (view.id == (findViewById(R.id.ivPlay1) as ImageView).id) {
                    (findViewById(R.id.ivPlay1) as ImageView).visibility = View.GONE
                }
            }
            else -> {
                // Other feed types leave item and controllerPlayIcon null, which ends the method
                // at the next check.
                remoteUrl = null
                isVideo = false
                item = null
            }
        }
        controllerPlayIcon ?: return
        // Whether PlaybackManager reports this item as playing decides the direction: playing
        // means stop, otherwise start.
        val isPlaying = PlaybackManager.isPlayingItem(item)
        if (isVideo) {
            // A video with an empty or null URL is neither started nor stopped, and the controller
            // icon keeps its state.
            if (!TextUtils.isEmpty(remoteUrl) && item != null) {
                togglePlayback(item, !isPlaying, false)
                setViewSelected(controllerPlayIcon, !isPlaying)
            }
        } else {
            // Audio goes through PlaybackManager; item is non-null here because only the Track and
            // Invite branches get this far.
            togglePlayIcon(controllerPlayIcon, !isPlaying, item)
        }
    }

    /**
     * Only records analytics; a play icon that is already selected shows a playing state, so
     * tapping it is logged as PAUSE.
     */
    private fun updatePlayIcon(view: View) {
        if (view === (findViewById(R.id.ivPlay1) as ImageView) || view === (findViewById(R.id.ivControllerPlay1) as ImageView)) {
            val isPlayIconSelected = view.isSelected
            AnalyticsTracker3.trackFeedItemAction(if (isPlayIconSelected) PlayerItemType.PAUSE else PlayerItemType.PLAY_ICON)
        } else if (view === (findViewById(R.id.ivControllerForward1) as ImageView)) {
            AnalyticsTracker3.trackFeedItemAction(PlayerItemType.FORWARD)
        }
    }

    private fun setViewSelected(v: View, isSelected: Boolean) {
        v.isSelected = isSelected
    }

    /**
     * The item argument is not read; the view attaches the PlayerView and then reveals the
     * controls with their timed hide.
     */
    private fun showPlayback(item: PlaybackItem?) {
        ensurePlayerView()
        playerView?.visibility = View.VISIBLE
        showControls()
    }

    /**
     * If the container already has a child, nothing is created, so repeated ready states reuse the
     * same PlayerView.
     */
    private fun ensurePlayerView() {
        val playerContainer = findViewById(R.id.containerExoPlayerView1) as FrameLayout
        if (playerContainer.childCount > 0) return
        playerView = PlayerView(context)
        playerView?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        playerView?.useController = false
        playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        playerContainer.addView(playerView)
    }

    /**
     * Audio path: starting hands the item to PlaybackManager, stopping pauses it, and the icon's
     * selected state follows isStart in both cases.
     */
    private fun togglePlayIcon(playIcon: ImageView, isStart: Boolean, item: PlaybackItem?) {
        MediaCache.init()

        if (isStart) {
            if (item != null) {
                // Starting an item other than PlaybackManager.currentItem hides the controller,
                // which showControls makes visible again later.
                if (item != PlaybackManager.currentItem) {
                    (findViewById(R.id.containerController1) as View).visibility = View.INVISIBLE
                }
                PlaybackManager.playItem(item)
            }
        } else {
            PlaybackManager.pause()
        }
        setViewSelected(playIcon, isStart)
    }

    /**
     * Video path. With force false, a matching item that is ready and paused is just resumed;
     * otherwise the old player is released, a fresh one is prepared, and playback starts later
     * from PlaybackListener.
     */
    private fun togglePlayback(item: PlaybackItem?, isStart: Boolean, force: Boolean) {
        // Audio playback is paused first, so the audio engine and the video player do not play at
        // the same time.
        PlaybackManager.pause(false)
        MediaCache.ensureState(player)

        item ?: return
        if (isStart) {
            // the same item is ready but paused (3 = ready): just resume it
            if (!force && item == playbackListener.item) {
                if (player?.playbackState == 3 && player?.getPlayWhenReady() == false) {
                    player?.setPlayWhenReady(true)
                    return
                }
            }
            // The previous player and this listener are released before a new player is taken, so
            // the listener is not registered on two players.
            MediaCache.release(player, playbackListener)
            val exoPlayer = MediaCache.getPlayer(context)
            exoPlayer?.let {
                exoPlayer.addListener(playbackListener)
                // Playback is not started here. The ready-state branch of the listener attaches
                // the PlayerView first and then calls setPlayWhenReady(true).
                exoPlayer.setPlayWhenReady(false)
                PlaybackManager.onPreparing(item)
                val remoteUrl = item.remoteUrl
                // True when the item's track belongs to the session user; passed to
                // MediaCache.prepare together with the URL.
                val isMy = item.trackWrapper?.track?.user?.userId == UserSession.getUserId()
                val playbackListener = playbackListener
                // setItem runs before prepare, so the first ready state for this item sees
                // firstState true and starts playback.
                playbackListener.setItem(item)
                MediaCache.prepare(exoPlayer, remoteUrl, isMy, playbackListener)
            }
            // Assigned even when MediaCache returned null, which leaves player null and makes
            // updateProgress skip video position reads.
            player = exoPlayer
        } else {
            // Pausing applies only while ready (3) and playing; in any other state the call leaves
            // the player untouched.
            if (player?.playbackState == 3 && player?.getPlayWhenReady() == true) {
                player?.setPlayWhenReady(false)
            }
        }
    }

    /**
     * Clearing first keeps exactly one polling chain; each run updates the seek bar and reposts
     * itself after UPDATE_INTERVAL ms until progressHandler is cleared.
     */
    private fun restartProgressUpdates() {
        progressHandler?.removeCallbacksAndMessages(null)
        updateProgress()
        progressHandler?.postDelayed(object : Runnable {
            override fun run() {
                restartProgressUpdates()
            }
        }, UPDATE_INTERVAL)
    }

    /**
     * Every call makes the controls visible and restarts the full hide countdown of
     * HIDE_CONTROLS_DELAY ms.
     */
    private fun showControls() {
        val containerController = findViewById(R.id.containerController1) as RelativeLayout
        containerController.visibility = View.VISIBLE
        controlsHandler?.removeCallbacksAndMessages(null)
        controlsHandler?.postDelayed(HideControlsRunnable(containerController), HIDE_CONTROLS_DELAY)
    }

    /**
     * Clears the avatar image and cancels the hide timer and progress polling; the player is left
     * as it is.
     */
    fun stopUpdates() {
        (findViewById(R.id.viewAvatar1) as BigAvatarView).clearAvatar()
        controlsHandler?.removeCallbacksAndMessages(null)
        progressHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Ending the animator runs its onAnimationEnd listener, which clears listeners and sets
     * animator to null.
     */
    private fun cancelAnimation() {
        animator?.end()
    }

    /**
     * Entries in playback (index other than -1) are shown expanded, and all others collapsed.
     */
    private fun updateSize(feed: Feed?, animate: Boolean) {
        if (PlaybackManager.getPlayingIndex(feed) == -1) {
            collapseAvatar(animate)
        } else {
            expandAvatar(animate)
        }
    }

    /**
     * Puts this view and the avatar container at the collapsed size without animating; the seek
     * bar and alpha are left unchanged.
     */
    fun resetSize() {
        layoutParams.height = COLLAPSED_HEIGHT
        layoutParams.width = EXPANDED_WIDTH
        (findViewById(R.id.containerAvatarOne) as FrameLayout).layoutParams.height = COLLAPSED_HEIGHT
        (findViewById(R.id.containerAvatarOne) as FrameLayout).layoutParams.width = COLLAPSED_WIDTH
    }

    /**
     * Grows this view and the avatar container to EXPANDED_HEIGHT, and the container to
     * EXPANDED_WIDTH. A running animation blocks a new one.
     */
    private fun expandAvatar(animate: Boolean) {
        if (animator != null) {
            return
        }

        val containerAvatar = findViewById(R.id.containerAvatarOne) as FrameLayout

        if (!animate) {
            layoutParams.height = EXPANDED_HEIGHT
            containerAvatar.alpha = 1.0f
            containerAvatar.layoutParams.width = EXPANDED_WIDTH
            containerAvatar.layoutParams.height = EXPANDED_HEIGHT

            // The container, the pin and the recommendation label are brought to the front so the
            // enlarged avatar does not cover them.
            containerAvatar.bringToFront()
            (findViewById(R.id.ivPin) as View).bringToFront()
            (findViewById(R.id.tvRecommendationTop) as View).bringToFront()
            (findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha = 1.0f
            (findViewById(R.id.seekBarFeedPlayback) as SeekBar).visibility = View.VISIBLE
            return
        }

        // Example: collapsed at 675 x 1080 with shared sizes 1080 gives w1Diff 0 and an animation
        // of heights from 675 up to 1080.
        val height = height
        val h1Init = containerAvatar.height
        val w1Init = containerAvatar.width
        val w1Diff = EXPANDED_WIDTH - w1Init
        containerAvatar.bringToFront()
        (findViewById(R.id.ivPin) as View).bringToFront()
        (findViewById(R.id.tvRecommendationTop) as View).bringToFront()
        // Already at full height, so no animator is created and the seek bar visibility set in the
        // static branch is not applied.
        if (height == EXPANDED_HEIGHT && h1Init == EXPANDED_HEIGHT) {
            animator = null
            return
        }

        // The smaller of the two current heights is the start value, so whichever part is behind
        // catches up.
        val min = Math.min(height, h1Init)
        Logger.debug("anim: w1Init " + w1Init + ", w1Diff " + w1Diff)

        (findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha = if (EXPANDED_HEIGHT == height) 1.0f else 0.0f
        (findViewById(R.id.seekBarFeedPlayback) as SeekBar).visibility = View.VISIBLE

        // Animates a plain int height over 500 ms; the update listener applies it to both layouts.
        val a = ValueAnimator.ofInt(min, EXPANDED_HEIGHT)
        animator = a
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val height = animation.animatedValue as Int
                val params = layoutParams
                // Taking the max keeps each height from ever shrinking during expansion, even if a
                // start value was below the current height.
                params.height = Math.max(params.height, height)
                (findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha = Math.max((findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha, animation.animatedFraction)

                val params1 = containerAvatar.layoutParams
                params1.height = Math.max(params1.height, height)
                // The width grows linearly with the fraction. Example: w1Init 540 and w1Diff 540
                // at fraction 0.5 give 540 + 270 = 810.
                params1.width = w1Init + (w1Diff * animation.animatedFraction).toInt()
                containerAvatar.alpha = Math.max(containerAvatar.alpha, animation.animatedFraction)

                // Re-setting the layout params makes the container apply the new size; this view's
                // own params were changed in place above.
                containerAvatar.layoutParams = params1
            }
        })
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animator?.removeAllListeners()
                animator?.removeAllUpdateListeners()
                (findViewById(R.id.seekBarFeedPlayback) as SeekBar).visibility = View.VISIBLE
                animator = null
            }
        })
        animator?.duration = 500
        if (animate) {
            animator?.start()
            // Controls appear as soon as the expansion begins, with their usual timed hide.
            showControls()
        } else {
            animator?.end()
        }
    }

    /**
     * Mirror of expandAvatar: shrinks this view and the container to the collapsed size and hides
     * the seek bar at the end.
     */
    private fun collapseAvatar(animate: Boolean) {
        if (animator != null) {
            return
        }

        if (!animate) {
            layoutParams.height = COLLAPSED_HEIGHT
            (findViewById(R.id.containerAvatarOne) as FrameLayout).alpha = 1.0f
            (findViewById(R.id.containerAvatarOne) as FrameLayout).layoutParams.width = COLLAPSED_WIDTH
            (findViewById(R.id.containerAvatarOne) as FrameLayout).layoutParams.height = COLLAPSED_HEIGHT
            (findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha = 0.0f
            (findViewById(R.id.seekBarFeedPlayback) as SeekBar).visibility = View.GONE
            return
        }

        val desW = COLLAPSED_WIDTH
        val desH = COLLAPSED_HEIGHT
        val h = height
        val containerAvatar = findViewById(R.id.containerAvatarOne) as FrameLayout
        val w1Init = containerAvatar.width
        val w1Diff = w1Init - desW
        val h1Init = containerAvatar.height
        // Already collapsed on both parts, so nothing animates.
        if (h == desH && h1Init == desH) {
            animator = null
            return
        }

        // The larger current height is the start value, so both parts shrink toward
        // COLLAPSED_HEIGHT.
        val max = Math.max(h, h1Init)

        Logger.debug("anim min: h %d, desW %d, desH %d, h1Init %d, w1Init %d, w1Diff %d", h, desW, desH, h1Init, w1Init, w1Diff)
        val a = ValueAnimator.ofInt(max, desH)
        animator = a
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val height = animation.animatedValue as Int
                // Taking the min keeps heights from growing during collapse; the seek bar fades as
                // 1 minus the fraction.
                layoutParams.height = Math.min(layoutParams.height, height)
                (findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha = Math.min((findViewById(R.id.seekBarFeedPlayback) as SeekBar).alpha, 1 - animation.animatedFraction)

                val params = containerAvatar.layoutParams
                params.height = Math.min(params.height, height)
                // The width shrinks linearly but never below desW. Example: w1Init 1080, desW 1080
                // gives w1Diff 0 and a constant 1080.
                params.width = Math.max(desW, w1Init - (w1Diff.times(animation.animatedFraction)).toInt())
                containerAvatar.alpha = Math.max(containerAvatar.alpha, animation.animatedFraction)

                containerAvatar.layoutParams = params
            }
        })
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animator?.removeAllUpdateListeners()
                animator?.removeAllListeners()
                (findViewById(R.id.seekBarFeedPlayback) as SeekBar).visibility = View.GONE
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

    /**
     * Entry point for the list adapter. bindPlayback true refreshes only playback state and keeps
     * the static labels; the vararg carries the profile id that invites need.
     */
    fun bindFeed(feed: Feed?, bindPlayback: Boolean, animate: Boolean, loadSkin: Boolean, skin: Skin?, vararg userProfileId: Int) {
        Logger.debug("anim: update playback=" + bindPlayback + ", animate=" + animate)
        this.feed = feed

        // A zero container width means the view has not been laid out yet, so the size is applied
        // instantly without animating.
        if ((findViewById(R.id.containerAvatarOne) as FrameLayout).width == 0) {
            updateSize(feed, false)
        } else {
            updateSize(feed, animate)
        }

        when (feed) {
            is Track -> {
                bindTrack(feed, bindPlayback, loadSkin, skin)
            }
            is Invite -> {
                // An invite bound without a profile id gets its size updated but no content or
                // playback state.
                if (userProfileId.isNotEmpty()) {
                    lastProfileId = userProfileId[0]
                    bindInvite(feed, bindPlayback, lastProfileId)
                }
            }
            is LocalTrack -> {
                bindLocalTrack(feed)
            }
        }
    }

    /**
     * Index -1 resets the view to idle. Index 0 gets the full controls, while another non-negative
     * index only hides the big play icon.
     */
    private fun bindTrack(track: Track, bindPlayback: Boolean, loadSkin: Boolean, skin: Skin?) {
        val index = PlaybackManager.getPlayingIndex(track)
        if (index == -1) {
            (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = false
            (findViewById(R.id.ivPlay1) as ImageView).isSelected = false
            (findViewById(R.id.ivPlay1) as ImageView).visibility = View.VISIBLE
            (findViewById(R.id.containerController1) as RelativeLayout).visibility = View.GONE
            (findViewById(R.id.includedProgress) as View).visibility = View.GONE
            controlsHandler?.removeCallbacksAndMessages(null)
            progressHandler?.removeCallbacksAndMessages(null)
        } else {
            (findViewById(R.id.ivPlay1) as ImageView).visibility = View.GONE
            // While PlaybackManager.isInit is true, the loading indicator stays visible and the
            // play and pause state is not applied yet.
            if (PlaybackManager.isInit) {
                (findViewById(R.id.includedProgress) as View).visibility = View.VISIBLE
                if (index == 0) {
                    (findViewById(R.id.containerController1) as RelativeLayout).visibility = View.INVISIBLE
                }
            } else {
                (findViewById(R.id.includedProgress) as View).visibility = View.GONE
                if (index == 0) {
                    if (PlaybackManager.isPlaying) {
                        (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = true
                        (findViewById(R.id.ivControllerPlay1) as ImageView).isSelected = true
                        showControls()
                        restartProgressUpdates()
                    } else {
                        (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = false
                        (findViewById(R.id.ivControllerPlay1) as ImageView).isSelected = false
                        (findViewById(R.id.containerController1) as RelativeLayout).visibility = View.VISIBLE
                        controlsHandler?.removeCallbacksAndMessages(null)
                        progressHandler?.removeCallbacksAndMessages(null)
                        updateProgress()
                    }
                }
            }
        }

        (findViewById(R.id.ivPin) as View).visibility = if (track.isPinned) View.VISIBLE else View.GONE
        (findViewById(R.id.ivPin) as View).setOnClickListener(PinInfoClickListener)

        // A playback-only rebind stops here; track name, skin, video mark and recommendation keep
        // their earlier values.
        if (bindPlayback) {
            return
        }

        (findViewById(R.id.ivControllerForward1) as View).isEnabled = false
        (findViewById(R.id.ivControllerBackward1) as View).isEnabled = false
        if (track.isVideo) {
            (findViewById(R.id.ivVideo1) as View).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.ivVideo1) as View).visibility = View.GONE
        }
        (findViewById(R.id.viewAvatar1) as BigAvatarView).setWinnerBadgeVisible(false)
        val user = track.user
        (findViewById(R.id.viewAvatar1) as BigAvatarView).loadTrackAvatar(track)
        if (loadSkin) {
            // Skin choice: with no skin passed or no login, the track user's skin. Otherwise the
            // passed skin is used only when the track user is the session user. Example: a
            // logged-in user viewing their own track gets the skin argument.
            val skinToSet: Skin? = (if (skin == null ||
                            !UserSession.isLoggedIn()) user?.skin else (if (user == null || user.userId != UserSession.getUserId()) user?.skin else skin))
            val skinUrl = ImageLoader.addDensitySuffix(skinToSet?.url)
            (findViewById(R.id.viewAvatar1) as BigAvatarView).setBadgeSkin(skinUrl)
        }
        val hasRecommendation = !track.recommendation.isNullOrEmpty()
        (findViewById(R.id.tvRecommendationTop) as View).visibility = if (hasRecommendation) View.VISIBLE else View.GONE
        (findViewById(R.id.tvRecommendationTop) as TextView).text = track.recommendation
        (findViewById(R.id.tvTrackName1) as TextView).text = track.name
        (findViewById(R.id.tvTrackName1) as View).visibility = View.VISIBLE
    }

    /**
     * Builds a temporary Track from the session user and the local file's picture, description and
     * name, so it can use the same avatar loading as remote tracks.
     */
    private fun bindLocalTrack(localTrack: LocalTrack) {
        val user = User()
        user.displayName = UserSession.getDisplayName()
        user.userpic = UserSession.getUserPic()
        val track = Track()
        track.user = user
        track.imgUrl = localTrack.picPath
        track.comment = localTrack.descr
        track.name = localTrack.name

        (findViewById(R.id.ivPlay1) as ImageView).isSelected = PlaybackManager.isPlaying
        (findViewById(R.id.ivPlay1) as ImageView).visibility = View.VISIBLE
        (findViewById(R.id.includedProgress) as View).visibility = View.GONE
        (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = true
        (findViewById(R.id.ivControllerPlay1) as ImageView).isSelected = true
        // Starts progress polling unconditionally; updateProgress returns early for this feed
        // type, so the seek bar is not moved.
        restartProgressUpdates()
        (findViewById(R.id.ivControllerForward1) as View).isEnabled = false
        (findViewById(R.id.ivControllerBackward1) as View).isEnabled = false
        (findViewById(R.id.ivVideo1) as View).visibility = View.GONE
        (findViewById(R.id.viewAvatar1) as BigAvatarView).setWinnerBadgeVisible(false)
        (findViewById(R.id.viewAvatar1) as BigAvatarView).loadTrackAvatar(track)
        (findViewById(R.id.tvRecommendationTop) as View).visibility = View.INVISIBLE
        (findViewById(R.id.tvTrackName1) as TextView).text = track.name
        (findViewById(R.id.tvTrackName1) as View).visibility = View.VISIBLE
    }

    /**
     * Same playback-state logic as bindTrack, except the loading indicator is always hidden when
     * this invite's track is in playback.
     */
    private fun bindInvite(invite: Invite, bindPlayback: Boolean, profileId: Int) {
        val track = invite.track

        val index = PlaybackManager.getPlayingIndex(track)
        if (index == -1) {
            (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = false
            (findViewById(R.id.ivPlay1) as ImageView).isSelected = false
            (findViewById(R.id.ivPlay1) as ImageView).visibility = View.VISIBLE
            (findViewById(R.id.containerController1) as RelativeLayout).visibility = View.GONE
            (findViewById(R.id.includedProgress) as View).visibility = View.GONE
            controlsHandler?.removeCallbacksAndMessages(null)
            progressHandler?.removeCallbacksAndMessages(null)
        } else {
            (findViewById(R.id.ivPlay1) as ImageView).visibility = View.GONE
            (findViewById(R.id.includedProgress) as View).visibility = View.GONE
            if (index == 0) {
                if (PlaybackManager.isPlaying) {
                    (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = true
                    (findViewById(R.id.ivControllerPlay1) as ImageView).isSelected = true
                    showControls()
                    restartProgressUpdates()
                } else {
                    (findViewById(R.id.viewAvatar1) as BigAvatarView).isSelected = false
                    (findViewById(R.id.ivControllerPlay1) as ImageView).isSelected = false
                    (findViewById(R.id.containerController1) as RelativeLayout).visibility = View.VISIBLE
                    controlsHandler?.removeCallbacksAndMessages(null)
                    progressHandler?.removeCallbacksAndMessages(null)
                    updateProgress()
                }
            }
        }

        // A playback-only rebind stops here, as in bindTrack.
        if (bindPlayback) {
            return
        }

        (findViewById(R.id.ivControllerForward1) as View).isEnabled = false
        (findViewById(R.id.ivControllerBackward1) as View).isEnabled = false
        if (track != null && track.isVideo) {
            (findViewById(R.id.ivVideo1) as View).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.ivVideo1) as View).visibility = View.INVISIBLE
        }
        (findViewById(R.id.viewAvatar1) as BigAvatarView).setWinnerBadgeVisible(false)
        // With no track, the avatar is loaded from an empty Track carrying only the resolved user,
        // so the name label is set from that placeholder.
        val user = resolveInviteUser(invite, profileId)
        var trackToSet = track
        if (trackToSet == null) {
            trackToSet = Track()
            trackToSet.user = user
        }
        (findViewById(R.id.viewAvatar1) as BigAvatarView).loadTrackAvatar(trackToSet)
        (findViewById(R.id.tvRecommendationTop) as View).visibility = View.INVISIBLE
        (findViewById(R.id.tvTrackName1) as TextView).text = trackToSet.name
        (findViewById(R.id.tvTrackName1) as View).visibility = View.VISIBLE
    }

    /**
     * With no target user, or when the target is the given profile, the track's author is shown;
     * otherwise the target user. Example: a target with id 7 and profileId 7 shows the author.
     */
    private fun resolveInviteUser(invite: Invite, userId: Int): User? {
        return if (invite.targetUser == null) {
            invite.track?.user
        } else {
            if (invite.targetUser?.userId == userId) {
                invite.track?.user
            } else {
                invite.targetUser
            }
        }
    }

    /**
     * Playback-only rebind with the last profile id; the listener calls it on buffering and at the
     * end of playback to refresh icons and size.
     */
    fun rebindFeed(feed: Feed?, animate: Boolean) {
        bindFeed(feed, true, animate, false, null, lastProfileId)
    }

    /**
     * Called on each video progress tick. The delta since the last tick accumulates even for short
     * or unknown durations, before the duration check.
     */
    private fun updatePlayCounter(position: Int, duration: Int) {
        val delta = position - lastPosition
        lastPosition = position
        playedMillis += delta.toLong()

        // Durations below 100, including negative ones, record neither an attempt nor a play.
        if (duration < 100) {
            return
        }

        if (!attemptCounted) {
            Logger.debug("play counter: attempt")
            attemptCounted = true
            PlayCounterTracker.trackPlayAttempt(playbackListener.item)
        }

        if (!playCounted) {
            // Counted once playedMillis passes 20000, or for clips shorter than 20 s once more
            // than 75% is played. Example: a 16000 ms clip with 13000 played gives 0.81, which
            // counts.
            if (playedMillis > 20 * DateUtils.SECOND_IN_MILLIS ||
                    (duration.toLong() < 20 * DateUtils.SECOND_IN_MILLIS && playedMillis.toFloat() / duration > 0.75f)) {
                Logger.debug("play counter: actual")
                playCounted = true
                PlayCounterTracker.trackPlay(playbackListener.item)
            }
        }
    }

    /**
     * Video positions are read from the ExoPlayer and feed the play counter; audio positions come
     * from PlaybackManager and are not counted here. Feeds of any other type return without
     * touching the seek bar.
     */
    private fun updateProgress() {
        var position = 0
        var dur = 0
        when (feed) {
            is Battle -> {
                if ((feed as Battle).isVideo) {
                    val exoPlayer = player
                    if (exoPlayer != null) {
                        position = exoPlayer.currentPosition.toInt()
                        dur = exoPlayer.duration.toInt()
                        updatePlayCounter(position, dur)
                    }
                } else {
                    position = PlaybackManager.position
                    dur = PlaybackManager.duration
                }
            }
            is Track ->
                if ((feed as Track).isVideo) {
                    val exoPlayer = player
                    if (exoPlayer != null) {
                        position = exoPlayer.currentPosition.toInt()
                        dur = exoPlayer.duration.toInt()
                        updatePlayCounter(position, dur)
                    }
                } else {
                    position = PlaybackManager.position
                    dur = PlaybackManager.duration
                }
            is Invite -> {
                val track = (feed as Invite).track ?: return
                if (track.isVideo) {
                    val exoPlayer = player
                    if (exoPlayer != null) {
                        position = exoPlayer.currentPosition.toInt()
                        dur = exoPlayer.duration.toInt()
                        updatePlayCounter(position, dur)
                    }
                } else {
                    position = PlaybackManager.position
                    dur = PlaybackManager.duration
                }
            }
            else -> return
        }

        // max is written only when it changes, and the progress is then set from the same tick's
        // position.
        if ((findViewById(R.id.seekBarFeedPlayback) as SeekBar).max != dur) {
            (findViewById(R.id.seekBarFeedPlayback) as SeekBar).max = dur
        }
        (findViewById(R.id.seekBarFeedPlayback) as SeekBar).progress = position
    }

    /**
     * Ends any size animation, and if this view owned a player, resets PlaybackManager when this
     * feed was in playback and releases the player. Handlers are cleared before the superclass
     * call.
     */
    override fun onDetachedFromWindow() {
        Logger.debug("anim: detach")
        cancelAnimation()

        playerView?.visibility = View.GONE

        if (player != null) {
            // The UI is reset to the idle play icon only when PlaybackManager still reports this
            // feed as in playback.
            if (PlaybackManager.getPlayingIndex(feed) != -1) {
                PlaybackManager.reset()
                (findViewById(R.id.ivPlay1) as View).visibility = View.VISIBLE
                (findViewById(R.id.containerController1) as View).visibility = View.GONE
                (findViewById(R.id.ivPlay1) as ImageView).isSelected = false
            }

            // Releasing with the listener detaches it, and player set to null marks the view as
            // having no video session.
            MediaCache.release(player, playbackListener)
            player = null
        }
        controlsHandler?.removeCallbacksAndMessages(null)
        progressHandler?.removeCallbacksAndMessages(null)
        (findViewById(R.id.includedProgress) as View).visibility = View.GONE

        super.onDetachedFromWindow()
    }

    /**
     * Shared stateless listener that shows a tip toast when the recommendation label is tapped.
     */
    object RecommendationTipClickListener : View.OnClickListener {
        override fun onClick(view: android.view.View) {
            ToastHelper.showToast(R.string.tip_recommended_click, false)
        }
    }

    /**
     * Inner class, so it reads and writes the view's player, counters and views directly; one
     * instance follows whichever item setItem last assigned.
     */
    inner class PlaybackListener : Player.EventListener {

        /**
         * Readable from the enclosing view for identity checks and counter tracking, but changed
         * only through setItem.
         */
        internal var item: PlaybackItem? = null
            private set

        /**
         * True once the PlayerView has been bound to the player; a new load clears it so the next
         * ready state rebinds.
         */
        private var playerAttached = false
        /**
         * True until the first ready state after setItem; that state resets the play counters and
         * turns playback on.
         */
        private var firstState = true

        /**
         * Called before prepare for each new item; returns this so it can be passed on as the
         * event listener.
         */
        fun setItem(item: PlaybackItem): Player.EventListener {
            this.firstState = true
            this.item = item
            return this
        }

        // loading state changed
        override fun onLoadingChanged(isLoading: Boolean) {
            // A new load clears playerAttached, so the following ready state attaches the
            // PlayerView again.
            if (isLoading) {
                playerAttached = false
            }
            (findViewById(R.id.includedProgress) as View).visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        override fun onPositionDiscontinuity(reason: Int) {

        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

        }

        // player error
        override fun onPlayerError(error: ExoPlaybackException) {
            // On error the loading indicator and the video surface are hidden, and PlaybackManager
            // is told the item failed.
            Logger.error("Video player error " + error)
            (findViewById(R.id.includedProgress) as View).visibility = View.GONE
            PlaybackManager.onError(item)
            playerView?.visibility = View.GONE
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

        }

        override fun onRepeatModeChanged(repeatMode: Int) {

        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

        }

        override fun onSeekProcessed() {

        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

        }

        // player state changed: 2 = buffering, 3 = ready, 4 = ended
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.debug("Video: anim: %b, state=%d", playWhenReady, playbackState)

            // Buffering triggers a playback-only rebind, which refreshes the icons and the
            // expanded size.
            if (playbackState == 2) {
                rebindFeed(feed, true)
            } else if (playbackState == 3) {
                (findViewById(R.id.includedProgress) as View).visibility = View.GONE
                if (playWhenReady) {
                    PlaybackManager.onResumed(item)
                } else {
                    PlaybackManager.onPaused(item)
                }
                // Captured before the reset below, so only the first ready state after setItem
                // turns on playWhenReady.
                val startPlayback = firstState
                if (firstState) {
                    firstState = false
                    attemptCounted = false
                    playCounted = false
                    playedMillis = 0
                    lastPosition = 0
                }
                // The PlayerView is attached when not attached, and playback is started only on
                // the first ready state after setItem.
                if (!playerAttached) {
                    // The PlayerView is created or reused, shown with the controls, and bound to
                    // the current player before playback starts.
                    playerAttached = true
                    showPlayback(item)
                    playerView?.player = player
                    if (startPlayback) {
                        player?.setPlayWhenReady(true)
                    }
                }
            } else if (playbackState == 4) {
                // At the end of a battle's first track (index 0), the index moves to 1 and the
                // next track starts with force true; any other ending rebinds the view.
                PlaybackManager.onEnded(item)
                playerView?.visibility = View.GONE
                if (item != null && item!!.isBattle && item?.battleWrapper != null
                        && item?.battleWrapper?.battleTrackIndex == 0) {
                    item?.battleWrapper?.battleTrackIndex = 1
                    togglePlayback(item, true, true)
                } else {
                    rebindFeed(feed, true)
                }
            }
        }

    }

    /**
     * Posted by showControls on controlsHandler; hides the controller after the delay unless it is
     * removed first.
     */
    private class HideControlsRunnable(private val mLayout: RelativeLayout?) : Runnable {

        override fun run() {
            mLayout?.visibility = View.INVISIBLE
        }
    }

    /**
     * Shared stateless listener that explains the pin mark when it is tapped.
     */
    object PinInfoClickListener : View.OnClickListener {
        override fun onClick(view: android.view.View) {
            ToastHelper.showMessage(R.string.pin_item_description)
        }
    }

    companion object {

        /**
         * Delay in milliseconds between progress polls in restartProgressUpdates.
         */
        private const val UPDATE_INTERVAL = 10L

        /**
         * Milliseconds the controls stay visible after showControls before HideControlsRunnable
         * hides them.
         */
        private const val HIDE_CONTROLS_DELAY = 2000L

        /**
         * Written once by the first init, while EXPANDED_HEIGHT is 0, and read by every instance
         * for sizing and animation targets.
         */
        private var COLLAPSED_HEIGHT = 0
        private var EXPANDED_HEIGHT = 0
        private var COLLAPSED_WIDTH = 0
        private var EXPANDED_WIDTH = 0
    }
}
