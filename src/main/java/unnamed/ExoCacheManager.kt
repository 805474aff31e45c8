/*
 * Builds ExoPlayer players and media sources whose data is read through one of two disk caches.
 * Everything is created lazily and then shared. Resolving a cache data source factory builds its
 * SimpleCache, which chooses and probes a storage directory, and the default factory that wraps
 * the single HTTP factory. createMediaSource registers the URI on that HTTP factory before
 * building the source.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import java.io.File
import java.io.IOException

object ExoCacheManager {

    /**
     * Math.min(500, 500) is 500, so the limit is 500 * 1024 * 1024 = 524,288,000 bytes. It caps
     * each cache's LRU evictor and is the free space hasEnoughSpace requires.
     */
    private val CACHE_SIZE_BYTES: Long = Math.min(500, 500).toLong() * 1024 * 1024

    /**
     * Shared bandwidth meter given to the adaptive track selection of every player built by
     * createPlayer.
     */
    val TRACK_SELECTOR_PARAMETERS: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder().build()

    /**
     * dirName is the subdirectory created under the chosen storage root for that cache.
     */
    enum class CacheType(val dirName: String) {
        GENERAL("exoCache"),
        MY_TRACKS("exoCacheMy"),
    }

    /**
     * Built on first use only, so the directory is chosen once. Its path is recorded in
     * AppInfo2.generalDir.
     */
    private val generalCache: Lazy<SimpleCache> = lazy {
        // Each cache gets its own evictor, so each of the two caches can hold up to
        // CACHE_SIZE_BYTES.
        val evictor = LeastRecentlyUsedCacheEvictor(CACHE_SIZE_BYTES)
        val dir = createCacheDir(CacheType.GENERAL)
        AppInfo2.generalDir = dir.absolutePath
        Logger.info("ExoPlayer cache general path: " + dir.absolutePath)
        SimpleCache(dir, evictor)
    }

    /**
     * Same as the general cache, but the path is recorded in AppInfo2.currentLabel.
     */
    private val myTracksCache: Lazy<SimpleCache> = lazy {
        val evictor = LeastRecentlyUsedCacheEvictor(CACHE_SIZE_BYTES)
        val dir = createCacheDir(CacheType.MY_TRACKS)
        AppInfo2.currentLabel = dir.absolutePath
        Logger.info("ExoPlayer cache myTracks path: " + dir.absolutePath)
        SimpleCache(dir, evictor)
    }

    /**
     * One HTTP factory instance is shared: createMediaSource sets the URI on it, and
     * createDefaultFactory wraps it.
     */
    private val httpDataSourceFactory: Lazy<DataSource.Factory> =
        lazy { createHttpFactory() }

    private val defaultDataSourceFactory: Lazy<DataSource.Factory> =
        lazy { createDefaultFactory() }

    /**
     * Resolving this also creates the matching SimpleCache and the default factory, since
     * createCacheFactory reads both.
     */
    private val generalCacheFactory: Lazy<DataSource.Factory> =
        lazy { createCacheFactory(CacheType.GENERAL) }

    private val myTracksCacheFactory: Lazy<DataSource.Factory> =
        lazy { createCacheFactory(CacheType.MY_TRACKS) }

    fun getGeneralCache(): Cache {
        return generalCache.value
    }

    fun getMyTracksCache(): Cache {
        return myTracksCache.value
    }

    private fun getHttpFactory(): DataSource.Factory {
        return httpDataSourceFactory.value
    }

    private fun getGeneralCacheFactory(): DataSource.Factory {
        return generalCacheFactory.value
    }

    private fun getMyTracksCacheFactory(): DataSource.Factory {
        return myTracksCacheFactory.value
    }

    private fun getDefaultFactory(): DataSource.Factory {
        return defaultDataSourceFactory.value
    }

    /**
     * Each call returns a new player with its own adaptive track selector and an EventLogger
     * analytics listener. Releasing it is left to the caller.
     */
    @JvmStatic
    fun createPlayer(context: Context): SimpleExoPlayer {
        val player = ExoPlayerFactory.newSimpleInstance(context,
            DefaultTrackSelector(AdaptiveTrackSelection.Factory(TRACK_SELECTOR_PARAMETERS)))
        player.addAnalyticsListener(EventLogger(null))
        return player
    }

    @JvmStatic
    fun createMediaSource(uri: Uri, cacheType: CacheType): MediaSource {
        Logger.debug("createMediaSource $uri")
        // The safe cast means only an HttpDataSourceFactory gets the URI registered; any
        // other factory type skips it.
        val h = getHttpFactory() as? HttpDataSourceFactory
        h?.setUri(uri)
        val cacheFactory = if (cacheType == CacheType.MY_TRACKS) {
            getMyTracksCacheFactory()
        } else {
            getGeneralCacheFactory()
        }

        val mediaSource = ExtractorMediaSource.Factory(cacheFactory).createMediaSource(uri)
        // Load errors are only logged, with callbacks delivered on the main looper.
        mediaSource.addEventListener(Handler(Looper.getMainLooper()), object : MediaSourceEventListener {
            override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?, error: IOException?, wasCanceled: Boolean) {
                Logger.info("onLoadError $error")
            }
        })
        return mediaSource
    }

    /**
     * Takes the first external cache dir that passes hasEnoughSpace, then the internal cacheDir if
     * that passes. When none passes, it logs an error and still uses the internal cacheDir.
     */
    private fun createCacheDir(type: CacheType): File {
        var bestPath: File? = null
        for (path in ContextCompat.getExternalCacheDirs(BattleMeApplication.getAppContext())) {
            // The null check keeps the first qualifying root, but hasEnoughSpace still runs, and
            // may write its probe file, on every later root.
            if (hasEnoughSpace(path) && bestPath == null) {
                bestPath = path
            }
        }
        if (bestPath == null) {
            val sandboxPath = BattleMeApplication.getAppContext().cacheDir
            if (hasEnoughSpace(sandboxPath)) {
                bestPath = sandboxPath
            }
        }
        if (bestPath == null) {
            Logger.error("ExoPlayer cache: not available storage root!")
        }
        val rootDir = bestPath ?: BattleMeApplication.getAppContext().cacheDir
        val dir = File(rootDir, type.dirName)
        // mkdirs returns false when the directory already exists. The result is not checked, so
        // the path is returned either way.
        dir.mkdirs()
        return dir
    }

    /**
     * A root qualifies only if its free space is strictly above CACHE_SIZE_BYTES and a probe file
     * can exist at exoCache/tmp.txt under it. Null entries, which getExternalCacheDirs returns for
     * unavailable storage, are rejected.
     */
    private fun hasEnoughSpace(path: File?): Boolean {
        if (path == null) {
            return false
        }
        val free = path.freeSpace
        Logger.info("free space in ${path.absolutePath} : ${free/(1024*1024)} mb")
        val tmpDir = File(path, "exoCache")
        val tempFile = File(tmpDir, "tmp.txt")
        // E.g. 600 MB free is 629,145,600 bytes, which is above 524,288,000, so the probe runs.
        // With 400 MB free the method returns false without touching the disk.
        if (free > CACHE_SIZE_BYTES) {
            // A probe file left from an earlier run counts as proof that the root is writable.
            if (tempFile.exists()) {
                return true
            }
            try {
                tmpDir.mkdirs()
                tempFile.createNewFile()
                // createNewFile returns false if the file already exists, so existence is checked
                // instead. An exception is logged and falls through to false.
                return tempFile.exists()
            } catch (error: Exception) {
                Logger.info("Error create tempFile ${tempFile.absolutePath}: $error")
            }
        }
        return false
    }

    private fun createHttpFactory(): DataSource.Factory {
        val userAgent = Util.getUserAgent(BattleMeApplication.getAppContext(), TextUtils2.getString2(R.string.app_name))
        return HttpDataSourceFactory(
            userAgent, null,
            8000,
            8000,
            true)
    }

    private fun createCacheFactory(type: CacheType): DataSource.Factory {
        val cache = if (type == CacheType.MY_TRACKS) {
            getMyTracksCache()
        } else {
            getGeneralCache()
        }
        // Reads come from the cache through FileDataSourceFactory, and misses go upstream to the
        // default factory. Written data is split into cache files of at most 20 * 1024 * 1024 =
        // 20,971,520 bytes. The event listener ignores both callbacks.
        return CacheDataSourceFactory(cache, getDefaultFactory(), FileDataSourceFactory(),
            CacheDataSinkFactory(cache,
                20L * 1024 * 1024),
            2,
            object : CacheDataSource.EventListener {
                override fun onCacheIgnored(reason: Int) {}

                override fun onCachedBytesRead(bytesCached: Long, newBytes: Long) {}
            })
    }

    private fun createDefaultFactory(): DataSource.Factory {
        // DefaultDataSourceFactory sends http and https URIs to the shared HTTP factory and opens
        // local schemes such as file or content itself.
        return DefaultDataSourceFactory(BattleMeApplication.getAppContext(),
            null,
            getHttpFactory()
        )
    }

}
