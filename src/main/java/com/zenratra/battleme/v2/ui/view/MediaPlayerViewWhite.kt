/*
 * Shows a mini player bar that mirrors the shared PlaybackManager: avatars, title, progress,
 * play/pause and next controls for the current PlaybackItem. bindItem picks the avatar layout from
 * the type of the item's inner object. State arrives in two ways: syncWithPlayer pulls it whenever
 * the view attaches, and PlaybackStateListener, added by registerListener, receives pushed events.
 * Both write the shared currentItem and post delayed hides through handler. Showing the bar
 * depends on visibilityAllowed, on the item not being a video, and on the setVisibility override
 * that checks the host activity. release must be called to drop pending posts and unregister the
 * listener.
 */
package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.LocalTrack
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.UserPlaybackState
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.layout_media_player_white.view.*
import unnamed.DraftRepository
import unnamed.ImageLoader
import unnamed.PlayerEventsListener
import unnamed.PlaybackManager
import unnamed.ToastHelper
import unnamed.UserSession
import unnamed.findActivity

/**
 * Simple media player with play, pause, next, cancel buttons
 */
class MediaPlayerViewWhite : FrameLayout {

    /**
     * Runs the delayed overlay hides and the time-text updates; removeCallbacksAndMessages(null)
     * cancels all of them at once.
     */
    private var handler: Handler? = null
    private var playbackListener: PlaybackStateListener? = null
    /**
     * The UTC zone makes a millisecond count format as elapsed time with no local offset, e.g.
     * 75000 gives "1:15".
     */
    val timeFormat: SimpleDateFormat
    /**
     * The last item bound to the view; incoming items are compared with it to detect a change and
     * to skip reloading the images of a battle that is already shown.
     */
    var currentItem: PlaybackItem? = null

    /**
     * Whether showing this view is allowed
     */
    private var visibilityAllowed: Boolean = false

    /**
     * One listener shared by the play/pause and next buttons, which tells them apart by view id.
     */
    private var clickListener: OnClickListener? = null
    /**
     * When true and the current item is a beat, the time container is made INVISIBLE, so it keeps
     * its layout space.
     */
    var beatTimeHidden: Boolean = false

    /**
     * The formatter is built before initView so that it exists before any binding can run.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        timeFormat = SimpleDateFormat("m:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defaultStyle: Int) : super(context, attrs, defaultStyle) {
        timeFormat = SimpleDateFormat("m:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        initView(context)
    }

    /**
     * Re-reads player state on every attach, so events sent while the view was detached are caught
     * up.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        syncWithPlayer()
    }

    /**
     * Returns the pair (user name, track name); either part may be null, and a null item gives two
     * nulls.
     */
    private fun buildDisplayNames(item: PlaybackItem?): Pair<String?, String?> {
        val user = item?.userName
        val track = item?.trackName
        return Pair(user, track)
    }

    private fun bindLocalTrack(localTrack: LocalTrack) {
        viewAvatar2.visibility = View.GONE
        loadLocalTrackAvatar(localTrack)
        viewAvatar1.state = UserPlaybackState.ACTIVE
    }

    private fun bindTrack(track: Track) {
        loadTrackAvatar(track, true)
        viewAvatar2.visibility = View.GONE
        viewAvatar1.state = UserPlaybackState.ACTIVE
    }

    /**
     * A null item hides the view. For a video item the bar is hidden even when showing is allowed,
     * and visibility changes only when visibilityAllowed is set. An inner object of any other type
     * updates only the title.
     */
    private fun bindItem(item: PlaybackItem?) {
        if (item == null) {
            setVisibility(View.GONE)
            return
        }

        if (visibilityAllowed) {
            visibility = if (!item.isVideo) View.VISIBLE else View.GONE
        }

        updateTitle(item)
        val innerObject = item.innerItem
        if (innerObject is LocalTrack) {
            bindLocalTrack(innerObject)
        } else if (innerObject is Beat) {
            bindBeat(innerObject)
        } else if (innerObject is DraftItem) {
            bindDraft(innerObject)
        } else if (innerObject is Track) {
            bindTrack(innerObject)
        } else if (innerObject is Battle) {
            // The same battle is already bound, so only the mute/active states and the order
            // change, and both avatar images are kept.
            if (currentItem != null && currentItem!!.isBattle && currentItem?.battleWrapper?.battle == innerObject) {
                updateBattleAvatars(item)
                return
            }
            bindBattle(item)
        }
    }

