/*
 * Reads the requested MediaMetadataRetriever keys from one file into a map, releasing the
 * retriever afterwards.
 */
package unnamed

import android.media.MediaMetadataRetriever
import java.io.File

object MetadataReader {
    /**
     * Any exception ends reading silently: keys read before it keep their values and the rest are
     * absent, so a file that cannot be opened yields an empty map. A key the file lacks maps to
     * null.
     */
    fun readMetadata(file: File, vararg keys: Int): Map<Int, String?> {
        val map = mutableMapOf<Int, String?>()
        val metaRetriever = MediaMetadataRetriever()
        try {
            metaRetriever.setDataSource(file.absolutePath)
            for (key in keys) {
                val value = metaRetriever.extractMetadata(key)
                map[key] = value
            }
        } catch (e: Exception) {
            // do nothing
        } finally {
            metaRetriever.release()
        }
        return map
    }
}
