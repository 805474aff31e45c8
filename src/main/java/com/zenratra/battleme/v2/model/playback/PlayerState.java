/*
 * Playback states a track moves through, from preparing to finished or error.
 */
package com.zenratra.battleme.v2.model.playback;

public enum PlayerState {
    TRACK_STARTED_PREPARING,
    TRACK_STARTED_PLAYING,
    TRACK_STOPPED_PLAYING,
    TRACK_PAUSED,
    TRACK_RESUMED,
    TRACK_FINISHED_PLAYING,
    TRACK_ERROR
}
