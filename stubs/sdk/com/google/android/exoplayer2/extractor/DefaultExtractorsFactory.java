// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): MediaPlayer
// picks the container format itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
