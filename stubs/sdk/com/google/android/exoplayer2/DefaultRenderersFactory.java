// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): here only the
// context the player plays in.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
