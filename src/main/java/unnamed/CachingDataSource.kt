/*
 * Extends the HTTP data source so that, when a non-empty cache key is set, every byte read from
 * the network is also written to a local file whose name CacheKeyGenerator derives from the URI
 * given to setSource. The first open records the full content length and opens that file, or marks
 * the content fully cached if a file at least that long already exists. Later opens seek the file
 * to the resumed offset. Each read writes at the file's current position. Close either truncates a
 * complete file to the recorded length or, after the first session, deletes an incomplete one.
 * When a key is used, setSource must be called with a non-null URI before open.
 */
package unnamed

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Predicate

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

class CachingDataSource(
    userAgent: String,
    contentTypePredicate: Predicate<String>?,
    listener: TransferListener<in DefaultHttpDataSource>?,
    connectTimeoutMillis: Int,
    readTimeoutMillis: Int,
    allowCrossProtocolRedirects: Boolean,
    defaultRequestProperties: HttpDataSource.RequestProperties
) : DefaultHttpDataSource(
    userAgent,
    contentTypePredicate,
    listener,
    connectTimeoutMillis,
    readTimeoutMillis,
    allowCrossProtocolRedirects,
    defaultRequestProperties
) {
    /**
     * Set only through setSource; the cache file name comes from this URI, not from the DataSpec
     * passed to open.
     */
    private var uri: Uri? = null
    private var cacheKey: String? = null

    private var cacheFile: RandomAccessFile? = null
    /**
     * Once true, open and read bypass the cache file entirely and close leaves it alone.
     */
    private var fullyCached = false

    /**
     * Content length reported by the first open; later opens derive their seek offset from it and
     * close compares the file size against it.
     */
    private var totalLength = -1L

    /**
     * True until the first close with a cache key; it separates the initial download from
     * reopened, seeking sessions.
     */
    private var firstOpen = true

    fun setSource(uri: Uri?, cacheKey: String? = null) {
        this.uri = uri
        this.cacheKey = cacheKey
    }

    override fun open(dataSpec: DataSpec): Long {
        Logger.debug("OPEN: read ${bytesRead()} | skipped ${bytesSkipped()} | remaining ${bytesRemaining()}")

        // Open super source
        val contentLength = super.open(dataSpec)
        Logger.debug("open: $uri\nlength: $contentLength")

        if (hasCacheKey()) {
            if (fullyCached) return contentLength

            if (firstOpen) {
                totalLength = contentLength
                val fileName = CacheKeyGenerator.generateKey(this.uri!!.toString())
                Logger.debug("new file create: %s", fileName)
                val outputFile = File(fileName)
                // An existing file already as long as the content counts as complete, so no
                // RandomAccessFile is opened and later reads are not recorded.
                if (outputFile.exists() && outputFile.length() >= totalLength) {
                    // Just mark that we have fully cached file and ignore cache
                    Logger.debug("file already downloaded: %s", fileName)
                    fullyCached = true
                    return totalLength
                }
                try {
                    cacheFile = RandomAccessFile(fileName, "rw")
                } catch (e: FileNotFoundException) {
                    // The cache file could not be opened
                }
            } else {
                // A reopen reports only the bytes left, so the start offset is the difference:
                // with 1000 total bytes and a reopen reporting 600, the file is positioned at 400
                // and the next reads overwrite from there.
                val neededPos = totalLength - contentLength
                Logger.debug("open: seek: from ${bytesRead()} | to $neededPos")
                if (cacheFile != null) {
                    try {
                        cacheFile!!.seek(neededPos)
                    } catch (e: IOException) {
                        Logger.logError(e, "open: seek pos exception")
                    }

                }
            }
            Logger.debug("open:$contentLength/$totalLength")
        }

        return contentLength
    }

    @Throws(IOException::class)
    override fun close() {
        Logger.debug("CLOSE: read ${bytesRead()} | skipped ${bytesSkipped()} | remaining ${bytesRemaining()}")

        if (hasCacheKey()) {
            Logger.debug("close: ${bytesRead()} | ${bytesRemaining()}")
            if (!fullyCached && cacheFile != null) {
                var downloadedSize = -1L
                try {
                    downloadedSize = cacheFile!!.length()
                } catch (e: IOException) {
                    Logger.logError(e, "close: get file size")
                }
                Logger.debug("close: caching file %d of %d downloaded", downloadedSize, totalLength)
                // The file counts as complete once it holds at least the first-open length;
                // setLength then trims any bytes beyond that length.
                if (downloadedSize >= totalLength) {
                    fullyCached = true
                    try {
                        Logger.debug("close: set length to %d", totalLength)
                        cacheFile!!.setLength(totalLength)
                        cacheFile!!.close()
                    } catch (e: IOException) {
                        Logger.logError(e, "close: close stream")
                    }

                }
                // Delete file on not first open in case of not fully loaded file
                if (!fullyCached && !firstOpen) {
                    try {
                        cacheFile!!.close()
                    } catch (e: IOException) {
                        Logger.logError(e, "close: close stream")
                    }
                    cacheFile = null
                    val fileName = CacheKeyGenerator.generateKey(this.uri!!.toString())
                    File(fileName).delete()
                }
            }
            // Every session after the first is treated as a reopen, both by the seek path in open
            // and by the delete rule above.
            firstOpen = false
        }

        super.close()
    }

    /**
     * Null and empty keys both disable caching, leaving this a plain HTTP source.
     */
    fun hasCacheKey(): Boolean = !cacheKey.isNullOrEmpty()

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        val readBytes = super.read(buffer, offset, readLength)

        if (hasCacheKey()) {
            if (fullyCached) return readBytes
            if (readBytes > 0) {
                try {
                    // Writes at the file pointer that open positioned for resumed sessions; a
                    // failure is only logged, and the bytes are still returned to the caller.
                    cacheFile!!.write(buffer, offset, readBytes)
                } catch (e: Exception) {
                    Logger.logError(e, "read bytes")
                }

            }
        }

        return readBytes
    }
}
