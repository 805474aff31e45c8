// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): only its event
// listener type is used; nothing is cached (see Cache), so no event is reported.
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSource {
    private CacheDataSource() {
    }

    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);

        void onCacheIgnored(int reason);
    }
}
