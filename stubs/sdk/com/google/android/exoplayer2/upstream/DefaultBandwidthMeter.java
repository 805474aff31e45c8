// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): MediaPlayer
// measures (or not) on its own.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public static final class Builder {
        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
