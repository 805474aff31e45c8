// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): the stand-in
// leaves track choice to MediaPlayer and reports no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