    private fun updateTitle(item: PlaybackItem) {
        val pair = buildDisplayNames(item)
        // While the track line is visible, the user line shows only the user name. Otherwise both
        // names share one line, e.g. user "A" and track "B" give "A - B"; an empty or null user
        // name leaves only the track name.
        tvCurrentUser.text = if (tvCurrentTrack.visibility == View.VISIBLE) pair.first else if (TextUtils.isEmpty(pair.first)) pair.second else pair.first + " - " + pair.second
        tvCurrentTrack.text = pair.second
    }

    /**
     * Index 0 means the first battle track is playing; any other index is treated as the second.
     */
    private fun updateBattleAvatars(item: PlaybackItem) {
        val wrapper = item.battleWrapper
        if (wrapper != null) {
            val battleTrackIndex = wrapper.battleTrackIndex
            when (battleTrackIndex) {
                0 -> {
                    viewAvatar1.state = UserPlaybackState.ACTIVE
                    viewAvatar2.state = UserPlaybackState.MUTE
                }
                else -> {
                    viewAvatar1.state = UserPlaybackState.MUTE
                    viewAvatar2.state = UserPlaybackState.ACTIVE
                }
            }
            swapAvatarOrder(battleTrackIndex == 0)
        }
    }

    /**
     * Reads tracks[0] and tracks[1], so a battle needs at least two tracks. The avatar order is
     * reset to forward here, while the states follow battleTrackIndex.
     */
    private fun bindBattle(item: PlaybackItem) {
        val wrapper = item.battleWrapper
        if (wrapper != null) {
            loadTrackAvatar(wrapper.battle.tracks[0], true)
            loadTrackAvatar(wrapper.battle.tracks[1], false)

            val battleTrackIndex = wrapper.battleTrackIndex
            viewAvatar1.state = if (battleTrackIndex == 0) UserPlaybackState.ACTIVE else UserPlaybackState.MUTE
            viewAvatar2.state = if (battleTrackIndex == 0) UserPlaybackState.MUTE else UserPlaybackState.ACTIVE
            viewAvatar2.visibility = View.VISIBLE
            swapAvatarOrder(true)
        }
    }

    private fun bindBeat(beat: Beat) {
        viewAvatar2.visibility = View.GONE
        val imageUrl = beat.user?.userpic
        ImageLoader.loadImage(context, viewAvatar1.imageView, imageUrl, false, null, false, true, imageUrl, R.drawable.bg_beat_placeholder, null)
        viewAvatar1.state = UserPlaybackState.ACTIVE
    }

    private fun bindDraft(draftItem: DraftItem) {
        viewAvatar2.visibility = View.GONE
        viewAvatar1.state = UserPlaybackState.ACTIVE
        // Only the signed-in user's own draft shows their picture; drafts with any other userId
        // fall back to the default avatar drawable.
        val imageUrl = if (draftItem.userId == UserSession.getUserId()) UserSession.getUserPic() else null
        ImageLoader.loadImage(context, viewAvatar1.imageView, imageUrl, false, ImageSection.ICON, false, true, ImageLoader.applySectionSuffix(imageUrl, ImageSection.RADIO), R.drawable.ic_default_avatar, null)
    }

    private fun loadLocalTrackAvatar(localTrack: LocalTrack): User? {
        // A userId of -1 means no user, and the null user is passed on to loadUserAvatar.
        val user = if (localTrack.userId != -1) DraftRepository.getInstance().getUser(localTrack.userId) else null
        ImageLoader.loadUserAvatar(context, viewAvatar1.imageView, user, ImageSection.ICON, true, null)
        return user
    }

    private fun loadTrackAvatar(track: Track, first: Boolean): User? {
        var user = track.user
        // A user without a picture is replaced by the repository copy looked up by userId.
        if (user != null && user.userpic == null) {
            user = DraftRepository.getInstance().getUser(user.userId)
        }
        ImageLoader.loadUserAvatar(context, if (first) viewAvatar1.imageView else viewAvatar2.imageView, user, ImageSection.ICON, true, null)
        return user
    }

