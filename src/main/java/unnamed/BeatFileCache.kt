/*
 * Locates beat files on disk and checks them before use. isCached picks a path (the url itself
 * when local, otherwise buildBeatPath under the beats directory), then requires the file to exist
 * and pass isHashValid, which logs any mismatch.
 */
package unnamed

import android.text.TextUtils
import com.zenratra.battleme.v2.model.Beat
import java.io.File
import kotlin.math.abs

object BeatFileCache {
    @JvmStatic
    fun getBeatPath(beat: Beat): String = buildBeatPath(beat.id, beat.name)

    @JvmStatic
    fun isCustomBeatId(beatId: Int): Boolean {
        // Ids from 10,000,000 up count as custom: 9,999,999 gives false, 10,000,000 gives true.
        return beatId >= 10*1000*1000
    }

    @JvmStatic
    fun isHashValid(hash: String?, file: File): Boolean {
        val newMd5 = Md5Hasher.computeMd5(file)
        // An empty hash or the CUSTOM_HASH marker passes without matching the computed MD5.
        val isValid = hash == "" || hash == "CUSTOM_HASH" || TextUtils.equals(hash, newMd5)
        if (!isValid) {
            val exceptionInfo = AppInfo2.buildDebugInfo("", "beat hash not valid: origin=$hash newMd5=$newMd5", "")
            Logger.logError(Exception(exceptionInfo), exceptionInfo)
        }
        return isValid
    }

    @JvmStatic
    fun isLocalUrl(beat: Beat?): Boolean {
        // A url not starting with http, in any letter case, counts as local; a null beat or url
        // gives false.
        return beat?.url?.let { !it.startsWith("http", true) } ?: false
    }

    fun buildBeatPath(beatId: Int, beatName: String?): String {
        val fileName = "${beatId}_$beatName"
        File(AppInfo2.beatsDir, fileName).run {
            // If the file is missing, the fallback path is returned whether or not it exists. For
            // a name whose hash is -55 the folder is 7__55, and for 55 it is 7_55, so the sign
            // stays visible.
            if (!exists()) {
                // fall back to a name built from the hash of the plain file name
                val subFolderName = "${beatId}_${fileName.hashCode().let { hash -> if (hash >= 0) "" else "_" }}${abs(fileName.hashCode())}"
                return File(AppInfo2.beatsDir, subFolderName).absolutePath
            }
            return absolutePath
        }
    }

    fun isCached(beat: Beat?): Boolean {
        if (beat == null) return false
        val url = beat.url
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val path = if (isLocalUrl(beat)) url else getBeatPath(beat)
        return File(path).run { exists() && isHashValid(beat.md5, this) }
    }
}
