/*
 * Runs audio playback as a bound and started Android service. Intents sent to onStartCommand pick
 * an action such as start, pause, resume, seek or notification dismissal, and each action drives a
 * PlayerController and a PlaybackNotification. Player callbacks come back through playerListener
 * to onReadyToPlay, onTrackFinished and onPlaybackError, and they also take or drop the Wi-Fi and
 * partial wake locks. Playback starts only while audio focus is held. When it cannot start yet,
 * pendingPlay records the request so that a later ready or focus-gain callback can start it. While
 * playing, a ticker on a single-thread scheduler broadcasts the position and counts played time
 * for play tracking, sharing those counters with onReadyToPlay under the service's monitor.
 */
package com.zenratra.battleme.v2.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.playback.PlayerState
import unnamed.AnalyticsTracker3
import unnamed.Logger
import unnamed.PlayCounterTracker
import unnamed.PlaybackManager
import unnamed.PlaybackNotification
import unnamed.PlayerController
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MainPlaybackMediaService : Service(), AudioManager.OnAudioFocusChangeListener {

    // binder for local services
    inner class LocalBinder : Binder()

    /**
     * Returned from every onBind; LocalBinder declares no members, so a bound client gets only the
     * binding itself.
     */
    private val binder = LocalBinder()
    /**
     * Created on first access, which happens in setupPlayerListener during onCreate; it receives
     * the service instance.
     */
    private val playerController by lazy { PlayerController(this) }
    /**
     * A single thread, so at most one ticker run executes at a time; it is shut down in onDestroy
     * and accepts no tasks after that.
     */
    private val executor: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }
    /**
     * Tick period in milliseconds, used both as the initial delay and as the rate, so up to 100
     * ticks are broadcast per second.
     */
    private val tickInterval = 10L
    private val notification: PlaybackNotification by lazy { PlaybackNotification(this) }

    /**
     * Runs on the executor thread every tickInterval. Played time is the sum of position
     * differences between runs, so a seek must call reset or the jump would be counted as
     * listening.
     */
    private inner class PlaybackTicker : Runnable {

        /**
         * Position seen on the previous run; it starts at 0, so a ticker created before the player
         * has started counts from the beginning of the track.
         */
        private var lastPosition = 0

        @Volatile
        var position = 0

        /**
         * Uses the service monitor, the same lock run holds, so a seek cannot fall between reading
         * and storing a delta. Example: at position 30000, a seek to 90000 sets both fields to
         * 90000, so the next run adds only the difference from 90000 and not 60000.
         */
        fun reset(position: Int) = synchronized(this@MainPlaybackMediaService) {
            this.position = position
            lastPosition = this.position
        }

        override fun run() {
            synchronized(this@MainPlaybackMediaService) {
            val currentPosition = playerController.currentPosition.toInt()
            // If the position is lower than lastPosition, diff is negative and playedMs goes down.
            val diff = currentPosition - lastPosition
            lastPosition = currentPosition
            playedMs += diff

            var duration = playerController.duration.toInt()
            // A duration under 100 ms or over 1,200,000 ms (20 minutes) is treated as unknown and
            // sent as -1, which also keeps the ratio rule below from applying.
            if (duration < 100 || duration > 20 * 60 * 1000) duration = -1

            // onReadyToPlay clears this flag, so the first tick after each prepared track reports
            // exactly one attempt.
            if (!playCounterAttempted) {
                Logger.debug("play counter: attempt")
                playCounterAttempted = true
                PlayCounterTracker.trackPlayAttempt(currentItem)
            }
            broadcastTick(this@MainPlaybackMediaService, currentPosition, duration, currentItem)

            // play counter callback
            if (!playCounted && (playedMs > 20000
                            || (duration in 1..19999 && playedMs.toFloat() / duration > 0.75f))
            ) {
                // A play counts once playedMs passes 20000, or for a track shorter than 20 s once
                // more than three quarters of it has played. Example: a 12000 ms track counts once
                // playedMs exceeds 9000.
                Logger.debug("play counter: actual")
                playCounted = true
                PlayCounterTracker.trackPlay(currentItem)
            }
            }
        }
    }

    /**
     * Only FOCUSED allows play or resume; NO_FOCUS_CAN_DUCK is recorded on a duckable loss while
     * playback continues.
     */
    private enum class FocusState {
        NO_FOCUS_NO_DUCK, NO_FOCUS_CAN_DUCK, FOCUSED
    }
    private var focusState = FocusState.NO_FOCUS_NO_DUCK

    /**
     * Wake locks are held only after the player reports onResumed, and they are dropped on pause,
     * end and error before the service's own handling runs.
     */
    private val playerListener: PlayerController.PlaybackListener = object : PlayerController.PlaybackListener {
        override fun onReady() {
            onReadyToPlay()
        }

        override fun onEnded() {
            releaseWakeLocks()
            onTrackFinished()
        }

        override fun onError(what: Int, extra: Int) {
            releaseWakeLocks()
            onPlaybackError(what, extra)
        }

        override fun onResumed() = acquireWakeLocks()

        override fun onPaused() = releaseWakeLocks()
    }

    /**
     * Set in playItem before the item is prepared; it becomes an empty PlaybackItem only when a
     * forced start carries no item.
     */
    var currentItem: PlaybackItem? = null
        private set
    /**
     * Non-null while a ticker is scheduled; resume checks for null to avoid scheduling a second
     * one.
     */
    private var tickTask: ScheduledFuture<*>? = null
    private var ticker: MainPlaybackMediaService.PlaybackTicker? = null
    /**
     * Set when play was requested but could not begin (player still buffering, or focus refused or
     * lost); cleared when playback actually starts in onReadyToPlay or resume.
     */
    private var pendingPlay = false
    /**
     * These three counters are reset in onReadyToPlay and updated on the ticker thread, both under
     * the service's monitor.
     */
    private var playCounterAttempted = false
    private var playCounted = false
    private var playedMs = 0

    private lateinit var audioManager: AudioManager
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Either lock stays null if its system service lookup fails; later code skips a null lock
        // through safe calls.
        wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
                ?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "rapfame:PlayerWifiLock")

        wakeLock = getSystemService(Context.POWER_SERVICE).let { it as? PowerManager }
                ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rapfame:PlayerWakeLock")

        // Also forces creation of the lazy playerController, so callbacks are wired before any
        // start command arrives.
        setupPlayerListener()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The ticker is cancelled before the executor shuts down, and the wake locks are released
        // after the player is stopped and released.
        cancelTicker()
        executor.shutdownNow()
        playerController.stopPlayer()
        playerController.release()
        releaseWakeLocks()
    }

    private fun setupPlayerListener() {
        playerController.setListener(playerListener)
    }

    /**
     * When the player has already started, the new ticker's baseline is the current position, so
     * resuming mid-track does not count the earlier part as played. Callers either cancel first or
     * check that tickTask is null.
     */
    private fun startTicker(): ScheduledFuture<*> {
        val ticker = PlaybackTicker()
        this.ticker = ticker
        if (playerController.hasStarted()) ticker.reset(playerController.currentPosition.toInt())
        val future = executor.scheduleAtFixedRate(ticker, tickInterval, tickInterval, TimeUnit.MILLISECONDS)
        tickTask = future
        return future
    }

    private fun cancelTicker() {
        // true interrupts a tick that is running at that moment.
        tickTask?.cancel(true)
        tickTask = null
        ticker = null
    }

    /**
     * Dispatches on the intent action; a null intent or an unknown action does nothing.
     * START_NOT_STICKY stops the system from recreating the service after it kills it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if (it.getBooleanExtra("co.raptech.studios.battleme.android.extra.PLAYER_FROM_NOTIFICATION", false)) {
                AnalyticsTracker3.trackNotificationPlayerClick(isPlaying())
            }
            when (it.action) {
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_START" -> {
                    val force = it.getBooleanExtra("co.raptech.studios.battleme.android.extra.CACHE_PLAY_FORCE", false)
                    // May be null; playItem treats null as a request to continue the current track
                    // unless force is set.
                    val item = it.getParcelableExtra<PlaybackItem?>("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM")
                    playItem(item, force)
                }
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_START_NO_PREPARATIONS" -> {
                    PlaybackManager.startCurrent()
                }
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_SONG_PREVIOUS_NO_PREPARATIONS" -> PlaybackManager.playPrevious()
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_SONG_NEXT_NO_PREPARATIONS" -> PlaybackManager.playNext()
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_RESUME" -> resume()
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_PAUSE" -> {
                    // Defaults to true, so a pause intent without this extra broadcasts
                    // TRACK_PAUSED.
                    val fromUser = it.getBooleanExtra("co.raptech.studios.battleme.android.extra.MAIN_PLAYER_PAUSE_NOTIFY", true)
                    pause(fromUser)
                }
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_NOTIFICATION_DELETED" -> {
                    val fromUser = it.getBooleanExtra("DELETED_FROM_NOTIFICATION", false)
                    // Pauses with a broadcast, removes the notification and then stops the
                    // service; a service that still has bound clients keeps running.
                    pause()
                    notification.stop()
                    stopSelf()
                }
                "co.raptech.studios.battleme.android.action.MAIN_PLAYER_SEEK" -> seekTo(it.getIntExtra("co.raptech.studios.battleme.android.extra.PLAYER_SEEK_NEW_POSITION", 0))
                else -> {}
            }
        }
        return Service.START_NOT_STICKY
    }

    /**
     * Only a player that is actually playing is paused and announced. A started but idle player
     * still has its ticker cancelled and its notification marked paused. Audio focus is given up
     * in every case, even before playback has started.
     */
    fun pause(notify: Boolean = true) {
        if (playerController.hasStarted()) {
            if (playerController.isPlayingNow) {
                playerController.pause()
                if (notify) broadcastState(
                        this,
                        PlayerState.TRACK_PAUSED,
                        currentItem
                )
            }
            cancelTicker()
            notification.onPlayStateChanged(false)
        }
        giveUpAudioFocus()
    }

    /**
     * Called from the pause, end and error callbacks and from onDestroy, so it can run when
     * neither lock is held.
     */
    private fun releaseWakeLocks() {
        wifiLock?.let {
            if (it.isHeld) it.release()
        }
        wakeLock?.let {
            if (it.isHeld) it.release()
        }
    }

    fun isPlaying(): Boolean {
        return playerController.isPlayingNow
    }

    /**
     * The player is left as it is, so a later playItem for the same item seeks to 0 (isEnded) and
     * resumes.
     */
    fun onTrackFinished() {
        cancelTicker()
        broadcastState(
                this,
                PlayerState.TRACK_FINISHED_PLAYING,
                currentItem
        )
        notification.onPlayStateChanged(false)
        giveUpAudioFocus()
    }

    /**
     * Always returns false. Unlike onTrackFinished, it leaves the notification's play state
     * unchanged.
     */
    fun onPlaybackError(what: Int, extra: Int): Boolean {
        cancelTicker()
        val errorMessage = "playback error: what=$what | extra=$extra"

        Logger.error(errorMessage)
        broadcastState(
                this,
                PlayerState.TRACK_ERROR,
                currentItem
        )
        giveUpAudioFocus()
        return false
    }

    fun onReadyToPlay() {
        // The reset is done under the monitor because the ticker thread reads and writes these
        // counters.
        synchronized(this) {
            playCounterAttempted = false
            playCounted = false
            playedMs = 0
        }
        // If focus is refused, pendingPlay stays true, so a later AUDIOFOCUS_GAIN retries through
        // resume.
        if (pendingPlay) {
            tryToGetAudioFocus()
            if (focusState == FocusState.FOCUSED) {
                pendingPlay = false
                playerController.play()
                Logger.debug("started playing track: \n$currentItem")
                // Position -1 with the raw duration announces the new track before the ticker
                // sends real positions; this duration is not range-checked the way tick durations
                // are.
                broadcastTick(
                        this,
                        -1,
                        playerController.duration.toInt(),
                        currentItem
                )
                broadcastState(
                        this,
                        PlayerState.TRACK_STARTED_PLAYING,
                        currentItem
                )
                notification.onPlayStateChanged(true)
                cancelTicker()
                startTicker()
            }
        }
    }

    /**
     * Without force, a null item or the current item means "continue the loaded track": a started
     * player resumes (from 0 if it had ended), and a buffering one gets pendingPlay so
     * onReadyToPlay starts it. With force, current playback is stopped without giving up focus,
     * and the item is loaded again even if it is the current one.
     */
    private fun playItem(item: PlaybackItem?, force: Boolean) {
        if (force) {
            stopPlayback(false)
        } else {
            when {
                item == null || item == currentItem -> {
                    // track is already in player
                    if (playerController.hasStarted()) {
                        Logger.debug("current track is prepared and can be played from last position")
                        if (playerController.isEnded) playerController.seekTo(0)
                        resume()
                    }
                    if (playerController.isBuffering) {
                        pendingPlay = true
                        Logger.debug("player is preparing")
                    }
                    return
                }
            }
        }

        Logger.debug("player is ready to play track")
        if (item != null) {
            currentItem = item
            pendingPlay = true
            broadcastState(
                    this,
                    PlayerState.TRACK_STARTED_PREPARING,
                    item
            )
            notification.onItemChanged(item)
            playerController.playItem(item, item)
        } else {
            // A forced start with no item records an empty item and reports TRACK_ERROR with codes
            // -1 and -1.
            currentItem = PlaybackItem()
            onPlaybackError(-1, -1)
        }
    }

    /**
     * Does nothing before the player has started. If focus is not granted, the player is paused
     * and pendingPlay is set, so a later focus gain calls resume again.
     */
    private fun resume() {
        if (playerController.hasStarted()) {
            tryToGetAudioFocus()
            if (focusState == FocusState.FOCUSED) {
                pendingPlay = false
                playerController.resume()
                if (tickTask == null) startTicker()
                broadcastState(
                        this,
                        PlayerState.TRACK_RESUMED,
                        currentItem
                )
                notification.onPlayStateChanged(true)
            } else {
                pendingPlay = true
                playerController.pause()
            }
        }
    }

    private fun seekTo(position: Int) {
        if (playerController.hasStarted()) {
            // The ticker is rebased before seeking so the jump is not counted as played time.
            ticker?.reset(position)
            playerController.seekTo(position.toLong())
        }
    }

    private fun stopPlayback(giveUpFocus: Boolean) {
        // A player that has not started yet gets no stop call and no TRACK_STOPPED_PLAYING
        // broadcast.
        if (playerController.hasStarted()) {
            playerController.stopPlayer()
            cancelTicker()
            broadcastState(
                    this,
                    PlayerState.TRACK_STOPPED_PLAYING,
                    currentItem
            )
        }
        if (giveUpFocus) giveUpAudioFocus()
    }

    /**
     * The locks are made non-reference-counted, so repeated onResumed calls do not stack
     * acquisitions and one release frees each lock. The CPU lock expires by itself after 180000 ms
     * (3 minutes), and because of the isHeld check a held lock is not renewed.
     */
    private fun acquireWakeLocks() {
        wifiLock?.let {
            it.setReferenceCounted(false)
            if (!it.isHeld) it.acquire()
        }
        wakeLock?.let {
            it.setReferenceCounted(false)
            if (!it.isHeld) it.acquire(180_000)
        }
    }

    private fun tryToGetAudioFocus() {
        Logger.debug("tryToGetAudioFocus")
        if (focusState != FocusState.FOCUSED) {
            // Requests long-term focus on the music stream; a denied request leaves focusState
            // unchanged, and callers check it afterwards.
            val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = FocusState.FOCUSED
            }
        }
    }

    private fun giveUpAudioFocus() {
        Logger.debug("giveUpAudioFocus")
        if (focusState == FocusState.FOCUSED) {
            // focusState drops only when the abandon request is granted.
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = FocusState.NO_FOCUS_NO_DUCK
            }
        }
    }

    /**
     * Permanent or transient loss pauses an active player and sets pendingPlay, so the next GAIN
     * resumes it. A duckable loss only records the state and lets playback continue.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Logger.info("onAudioFocusChange: $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                focusState = FocusState.FOCUSED
                if (pendingPlay) resume()
            }

            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                val canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                focusState = if (canDuck) FocusState.NO_FOCUS_CAN_DUCK else FocusState.NO_FOCUS_NO_DUCK

                if (playerController.isActive && !canDuck) {
                    pendingPlay = true
                    pause()
                }
            }

            else -> {
                Logger.info("onAudioFocusChange: Ignoring unsupported focusChange: $focusChange")
            }
        }
    }

    /**
     * Every broadcast goes through LocalBroadcastManager, so only receivers in this app process
     * get it; a null context falls back to the application context.
     */
    companion object Broadcasts {
        /**
         * onStartCommand handles this action by pausing, removing the notification and stopping
         * the service.
         */
        fun createDeleteIntent(context: Context?, fromNotification: Boolean): Intent {
            val intent = Intent(context ?: BattleMeApplication.getAppContext(), MainPlaybackMediaService::class.java).apply {
                action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_NOTIFICATION_DELETED"
                putExtra("DELETED_FROM_NOTIFICATION", fromNotification)
            }
            return intent
        }

        private fun broadcastTick(context: Context?, position: Int, duration: Int, item: PlaybackItem?) {
            val intent = Intent("co.raptech.studios.battleme.android.action.ACTION_MAIN_PLAYER_TICK").apply {
                putExtra("co.raptech.studios.battleme.android.extra.PLAYER_TICK_POS_MS", position)
                putExtra("co.raptech.studios.battleme.android.extra.PLAYER_TICK_DURATION_MS", duration)
                item?.let {
                    putExtra("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM", it)
                }
            }
            LocalBroadcastManager.getInstance(context ?: BattleMeApplication.getAppContext()).sendBroadcast(intent)
        }

        /**
         * The state is sent as its enum name, so receivers must match it against PlayerState
         * names. Extras from the optional bundle are added last and overwrite keys with the same
         * name.
         */
        internal fun broadcastState(context: Context?, state: PlayerState, item: PlaybackItem?, bundle: Bundle? = null) {
            val intent = Intent("co.raptech.studios.battleme.android.action.MAIN_PLAYER_STATE_CHANGED").apply {
                putExtra("co.raptech.studios.battleme.android.extra.PLAYER_STATE", state.name)
                item?.let { putExtra("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM", it) }
                bundle?.let { putExtras(it) }
            }
            LocalBroadcastManager.getInstance(context ?: BattleMeApplication.getAppContext()).sendBroadcast(intent)
        }
    }
}