    /**
     * Grants the permission and, if the host is ready, shows the bar at once unless the current
     * item is a video; it is also shown when there is no item.
     */
    fun showIfAllowed() {
        visibilityAllowed = true
        if (isHostActivityReady) {
            val currentItem = PlaybackManager.currentItem
            if (currentItem == null || !currentItem.isVideo) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hide view, no matter the permission given
     * @param resetPermission Whether reset visibility permission
     */
    fun hideView(resetPermission: Boolean) {
        // Without a reset, a later bind or showIfAllowed may make the view visible again.
        if (resetPermission) {
            visibilityAllowed = false
        }
        setVisibility(View.GONE)
    }

    /**
     * Set visibility of Close button
     * @param show Whether show or hide view
     */
    fun setCloseVisibility(show: Boolean) {
        containerClose.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * If an item is already bound, it is just rebound. Otherwise the item comes from
     * PlaybackManager: with none, the view and progress are cleared; with one, the bar is bound,
     * the button's selected state follows isPlaying, and progress is read while playing, or while
     * paused if the player is still active.
     */
    private fun syncWithPlayer() {
        val internalItem = currentItem
        if (internalItem != null) {
            bindItem(internalItem)
        } else {
            val newItem = PlaybackManager.currentItem
            if (newItem == null) {
                bindItem(null)
                currentItem = null
                progressTrackTime.progress = 0
                seekBarPlayback.visibility = View.GONE
                seekBarPlayback.progress = 0
            } else {
                bindItem(newItem)
                currentItem = newItem
                if (PlaybackManager.isPlaying) {
                    if (isHostActivityReady) {
                        val currentItem = PlaybackManager.currentItem
                        if (currentItem == null || !currentItem.isVideo) {
                            visibility = View.VISIBLE
                        }
                    }
                    updateProgress()
                    btnPlayPause.isSelected = true
                } else {
                    btnPlayPause.isSelected = false
                    if (PlaybackManager.isActive) {
                        updateProgress()
                    }
                }
                currentItem = newItem
                updateNextButton(newItem)
            }
        }
    }

    /**
     * Copies position and duration into both bars and the time labels; the seek bar appears only
     * once the position is above 0.
     */
    private fun updateProgress() {
        val pos = PlaybackManager.position
        val dur = PlaybackManager.duration
        progressTrackTime.max = dur
        seekBarPlayback.max = dur
        progressTrackTime.progress = pos
        seekBarPlayback.progress = pos
        if (pos > 0) {
            seekBarPlayback.visibility = View.VISIBLE
        }
        tvTrackCurrentTime.text = timeFormat.format(pos)
        tvTrackTotalTime.text = timeFormat.format(dur)
        containerPlaybackTime.visibility = if (shouldHideTime()) View.INVISIBLE else View.VISIBLE
    }

    private fun shouldHideTime(): Boolean {
        return currentItem != null && currentItem!!.isBeat && beatTimeHidden
    }

    /**
     * The layout is inflated into this view with attachToRoot true, so the synthetic view
     * references resolve only after this call, which is why the listeners are set after it.
     */
    private fun initView(context: Context) {
        handler = Handler()
        val thisView = LayoutInflater.from(context).inflate(R.layout.layout_media_player_white, this, true)
        clickListener = createClickListener()
        btnPlayPause.setOnClickListener(clickListener)
        btnNextSong.setOnClickListener(clickListener)
        // Tapping the bar opens the feed preview only for battles and tracks.
        thisView.setOnClickListener {
            if (currentItem != null && (currentItem!!.isBattle || currentItem!!.isTrack)) {
                getContext()?.let { BattleMeIntent.startIntent(it, FeedPreviewActivity.buildIntent(getContext())) }
            }
        }
        // Pauses, then hides the bar without clearing visibilityAllowed, so later binds can show
        // it again.
        containerClose.setOnClickListener {
            PlaybackManager.pause()
            setVisibility(View.GONE)
        }

        seekBarPlayback.setOnSeekBarChangeListener(SeekBarProgressListener())
    }

    /**
     * Every path that shows the bar, including assignments to the visibility property, passes
     * through here. VISIBLE is ignored until the host is ready; other values always apply.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE && !isHostActivityReady) {
            return
        }
        super.setVisibility(visibility)
    }

    /**
     * Ready means the host activity is a BaseActivity whose isBackEnabled is true.
     */
    private val isHostActivityReady: Boolean
        get() {
            val activity = this.findActivity()
            return activity is BaseActivity && activity.isBackEnabled
        }

    /**
     * Shows the bar when playback resumes for the bound, non-video item; the button is selected
     * while playing.
     */
    private fun updatePlayState(item: PlaybackItem?, stopPlayback: Boolean) {
        if (!stopPlayback && currentItem != null && currentItem == item && (currentItem == null || !currentItem!!.isVideo)) {
            visibility = View.VISIBLE
        }
        btnPlayPause.isSelected = !stopPlayback
    }

    private fun createClickListener(): OnClickListener {
        return object : OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    btnPlayPause.id -> {
                        togglePlayback()
                    }
                    btnNextSong.id -> {
                        // For a battle the next button switches between its two tracks: from index
                        // 0 it plays the next one, otherwise the previous one. The overlay stays
                        // up until a delayed hide removes it.
                        if (currentItem != null && currentItem!!.isBattle) {
                            viewControlsOverlay.visibility = View.VISIBLE
                            val battleTrackIndex = currentItem?.battleWrapper?.battleTrackIndex
                            if (battleTrackIndex != null && battleTrackIndex == 0) {
                                PlaybackManager.playNext()
                            } else {
                                PlaybackManager.playPrevious()
                            }
                        } else {
                            PlaybackManager.playNext()
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses if playing; restarts an ended battle from track 0; otherwise resumes the current
     * item.
     */
    private fun togglePlayback() {
        if (PlaybackManager.isPlaying) {
            updatePlayState(currentItem, true)
            // Pause
            PlaybackManager.pause()
        } else if (currentItem != null && currentItem!!.isBattle && PlaybackManager.isEnded) {
            // Battle has ended playing: restart from the first track
            currentItem?.battleWrapper?.battleTrackIndex = 0
            currentItem?.let { PlaybackManager.playItem(it) }
        } else {
            // Play
            updatePlayState(currentItem, false)
            PlaybackManager.startCurrent()
        }
    }

    /**
     * Rotation 0 points forward and 180 points back, the latter used on a battle's second track.
     * The arrow animates only if the button is already visible; otherwise it is set directly.
     */
    private fun updateNextButton(item: PlaybackItem) {
        if (item.isBattle) {
            val wrapper = item.battleWrapper
            val battleTrackIndex = wrapper?.battleTrackIndex
            if (btnNextSong.visibility == View.VISIBLE) {
                // Animate
                rotateNextButton(battleTrackIndex != null && battleTrackIndex == 0)
            } else {
                // Set straightly
                btnNextSong.rotation = (if (battleTrackIndex != null && battleTrackIndex == 0) 0 else 180).toFloat()
                btnNextSong.visibility = View.VISIBLE
            }
        } else if (item.isTrack && PlaybackManager.hasQueuedItems) {
            btnNextSong.setRotation(0f)
            btnNextSong.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space.
            btnNextSong.visibility = View.INVISIBLE
            btnNextSong.rotation = 0f
        }
    }

    /**
     * Does nothing if the button is already at the target angle, so no animation is repeated.
     */
    private fun rotateNextButton(left: Boolean) {
        if (left && btnNextSong.rotation == 0f) return
        if (!left && btnNextSong.rotation == 180f) return
        val to = (if (left) 0 else 180).toFloat()
        btnNextSong.animate().rotation(to)
    }

    /**
     * Re-adds both avatars; forward puts viewAvatar2 first and viewAvatar1 after it.
     */
    private fun swapAvatarOrder(forward: Boolean) {
        containerAvatars.removeAllViews()
        containerAvatars.addView(if (forward) viewAvatar2 else viewAvatar1)
        containerAvatars.addView(if (forward) viewAvatar1 else viewAvatar2)
    }

    /**
     * release removes only the listener stored by the most recent call.
     */
    fun registerListener() {
        val listener = PlaybackStateListener()
        PlaybackManager.addListener(listener)
        playbackListener = listener
    }

    private fun unregisterListener() {
        val listener = playbackListener
        if (listener != null) {
            PlaybackManager.removeListener(listener)
        }
        playbackListener = null
        clickListener = null
    }

    /**
     * Pending posts are removed first, so no delayed hide runs after unregistering.
     */
    fun release() {
        handler?.removeCallbacksAndMessages(null)
        unregisterListener()
    }

    /**
     * The argument applies to the time container, and the track line gets the opposite. With
     * VISIBLE the track line is hidden, so the rebind merges both names into the user line.
     */
    private fun updateTitleVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            tvCurrentTrack.visibility = View.INVISIBLE
            bindItem(currentItem)
            containerPlaybackTime.visibility = if (shouldHideTime()) View.INVISIBLE else View.VISIBLE
        } else {
            tvCurrentTrack.visibility = View.VISIBLE
            bindItem(currentItem)
            containerPlaybackTime.visibility = visibility
        }
    }

    /**
     * An inner class, so each callback writes directly to this view's widgets and to currentItem.
     */
    internal inner class PlaybackStateListener : PlayerEventsListener {

        override fun onPlaybackEnded(item: PlaybackItem?) {
            // Fills both bars to their max so the finished track shows as complete.
            progressTrackTime.progress = progressTrackTime.max
            seekBarPlayback.progress = seekBarPlayback.max
            updatePlayState(item, true)
            // The end of playback cancels pending overlay hides.
            handler?.removeCallbacksAndMessages(null)
        }

        override fun onPlaybackResumed(item: PlaybackItem?) {
            updatePlayState(item, false)
        }

        override fun onPlaybackPaused(item: PlaybackItem?) {
            updatePlayState(item, true)
        }

        /**
         * The next button is updated for every non-null item; the rest runs only when the item is
         * unequal to the bound one.
         */
        override fun onItemChanged(item: PlaybackItem?) {
            if (item != null) {
                updateNextButton(item)
            }

            if (item != currentItem) {
                progressTrackTime.progress = 0
                seekBarPlayback.progress = 0
                seekBarPlayback.visibility = View.GONE
                // While a new item loads, the names sit on separate lines and the time container
                // is hidden.
                updateTitleVisibility(View.INVISIBLE)
                updatePlayState(item, true)

                // Binding before currentItem is reassigned lets the battle check in bindItem
                // compare against the previous item.
                bindItem(item)
                currentItem = item
            }
        }

        /**
         * Resets progress, merges the title and shows the time, marks playback as running,
         * schedules the overlay hide after 1500 ms, then sets both maxima from the duration.
         */
        override fun onTrackLoaded(item: PlaybackItem?) {
            progressTrackTime.progress = 0
            seekBarPlayback.progress = 0
            seekBarPlayback.visibility = View.VISIBLE
            updateTitleVisibility(View.VISIBLE)
            updatePlayState(item, false)

            handler?.postDelayed({
                viewControlsOverlay.visibility = View.GONE
                progressControls.visibility = View.INVISIBLE
            }, 1500)
            val trackLength = PlaybackManager.duration
            progressTrackTime.max = trackLength
            seekBarPlayback.max = trackLength
        }

        /**
         * Updates run only while the bar is visible. The second argument is shown as the total
         * time, and a value of 0 or less gives an empty label. The label texts are set through a
         * handler post.
         */
        override fun onProgressUpdate(progress: Int, position: Int) {
            if (visibility == View.VISIBLE) {
                progressTrackTime.progress = progress
                seekBarPlayback.progress = progress
                if (progress > 0) {
                    seekBarPlayback.visibility = View.VISIBLE
                }
                val currentTimeText = timeFormat.format(progress)
                val totalTimeText = if (position > 0) timeFormat.format(position) else ""
                handler?.post {
                    tvTrackCurrentTime.setText(currentTimeText)
                    tvTrackTotalTime.setText(totalTimeText)
                }
            }
        }

        /**
         * When the player is initialised, pending hides are replaced by a single 1500 ms overlay
         * hide, the progress controls are shown, and the item is bound if none is bound yet.
         * Otherwise a delayed hide of both overlays is scheduled.
         */
        override fun onPlaybackStateChanged(item: PlaybackItem?) {
            if (item != null && item.isVideo) {
                setVisibility(View.GONE)
            }

            if (PlaybackManager.isInit) {
                handler?.removeCallbacksAndMessages(null)
                handler?.postDelayed({ viewControlsOverlay.visibility = View.GONE }, 1500)
                progressControls.visibility = View.VISIBLE
                if (currentItem == null) {
                    bindItem(item)
                    currentItem = item
                }
            } else {
                handler?.postDelayed({
                    viewControlsOverlay.visibility = View.GONE
                    progressControls.visibility = View.INVISIBLE
                }, 1500)
            }
        }

        override fun onPlaybackError(item: PlaybackItem?) {
            handler?.postDelayed({
                viewControlsOverlay.visibility = View.GONE
                progressControls.visibility = View.INVISIBLE
            }, 1500)
            updatePlayState(item, true)
            // The toast appears only when the failing item is non-null.
            item?.let { ToastHelper.showToast(R.string.error_playing_track) }
        }
    }

}
