package unnamed

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.zenratra.battleme.BattleMeApplication

/**
 * The one video player the feed's video avatars share (only one video plays at a time), with its
 * media read through ExoCacheManager's caches (the user's own tracks in their own cache). A view
 * takes the player, prepares its url on it and lets it go again; main audio playback starting
 * pauses it.
 */
object MediaCache {

    private var player: SimpleExoPlayer? = null

    /** Makes the shared player ready ahead of its first use. */
    fun init() {
        getPlayer(BattleMeApplication.getAppContext())
    }

    fun getPlayer(context: Context?): SimpleExoPlayer? {
        player?.let { return it }
        context ?: return null
        return ExoCacheManager.createPlayer(context.applicationContext).also { player = it }
    }

    /** Loads the url on the player (the listener hears its events); nothing to play for no url. */
    fun prepare(player: SimpleExoPlayer, url: String?, isMy: Boolean, listener: Player.EventListener) {
        if (url.isNullOrEmpty()) return
        player.addListener(listener)
        val cacheType = if (isMy) ExoCacheManager.CacheType.MY_TRACKS else ExoCacheManager.CacheType.GENERAL
        player.prepare(ExoCacheManager.createMediaSource(Uri.parse(url), cacheType))
    }

    /** The view is done with the player: its listener goes and the player stops. */
    fun release(player: ExoPlayer?, listener: Player.EventListener) {
        player ?: return
        player.removeListener(listener)
        player.stop()
    }

    /** Only the view's listener goes; the player keeps its media. */
    fun removeListener(player: ExoPlayer?, listener: Player.EventListener) {
        player?.removeListener(listener)
    }

    /** Pauses the player before another item takes it. */
    fun ensureState(player: ExoPlayer?) {
        player?.playWhenReady = false
    }

    /** Drops media still being loaded that no one has started. */
    fun cancelPending() {
        val player = player ?: return
        if (!player.playWhenReady && player.playbackState == Player.STATE_BUFFERING) player.stop()
    }

    /** Main audio playback starts: the video pauses. */
    fun onPlaybackStart() {
        player?.playWhenReady = false
    }
}
