// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /**
     * The cause is kept, but unlike ExoPlayer no source type is recorded.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
