/*
 * Playback states pairing foreground or background with paused or playing.
 */
package unnamed

enum class PlaybackState {
    FOREGROUND_PAUSE,
    FOREGROUND_PLAY,
    BACKGROUND_PAUSE,
    BACKGROUND_PLAY
}
