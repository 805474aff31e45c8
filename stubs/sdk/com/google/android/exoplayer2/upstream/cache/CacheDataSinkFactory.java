// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): nothing is
// written to the cache (see Cache).
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSinkFactory {
    public CacheDataSinkFactory(Cache cache, long maxCacheFileSize) {
    }
}
