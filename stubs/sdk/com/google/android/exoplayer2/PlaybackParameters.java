// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): playback speed
// and pitch; the stand-in plays at normal speed only, so it never reports a change.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
