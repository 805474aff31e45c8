// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): a media cache.
// MediaPlayer reads the sources itself, so the stand-in caches nothing.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
