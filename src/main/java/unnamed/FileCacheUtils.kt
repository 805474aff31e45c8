/*
 * Downloads a URL over an HttpURLConnection wrapped for Firebase Performance and writes the body
 * to a local path, creating parent folders first. Bytes stream in 16 KB chunks, and an optional
 * listener gets the running total after each chunk. The Boolean result reports success. On any
 * failure or interrupt the file at the path is deleted, and an interrupt is rethrown instead of
 * being turned into false.
 */
package unnamed

import android.net.Uri
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Utility class for file caching
 */
object FileCacheUtils {

    /**
     * Download file by url and cache it by saving to the given path
     *
     * @param downloadUrl source url for caching
     * @param filePath path where to save cached file
     * @param listener listener for returning download progress
     * @throws InterruptedException if download was interrupted
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun downloadToFile(downloadUrl: String?, filePath: String?, listener: ((progress: Int, max: Int) -> Any?)? = null): Boolean {
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null

        var fileOutputStream: OutputStream? = null
        var cachedSuccessfully = false

        // A null URL or path returns false before any connection is opened.
        if (filePath == null || downloadUrl == null) {
            return false
        }

        val fileName = Uri.parse(downloadUrl).lastPathSegment
        try {
            val url = URL(downloadUrl)
            urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            urlConnection!!.connect()

            // Any status other than 200 returns false. Because cachedSuccessfully is still false,
            // the finally block then deletes whatever file is at filePath, even one that existed
            // before this call.
            if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
                return cachedSuccessfully
            }

            // This is -1 when the server sends no length, so the listener's max can be -1.
            val fileLength = urlConnection.contentLength
            val fileFolder = parentDirectory(filePath)
            Logger.debug("starting caching file with length: $fileLength\nfilepath: $filePath")

            inputStream = urlConnection.inputStream
            File(fileFolder).mkdirs()
            val bufferSize = 1024 * 16
            fileOutputStream = FileOutputStream(filePath)
            val buffer = ByteArray(bufferSize)

            var bytesRead = -1
            var totalBytesRead = 0
            while (true) {
                // read returns -1 only at end of stream, which ends the loop.
                bytesRead = inputStream!!.read(buffer)
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead

                    // publish the progress
                    listener?.invoke(totalBytesRead, fileLength)

                    // The interrupt is checked after progress is reported but before the chunk is
                    // written, so that chunk is never saved and finally deletes the file.
                    if (Thread.currentThread().isInterrupted) {
                        throw InterruptedException()
                    }
                    fileOutputStream.write(buffer, 0, bytesRead)
                    fileOutputStream.flush()
                } else {
                    break
                }
            }
            // This is set only after the whole stream is read; finally uses it to choose between
            // keeping and deleting the file.
            cachedSuccessfully = true
        } catch (e: InterruptedException) {
            Logger.logException(e, "caching was interrupted: $e")
            // The finally block runs before the exception leaves the method, so the partial file
            // is already gone.
            throw e
        } catch (e: Exception) {
            Logger.logException(e, "cannot cache file: $e")
            // Other errors, such as a malformed URL or an I/O failure, become false.
            return cachedSuccessfully
        } finally {
            // keep the file only when it was downloaded completely
            if (cachedSuccessfully) {
                try {
                    fileOutputStream?.close()
                    inputStream?.close()
                } catch (e: IOException) {
                    // do nothing here
                }
            } else {
                closeStreamAndDeleteFailedFile(fileOutputStream, inputStream, filePath)
            }
            // This runs on every path, including the early returns.
            urlConnection?.disconnect()
        }

        return cachedSuccessfully
    }

    /**
     * Cuts at the last slash, so "/a/b/c.mp3" gives "/a/b". A path with no slash gives an empty
     * string.
     */
    fun parentDirectory(path: String): String {
        val lastIndexOfSlash = path.lastIndexOf("/")
        var parentDirectory = ""
        if (lastIndexOfSlash >= 0) {
            parentDirectory = path.substring(0, lastIndexOfSlash)
        }
        return parentDirectory
    }

    /**
     * Closes both streams and then deletes the file; an IOException while closing skips the
     * delete.
     */
    private fun closeStreamAndDeleteFailedFile(fileOutputStream: OutputStream?, inputStream: InputStream?, filePath: String) {
        try {
            // close output stream
            fileOutputStream?.close()

            // close input stream
            inputStream?.close()

            // delete file
            File(filePath).delete()
        } catch (e1: IOException) {
            // do nothing here
        }

    }

}
