package unnamed

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.zenratra.battleme.BattleMeApplication
import java.io.File
import java.io.IOException

object ExoCacheManager {

    /**
     * Math.min(500, 500) is 500, so this is 500 * 1024 * 1024 = 524,288,000 bytes. toLong comes
     * before the multiplications.
     */
    private val CACHE_SIZE_BYTES: Long = Math.min(500, 500).toLong() * 1024 * 1024

    val TRACK_SELECTOR_PARAMETERS: sn = sn.b().a()

    enum class CacheType(val dirName: String) {
        GENERAL("exoCache"),
        MY_TRACKS("exoCacheMy"),
    }

    /**
     * Built on first use only, so the directory is chosen once. Its path is recorded in
     * AppInfo2.generalDir.
     */
    private val generalCache: Lazy<Tn> = lazy {
        val evictor = Sn(CACHE_SIZE_BYTES)
        val dir = createCacheDir(CacheType.GENERAL)
        AppInfo2.generalDir = dir.absolutePath
        Logger.info("ExoPlayer cache general path: " + dir.absolutePath)
        Tn(dir, evictor)
    }

    /**
     * Same as the general cache, but the path is recorded in AppInfo2.currentLabel.
     */
    private val myTracksCache: Lazy<Tn> = lazy {
        val evictor = Sn(CACHE_SIZE_BYTES)
        val dir = createCacheDir(CacheType.MY_TRACKS)
        AppInfo2.currentLabel = dir.absolutePath
        Logger.info("ExoPlayer cache myTracks path: " + dir.absolutePath)
        Tn(dir, evictor)
    }

    private val httpDataSourceFactory: Lazy<on.a> =
        lazy { createHttpFactory() }

    private val defaultDataSourceFactory: Lazy<on.a> =
        lazy { createDefaultFactory() }

    private val generalCacheFactory: Lazy<on.a> =
        lazy { createCacheFactory(CacheType.GENERAL) }

    private val myTracksCacheFactory: Lazy<on.a> =
        lazy { createCacheFactory(CacheType.MY_TRACKS) }

    fun getGeneralCache(): En {
        return generalCache.value
    }

    fun getMyTracksCache(): En {
        return myTracksCache.value
    }

    private fun getHttpFactory(): on.a {
        return httpDataSourceFactory.value
    }

    private fun getGeneralCacheFactory(): on.a {
        return generalCacheFactory.value
    }

    private fun getMyTracksCacheFactory(): on.a {
        return myTracksCacheFactory.value
    }

    private fun getDefaultFactory(): on.a {
        return defaultDataSourceFactory.value
    }

    @JvmStatic
    fun createPlayer(context: Context): Zi {
        val player = Ei.a(context,
            DefaultTrackSelector(Um.a(TRACK_SELECTOR_PARAMETERS)))
        player.V(do_(null))
        return player
    }

    @JvmStatic
    fun createMediaSource(uri: Uri, cacheType: CacheType): Sl {
        Logger.debug("createMediaSource $uri")
        // The safe cast means only a CustomHttpDataSourceFactory gets the URI registered; any
        // other factory type skips it.
        val h = getHttpFactory() as? CustomHttpDataSourceFactory
        h?.registerUri(uri)
        // Every type other than MY_TRACKS uses the general cache factory.
        val cacheFactory = if (cacheType == CacheType.MY_TRACKS) {
            getMyTracksCacheFactory()
        } else {
            getGeneralCacheFactory()
        }

        val mediaSource = Ol.d(cacheFactory).a(uri)
        // Load errors are only logged, not rethrown, and the callback is posted to the main
        // thread.
        mediaSource.a(Handler(Looper.getMainLooper()), object : Ll {
            override fun v(windowIndex: Int, mediaPeriodId: Sl.a?, loadEventInfo: Tl.b?, mediaLoadData: Tl.c?, error: IOException?, wasCanceled: Boolean) {
                Logger.info("onLoadError $error")
            }
        })
        return mediaSource
    }

    /**
     * Takes the first candidate root that passes hasEnoughSpace, then the app cache dir. If
     * neither passes, it still uses the app cache dir, so a directory is always returned.
     */
    private fun createCacheDir(type: CacheType): File {
        var bestPath: File? = null
        for (path in ContextCompat.getExternalCacheDirs(BattleMeApplication.getAppContext())) {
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
        dir.mkdirs()
        return dir
    }

    /**
     * A root qualifies only if free space exceeds CACHE_SIZE_BYTES and the probe exoCache/tmp.txt
     * exists or can be created. That probe sits in the same directory the GENERAL cache uses.
     */
    private fun hasEnoughSpace(path: File?): Boolean {
        if (path == null) {
            return false
        }
        val free = path.freeSpace
        Logger.info("free space in ${path.absolutePath} : ${free/(1024*1024)} mb")
        val tmpDir = File(path, "exoCache")
        val tempFile = File(tmpDir, "tmp.txt")
        if (free > CACHE_SIZE_BYTES) {
            if (tempFile.exists()) {
                return true
            }
            try {
                tmpDir.mkdirs()
                tempFile.createNewFile()
                return tempFile.exists()
            } catch (error: Exception) {
                Logger.info("Error create tempFile ${tempFile.absolutePath}: $error")
            }
        }
        return false
    }

    private fun createHttpFactory(): on.a {
        val userAgent = yo.z(BattleMeApplication.getAppContext(), BuildUtil.applicationName)
        return CustomHttpDataSourceFactory(
            userAgent, null,
            8000,
            8000,
            true)
    }

    private fun createCacheFactory(type: CacheType): on.a {
        val cache = if (type == CacheType.MY_TRACKS) {
            getMyTracksCache()
        } else {
            getGeneralCache()
        }
        // Both cache types use the same default upstream factory, which wraps the HTTP factory.
        // 20L * 1024 * 1024 is 20,971,520 bytes.
        return In(cache, getDefaultFactory(), yn(),
            Gn(cache,
                20L * 1024 * 1024),
            2,
            object : Hn.a {
                override fun a(reason: Int) {}

                override fun b(bytesCached: Long, newBytes: Long) {}
            })
    }

    private fun createDefaultFactory(): on.a {
        return un(BattleMeApplication.getAppContext(),
            null,
            getHttpFactory()
        )
    }

}
