// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): plays its child
// source over and over. getChildSource() is the stand-in's own link to SimpleExoPlayer.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    public MediaSource getChildSource() {
        return childSource;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        childSource.addEventListener(handler, eventListener);
    }
}
