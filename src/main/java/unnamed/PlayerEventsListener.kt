package unnamed

import com.zenratra.battleme.v2.model.PlaybackItem

/**
 * Events of the main player (PlaybackManager): an item set, being prepared, started, paused,
 * resumed, ended, failed, and the progress while it plays (position and duration, ms).
 *
 * Every method is a no-op unless overridden. The player events are also handed on under the names
 * the screens use: started to onItemPlay, onItemSeek (playing from its position) and onTrackLoaded, paused to
 * onItemPause, resumed to onItemResume, ended to onItemComplete, error to onItemError and onItemStop (the stop it
 * forces), item set to onItemChanged,
 * preparing to onPlaybackStateChanged, progress to onItemTick and onProgressUpdate.
 */
interface PlayerEventsListener {

    fun onPlaybackInit(item: PlaybackItem?) = onItemChanged(item)

    fun onPlaybackPreparing(item: PlaybackItem?) = onPlaybackStateChanged(item)

    fun onPlaybackStarted(item: PlaybackItem?) {
        onItemPlay(item)
        onItemSeek(item)
        onTrackLoaded(item)
    }

    fun onPlaybackPaused(item: PlaybackItem?) = onItemPause(item)

    fun onPlaybackResumed(item: PlaybackItem?) = onItemResume(item)

    fun onPlaybackEnded(item: PlaybackItem?) = onItemComplete(item)

    fun onPlaybackError(item: PlaybackItem?) {
        onItemError(item)
        onItemStop(item)
    }

    fun onPlaybackProgress(position: Int, duration: Int) {
        onItemTick(position, duration)
        onProgressUpdate(position, duration)
    }

    fun onItemChanged(item: PlaybackItem?) {}

    fun onPlaybackStateChanged(item: PlaybackItem?) {}

    fun onItemPlay(item: PlaybackItem?) {}

    fun onTrackLoaded(item: PlaybackItem?) {}

    fun onItemPause(item: PlaybackItem?) {}

    fun onItemResume(item: PlaybackItem?) {}

    fun onItemComplete(item: PlaybackItem?) {}

    fun onItemError(item: PlaybackItem?) {}

    fun onItemStop(item: PlaybackItem?) {}

    fun onItemSeek(item: PlaybackItem?) {}

    fun onItemTick(position: Int, duration: Int) {}

    fun onProgressUpdate(position: Int, duration: Int) {}
}
