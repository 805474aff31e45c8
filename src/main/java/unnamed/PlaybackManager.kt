/*
 * Keeps the app-wide record of what is playing (item, state, position, duration) and controls
 * MainPlaybackMediaService by sending it start, pause and seek intents. The service reports back
 * through local broadcasts, and PlayerStateReceiver routes them to the on* methods, which update
 * state and notify listeners. Those reports only arrive after registerReceivers has run. When a
 * track ends or fails, takeNext picks what follows: first the second track of a battle, then the
 * head of the queue. All state is plain unsynchronized vars on this object.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.playback.PlayerState
import com.zenratra.battleme.v2.service.MainPlaybackMediaService

import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

object PlaybackManager {

    /**
     * Holds pending items. playItem clears it, and takeNext removes from its head only when moving
     * forward.
     */
    val queue by lazy { LinkedList<PlaybackItem>() }
    /**
     * This is a copy-on-write list, so a callback may add or remove listeners without breaking the
     * forEach loops below.
     */
    val listeners = CopyOnWriteArrayList<PlayerEventsListener>()
    val playerStateReceiver by lazy { PlayerStateReceiver() }

    val context: Context
        get() = BattleMeApplication.getAppContext()

    var currentItem: PlaybackItem? = null
    /**
     * State starts as null, not UNKNOWN, and only reset sets UNKNOWN. A null state counts as
     * active and falls into the else branch of getPlayingIndex.
     */
    var state: PlaybackState? = null

    var position = 0
    var duration = 0
    /**
     * takeNext sets this to true when it pulls an item from the queue, and playItem sets it back
     * to false. reset leaves it alone.
     */
    var advancedFromQueue = false

    val isAdvancedFromQueue: Boolean
        get() = advancedFromQueue
    val isEnded: Boolean
        get() = state == PlaybackState.ENDED
    val isInit: Boolean
        get() = state == PlaybackState.INIT
    val isPlaying: Boolean
        get() = state == PlaybackState.PLAY
    val isActive: Boolean
        get() = currentItem != null && state != PlaybackState.INIT && state != PlaybackState.ERROR
    val hasQueuedItems: Boolean
        get() = queue.isNotEmpty()

    /**
     * Sending the seek does not wait for a result. Any exception from startService is swallowed,
     * and position changes only when a tick reaches onTick.
     */
    fun seekTo(newPos: Int) {
        Intent(context, MainPlaybackMediaService::class.java).apply {
            action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_SEEK"
            putExtra("co.raptech.studios.battleme.android.extra.PLAYER_SEEK_NEW_POSITION", newPos)
        }.run {
            try {
                context.startService(this)
            } catch (e: Exception) {
            }
        }
    }

    fun startCurrent(forceCache: Boolean = false) {
        sendStart(null, forceCache)
    }

    /**
     * Removing first prevents duplicates. Re-adding a listener moves it to the end of the
     * notification order.
     */
    fun addListener(musicPlayerEventsListener: PlayerEventsListener) {
        listeners.remove(musicPlayerEventsListener)
        listeners.add(musicPlayerEventsListener)
    }

    fun removeListener(musicPlayerEventsListener: PlayerEventsListener) {
        listeners.remove(musicPlayerEventsListener)
    }

    fun registerReceivers() {
        // One receiver instance handles both the state-change and the tick broadcasts, and
        // onReceive tells them apart by action.
        LocalBroadcastManager.getInstance(context).registerReceiver(playerStateReceiver, IntentFilter("co.raptech.studios.battleme.android.action.MAIN_PLAYER_STATE_CHANGED"))
        LocalBroadcastManager.getInstance(context).registerReceiver(playerStateReceiver, IntentFilter("co.raptech.studios.battleme.android.action.ACTION_MAIN_PLAYER_TICK"))
    }


    /**
     * Only the first non-null argument is compared, in the order track, battle, beat, so
     * isCurrent(track = t, battle = b) ignores b. Returns false when nothing is current, when
     * state is ERROR, or when all arguments are null.
     */
    fun isCurrent(track: Track? = null, battle: Battle? = null, beat: Beat? = null): Boolean {
        currentItem?.takeIf { state != PlaybackState.ERROR }?.let {
            when {
                track != null -> return track.trackId == currentItem?.trackWrapper?.track?.trackId
                battle != null -> return battle.uid == currentItem?.battleWrapper?.battle?.uid
                beat != null -> return beat.id == currentItem?.beat?.id
                else -> {}
            }
        }

        return false
    }

    /**
     * Returns the playing track index within the feed, or -1. For the current battle, ENDED gives
     * -1 after track 1 and 0 after track 0. ERROR and UNKNOWN give -1, and any other state,
     * including PAUSE or null, gives battleTrackIndex.
     */
    fun getPlayingIndex(feed: Feed?): Int {
        currentItem?.takeIf { feed != null }?.let {
            if (feed is Battle) {
                currentItem?.battleWrapper?.takeIf { it.battle == feed }?.let {
                    return when (state) {
                        PlaybackState.ENDED -> if (it.battleTrackIndex == 1) -1 else 0
                        PlaybackState.ERROR, PlaybackState.UNKNOWN -> -1
                        else -> it.battleTrackIndex
                    }
                }
            }

            // An Invite is compared through its track using equals. A match gives 0 unless state
            // is ENDED, ERROR or UNKNOWN.
            currentItem?.takeIf { it.isTrack }?.let {
                if (feed is Track || feed is Invite) {
                    val playFeedTrack = (feed as? Track) ?: (feed as? Invite)?.track
                    val playingTrack = currentItem?.trackWrapper?.track
                    if (playingTrack == playFeedTrack) {
                        return when (state) {
                            PlaybackState.ENDED, PlaybackState.ERROR, PlaybackState.UNKNOWN -> -1
                            else -> 0
                        }
                    }
                }
            }
        }

        return -1
    }

    fun isPlayingItem(item: PlaybackItem?): Boolean {
        // Items are compared with equals, so an equal but distinct item counts. A PAUSE or INIT
        // state returns false.
        return !(item == null || item != currentItem) && state == PlaybackState.PLAY
    }

    fun getPlayingTrackId(): Int {
        return if (state == PlaybackState.INIT || state == PlaybackState.PLAY) currentItem?.currentTrackId
                ?: -1 else -1
    }

    fun pause(notify: Boolean = true) {
        sendPause(notify)
    }

    /**
     * Clears only the local fields. The queue, listeners, advancedFromQueue and the service are
     * left as they are.
     */
    fun reset() {
        currentItem = null
        state = PlaybackState.UNKNOWN
        position = 0
        duration = 0
    }

    fun playPrevious() {
        // Only a battle on its second track has a previous item; the queue is never walked
        // backwards.
        takeNext(false)?.let { sendStart(it, true) }
    }

    fun playNext(): Boolean {
        // Returns whether takeNext found an item. When it returns false, state is unchanged.
        var nextItem = takeNext(true)?.also {
            sendStart(it, true)
        }

        if (nextItem == null) {
            return false
        }

        return true
    }

    fun playDraft(draft: DraftItem) {
        playItem(PlaybackItem(draft = draft))
    }

    fun playBeat(beat: Beat) {
        playItem(PlaybackItem(beat = beat))
    }

    fun playBattle(battle: Battle, trackIndex: Int = 0) {
        playItem(PlaybackItem(battle, trackIndex))
    }

    fun playTrack(track: Track) {
        playItem(PlaybackItem(track))
    }

    fun playItem(playbackItem: PlaybackItem) {
        // An explicit play drops the pending queue and marks the item as not coming from the
        // queue.
        advancedFromQueue = false
        queue.clear()

        // Cache is forced only for a new item; replaying an equal item passes false.
        val forceCache = playbackItem != currentItem
        currentItem = playbackItem
        state = PlaybackState.INIT
        listeners.forEach { it.onPlaybackInit(playbackItem) }

        // Video items stop after the init notification, and no start intent is sent.
        if (playbackItem.isVideo) {
            return
        }

        sendStart(playbackItem, forceCache)
    }

    /**
     * Moves forward (next = true) or back, makes the result current with state INIT, and notifies
     * onPlaybackInit. Returns null and changes nothing when no item is found. Example: for a
     * battle on track 0, next = true gives the same battle at index 1; on track 1, it falls
     * through to the queue.
     */
    fun takeNext(next: Boolean): PlaybackItem? {
        // Check if playing item is a battle
        var nextItem = currentItem?.takeIf { it.isBattle }?.let {
            // A battle item without a wrapper returns null at once and never reaches the queue.
            val battleWrapper = currentItem?.battleWrapper ?: return null
            val isBattlePlaying = battleWrapper.battleTrackIndex == (if (next) 0 else 1)
            if (isBattlePlaying) PlaybackItem(battleWrapper.battle, if (next) 1 else 0) else null
        }

        if (nextItem == null) {
            // Take next item from the playback queue
            nextItem = if (next && !queue.isEmpty()) {
                advancedFromQueue = true
                queue.removeFirst()
            } else {
                null
            }
        }

        if (nextItem != null) {
            currentItem = nextItem
            state = PlaybackState.INIT
            listeners.forEach { it.onPlaybackInit(nextItem) }
        }

        return nextItem
    }

    fun sendStart(item: PlaybackItem?, forceCache: Boolean) {
        // MediaCache is told about the start before the intent is sent, even if sending then
        // fails.
        MediaCache.onPlaybackStart()

        Intent(context, MainPlaybackMediaService::class.java).apply {
            action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_START"
            putExtra("co.raptech.studios.battleme.android.extra.CACHE_PLAY_FORCE", forceCache)
            item?.let {
                putExtra("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM", it)
            }
        }.run {
            try {
                context.startService(this)
            } catch (e: Exception) {
                // A failed send marks ERROR and notifies listeners, but unlike onError it does not
                // advance.
                state = PlaybackState.ERROR
                listeners.forEach { it.onPlaybackError(item ?: currentItem) }
            }
        }
    }

    /**
     * State does not change here; PAUSE is set only when a TRACK_PAUSED broadcast reaches
     * onPaused.
     */
    fun sendPause(notify: Boolean) {
        Intent(context, MainPlaybackMediaService::class.java).apply {
            action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_PAUSE"
            putExtra("co.raptech.studios.battleme.android.extra.MAIN_PLAYER_PAUSE_NOTIFY", notify)
        }.run {
            try {
                context.startService(this)
            } catch (e: Exception) {
            }
        }
    }

    fun onPreparing(item: PlaybackItem?) {
        currentItem = item
        state = PlaybackState.INIT
        listeners.forEach { it.onPlaybackPreparing(item) }
    }

    /**
     * If nothing is current (for example after reset), an init is emitted first. currentItem is
     * assigned after that notification, so listeners still see null during it. An item that is
     * already current is kept even if the reported item differs.
     */
    fun onStarted(item: PlaybackItem?) {
        if (currentItem == null) {
            state = PlaybackState.INIT
            listeners.forEach { it.onPlaybackInit(item) }
            currentItem = item
        }
        state = PlaybackState.PLAY
        listeners.forEach { it.onPlaybackStarted(item) }
    }

    fun onPaused(item: PlaybackItem?) {
        state = PlaybackState.PAUSE
        listeners.forEach { it.onPlaybackPaused(item) }
    }

    fun onResumed(item: PlaybackItem?) {
        state = PlaybackState.PLAY
        listeners.forEach { it.onPlaybackResumed(item) }
    }

    /**
     * If nothing follows, state stays ENDED; otherwise takeNext moves it to INIT.
     */
    fun onEnded(item: PlaybackItem?) {
        state = PlaybackState.ENDED
        listeners.forEach { it.onPlaybackEnded(item) }

        // Attempt to play next
        playNext()
    }

    /**
     * Progress is zeroed and then playback advances, so a failing queued item is skipped for the
     * next one.
     */
    fun onError(item: PlaybackItem?) {
        currentItem = item
        state = PlaybackState.ERROR
        position = 0
        duration = 0
        listeners.forEach { it.onPlaybackError(item) }

        // Attempt to play next
        playNext()
    }

    /**
     * A negative value means the extra was missing and keeps the stored value. Example:
     * onTick(5000, -1) updates position only and sends no progress callback.
     */
    fun onTick(position: Int, duration: Int) {
        if (position >= 0) {
            this.position = position
        }
        if (duration >= 0) {
            this.duration = duration
        }
        if (duration >= 0 && position >= 0) {
            listeners.forEach { it.onPlaybackProgress(position, duration) }
        }
    }

    val durationValue: Int
        get() = duration

    /**
     * Routes each TRACK_* player state to its on* handler; other states are only logged.
     */
    class PlayerStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("co.raptech.studios.battleme.android.action.MAIN_PLAYER_STATE_CHANGED" == intent.action) {
                val state = intent.getStringExtra("co.raptech.studios.battleme.android.extra.PLAYER_STATE")
                val newState = PlayerState.valueOf(state!!)
                val item = intent.getParcelableExtra<PlaybackItem>("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM")
                Logger.log("player state change: $newState")
                when (newState) {
                    PlayerState.TRACK_STARTED_PREPARING -> onPreparing(item)
                    PlayerState.TRACK_STARTED_PLAYING -> onStarted(item)
                    PlayerState.TRACK_PAUSED -> onPaused(item)
                    PlayerState.TRACK_RESUMED -> onResumed(item)
                    PlayerState.TRACK_FINISHED_PLAYING -> onEnded(item)
                    PlayerState.TRACK_ERROR -> onError(item)
                    else -> {
                    }
                }
            } else if ("co.raptech.studios.battleme.android.action.ACTION_MAIN_PLAYER_TICK" == intent.action) {
                // The -1 defaults let onTick skip values the broadcast did not carry.
                val position = intent.getIntExtra("co.raptech.studios.battleme.android.extra.PLAYER_TICK_POS_MS", -1)
                val duration = intent.getIntExtra("co.raptech.studios.battleme.android.extra.PLAYER_TICK_DURATION_MS", -1)
                onTick(position, duration)
            }
        }
    }

    enum class PlaybackState {
        UNKNOWN, INIT, PLAY, PAUSE, ENDED, ERROR
    }
}
